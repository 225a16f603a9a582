package com.solrito.api.charts.abstractChart;

import android.webkit.WebView;

/**
 * 	Simple interface for WebView extensions (needed to intercept url requests from the webview)
 */
public interface WebViewClientExtension {
	/**
	 * 	Checks whether the url should be handled by the extension.
	 * 	
	 * 	@param view
	 * 			the WebView
	 * 	@param url
	 * 			the requested URL
	 * 
	 * 	@return True if handled
	 */
	boolean shouldOverrideUrlLoading(WebView view, String url);
}
