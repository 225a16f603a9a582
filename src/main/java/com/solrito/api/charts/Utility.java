package com.solrito.api.charts;

import android.content.Context;

/**
 * 	Utility class, contains helper methods
 */
public final class Utility {
	/**
	 * 	Reads an ARGB color from the resources
	 * 
	 * 	@param resourceId
	 * 			the resource id
	 * 	@param c
	 * 			the context
	 * 
	 * 	@return 		
	 * 			the color as a String in HTML style RGB (e.g.: #FFFFFF)
	 */
	public static String getHTMLColorFromResource(final int resourceId, Context c) {
		final int color = c.getResources().getColor( resourceId );		
		// Drops the alpha byte: 0xFF92D050 is returned as "#92d050".
		return String.format( "#%06x", color & 0xFFFFFF );
	}
}
