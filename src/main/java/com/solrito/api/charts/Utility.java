package com.solrito.api.charts;

import android.content.Context;

/**
 * 	Utility class, contains helper methods
 */
public final class Utility {
	/**
	 * 	Reads an ARGB color from the resources
	 * 
	 * 	@param resourceString
	 * 			the resource id
	 * 	@param c
	 * 			the context
	 * 
	 * 	@return 		
	 * 			the color as a String in HTML style RGB (e.g.: #FFFFFF)
	 */
	public static String getHTMLColorFromResource(final int resourceString, Context c) {
		final int colorC = c.getResources().getColor( resourceString );		
		// Drops the first two hex digits, the alpha byte of an opaque color: 0xFF92D050 gives
		// "ff92d050", returned as "#92d050".
		final String colorS = "#" + Integer.toHexString( colorC ).substring( 2 );
		return colorS;
	}
}
