package com.solrito.api.charts.abstractChart;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.Array;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	Abstract class for all Chart WebView Adapters, implements the basic data transfer to the WebView via WebBrowser JavaScript bridge
 */
public abstract class AbstractChartWebViewAdapter {
	
	private final String url;
	private final ProgressDialog dialog;
    private final WebView webView;
	private final String dataMethodName;
	private String scaleMethodName = null;
	private Object[] additionalParams = null;
	private int safetyTimoutAfterURLLoad;
	
	/**
	 * The page signals progress by navigating to these URLs, which shouldOverrideUrlLoading
	 * intercepts instead of loading.
	 */
	private static final String plotCompletedURL = "solrito://plotcompleted";
	private static final String scalingCompletedURL = "solrito://scalingcompleted";
	/**
	 * Starts true so the first data call can go through; false while a plot is in progress.
	 */
	private boolean plotComplete = true;
	/**
	 * The wait dialog is only dismissed once this is true, after scaling finished or was skipped.
	 */
	private boolean initialized = false;
	
	protected WebViewClientExtension extension;
	private Timer timer = new Timer();
	
	/**
	 * 	Initialization done here for the abstract class
	 * 
	 * @param url the name of the local HTML file
	 * @param scaleMethodName the name of the method to scale the graph; a null parameter means that the method won't be called
	 * @param safetyTimoutAfterURLLoad a safety timeout to assure that the scale method has been called
	 */
	public AbstractChartWebViewAdapter(WebView webview, final String _url, final String _dataMethodName, final ProgressDialog _dialog, String _scaleMethodName, int _safetyTimoutAfterURLLoad){
		webView = webview;
		url = _url;
		dataMethodName = _dataMethodName;
		dialog = _dialog;
		scaleMethodName = _scaleMethodName;
		safetyTimoutAfterURLLoad = _safetyTimoutAfterURLLoad;

		Log.d("DEBUG", "AbstractChartWebViewAdapter class");
		
		// The page load is posted with a delay, so the callbacks that reach subclass methods do
		// not run from inside this constructor.
		updateWebView();
	}
	
	/**
	 * 	Call to specify that the based on method needs more extra parameters
	 * 	@param params
	 * 			the extra parameters
	 */
	public void dataMethodHasExtraParameters(Object... params){
		// Replaces any earlier parameters. They are sent as one array after the data, e.g. (1,
		// "a") gives fn(data, [1,"a"]);.
		additionalParams = params;
	}
		
	/**
	 * 	Converts a object list in to a proper JSONArray.
	 * 	@note
	 * 	Objects may be primitive arrays or JSONObjects.
	 * 	Objects have to be JSONValue compatible.
	 * 
	 * 	@param objects
	 * 			The objects to convert in to a JSONArray
	 * 	@return the created JSONArray
	 */
	public JSONArray generateJSONArray(Object... objects){
		JSONArray param = new JSONArray();
		for(Object o: objects){
			param.put(flattenArrayToJSONArray(o));
		}
		return param;
	}
	
	/**
	 * 	Calls a JavaScript Function in the webview
	 * 
	 * 	@param method
	 * 			the function name
	 * 	@param objects
	 * 			the parameters for the function call
	 */
	public void callJavaScriptMethod(final String method, final Object... objects){
		webView.post(new Runnable() {
			@Override
			public void run() {
				// All objects go as a single array argument: ("scaleGraph", 450, 770) runs
				// scaleGraph([450,770]);.
				webView.loadUrl("javascript:"+method+"("+generateJSONArray(objects).toString()+");");	
			}
		});
	}
	
	/**
	 * Set a WebViewExtension to handle advanced actions with events in the WebView
	 * @param _extension
	 * 				the WebViewExtension
	 */
		public void setWebViewClientExtension(WebViewClientExtension _extension){
			this.extension = _extension;
	}
		
	/**
	 * 	Call to Update the graphic data of the Chart using the given JavaScript method
	 */
	public void updateData(String methodName){
		// Silently dropped while a plot is still running or the page is not loaded.
		callDataMethod(methodName, false);
	}
	
	/**
	 * 	Call to Update the graphic data of the Chart
	 */
	public void updateData(){
		callDataMethod(dataMethodName, false);
	}
	
	/**
	 * 	Generates correct JavaScript objects from a parameter object.
	 * 	If the provided object is a primitive array it will be converted to a JSONArray,
	 * 	otherwise the object will be returned.
	 * 	@note
	 * 	All primitive arrays (including arrays of primitive arrays) will be converted recursively.
	 * 	The provided object needs to be JSONValue compatible.
	 * 
	 * 	@param object
	 * 			the object to convert
	 * 	@return
	 * 			the provided object or a JSONArray if the object was a primitive array
	 */
	private Object flattenArrayToJSONArray(Object object) {
		// A null object throws NullPointerException here. Nested arrays recurse:
		// double[][]{{0,0},{1,1}} becomes [[0,0],[1,1]].
		if (object.getClass().isArray()) {
			JSONArray array = new JSONArray();
			int length = Array.getLength(object);
			for (int i = 0; i < length; ++i){
				array.put(flattenArrayToJSONArray(Array.get(object, i)));
			}
			object = array;
		}
		return object;
	}

	private void updateWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.setInitialScale(100);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient(){
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url){
        		boolean handled = false;
        		// Returning true keeps the WebView from trying to load the signal URL.
        		if(plotCompletedURL.equals(url)){
        			hideWaitDialog();
        			plotComplete = true;
        			handled = true;
        		}else if(scalingCompletedURL.equals(url)){
        			// Scaling is done, so the data can be sent and the dialog may now be
        			// dismissed.
        			initialized = true;
        			updateFlotData(true);
        			handled = true;
        		}else if(extension!=null){
        			if(extension.shouldOverrideUrlLoading(view, url)){
        				hideWaitDialog();
        				handled = true;
        			}
        		}
				return handled;
        	}
        	
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		// Runs on every page start, including watchdog retries.
        		if (dialog != null && !dialog.isShowing()) {
        			try {
        				dialog.show();
        			}catch(Exception e){
        				//ignored, e.g. if the activity has already been closed
        			}
        		}

        	}

        	@Override
        	public void onPageFinished(android.webkit.WebView view, String url) {
        		//assure that we get the maximum of the chart
        		webView.postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				// Passing true skips the progress check, but the WebView must still be
        				// showing this adapter's url.
        				scaleGraph(true);
        			}
        		}, safetyTimoutAfterURLLoad);
        	}
        });
        //load the page with a short delay
        webView.postDelayed(new Runnable() {
			@Override
			public void run() {
		        webView.loadUrl(url);
			}
		}, 30);
        // First watchdog check two seconds after construction.
        timer.schedule(new Watchdog(), 2000);
	}
	
	/**
	 * 	Reloads the page while the wait dialog is showing and gives up after the timeout; the
	 * 	timer's thread ends with the last check
	 */
	private class Watchdog extends TimerTask{
		private final static int timeout = 10000;
		private final long initTime ;
		public Watchdog(){
			initTime =System.currentTimeMillis();
		}
		/**
		 * Carries the first start time forward so the timeout is measured across all retries.
		 */
		private Watchdog(long time){
			initTime =time;
		}
		@Override
		public void run() {
			if(dialog != null && dialog.isShowing()){
				if(System.currentTimeMillis()-initTime>timeout){
					dialog.dismiss();
					// The timer's thread has no Looper, so the toast is shown from the main thread.
					webView.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(webView.getContext(), "An Error ocured while loading the Interactive Diagram. Please try again...", Toast.LENGTH_SHORT).show();
						}
					});
					timer.cancel();
					return;
				}
				webView.postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(webView.getContext(), "Retry...", Toast.LENGTH_SHORT).show();
				        webView.loadUrl(url);
					}
				}, 30);
        
				// A TimerTask cannot be scheduled twice, so a fresh instance is used.
				timer.schedule(new Watchdog(initTime),2000);
			}else{
				timer.cancel();
			}
		};
	}
	
	/**
	 * 	method that states if method has to be scaled or not (can be changable for browser version)
	 */
	protected void scaleGraph(boolean pageIsFinished) {
		if((pageIsFinished || webView.getProgress() >= 100) && url.equals(webView.getUrl())) {
			// 30 px is taken off each dimension, e.g. 480x800 gives (450, 770). Without a scale
			// method or before layout (size 0), data is sent directly.
			if(scaleMethodName!=null && webView.getWidth()!=0 && webView.getHeight()!=0){
				callJavaScriptMethod(scaleMethodName, webView.getWidth() - 30, webView.getHeight() - 30);
			}else{
				initialized = true;
				updateFlotData(pageIsFinished);
			}
		}
	}
	
	protected void updateFlotData(final boolean pageIsFinished) {
		callDataMethod(dataMethodName, pageIsFinished);
	}
	
	private void callDataMethod(String methodName,final boolean pageIsFinished){
		if(plotComplete && (pageIsFinished || webView.getProgress() >= 100) && url.equals(webView.getUrl())) {
			JSONArray data;
			// A JSONException from generateDataJSON drops this update without notice; null data
			// sends nothing and leaves plotComplete true.
			try {
				data = generateDataJSON();
				if(data!=null){
					if(dialog!=null){
						try {
							dialog.show();
						}catch(Exception e){
						}
					}
					StringBuilder additionalParams_s = new StringBuilder();
					if(additionalParams!=null){
						additionalParams_s.append(", "+flattenArrayToJSONArray(additionalParams).toString());
					}
					// Cleared only when the page navigates to the plotcompleted URL; until then
					// every data call is dropped.
					plotComplete = false;
					System.out.println(data.toString());
					webView.loadUrl("javascript:"+methodName+"("+data.toString()+additionalParams_s.toString()+");");
				}
			} catch (JSONException e) {}
		}
	}
	
	/**
	 * Does nothing until initialized, so a plotcompleted signal before scaling leaves the dialog
	 * showing.
	 */
	private void hideWaitDialog(){
		//assure that no dialog is show any more
		if (dialog != null && dialog.isShowing() && initialized) {
			try {
				dialog.dismiss();
			}catch(Exception e){
				//ignored, e.g. if the activity has already been closed
			}
		}
	}
	
	/**
	 * 	Generates the data to draw on the chart, depending on the setDataMethod.
	 * 	
	 * 	@return the generated data
	 */
	protected abstract JSONArray generateDataJSON() throws JSONException;
	
	/**
	 * 	Adds additional chart type specific configurations to the series.
	 * 
	 * 	@param serie
	 * 			the serie to add additional options to
	 * 	@param index
	 * 			the serie index
	 * 
	 * 	@throws org.json.JSONException
	 */
	protected abstract void addAdditionalOptionsToASeries(JSONObject serie, int index) throws JSONException;
}
