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
		// Drops the alpha byte: 0xFF92D050 is returned as "#92d050".
		final String colorS = String.format( "#%06x", colorC & 0xFFFFFF );
		return colorS;
	}
}
