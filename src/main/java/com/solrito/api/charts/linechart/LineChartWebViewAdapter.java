package com.solrito.api.charts.linechart;

import android.app.ProgressDialog;
import android.webkit.WebView;

import com.solrito.api.charts.abstractChart.AbstractChartWebViewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LineChartWebViewAdapter is an Adapter that transmits data to a specified HTML file on your App.
 * 
 * @see AbstractChartWebViewAdapter
 */
public class LineChartWebViewAdapter extends AbstractChartWebViewAdapter {
	
	/**
	 * Held by reference, not copied in setData. It is read whenever generateDataJSON runs.
	 */
	private ArrayList<LineChartSeriesConfiguration> configuration;
	
	/**
	 * When true, x is the point's position in the series and [0] of each point is ignored.
	 */
	private boolean fixedXAxis;
	
	/**
	 * Create a new LineChartWebViewAdapter.
	 * @see AbstractChartWebViewAdapter#AbstractChartWebViewAdapter(WebView, String, String, ProgressDialog, String, int)
	 */
	public LineChartWebViewAdapter(WebView webView, String url, String dataMethodName,	ProgressDialog dialog, String scaleMethodName, int safetyTimoutAfterURLLoad){
		this(webView, url, dataMethodName, dialog, scaleMethodName, false, safetyTimoutAfterURLLoad);
	}
	
	/**
	 * Create a new LineChartWebViewAdapter with data series of values with a fixed step of 1 at the x-axis. The x-axis values are set to data-array index.<p/>
	 * Only the y axis values are present in the in the data-array.
	 * @see AbstractChartWebViewAdapter#AbstractChartWebViewAdapter(WebView, String, String, ProgressDialog, String, int)
	 * @param fixedXAxis 
	 * Whether the x-values will automatically be set to [index of data_array] (true) or taken from the data_array (false). 
	 */
	public LineChartWebViewAdapter(WebView webView, String url, String dataMethodName,	ProgressDialog dialog, String scaleMethodName, boolean fixedXAxis, int safetyTimoutAfterURLLoad){
		super(webView, url, dataMethodName, dialog, scaleMethodName, safetyTimoutAfterURLLoad);
		this.fixedXAxis = fixedXAxis;
	}
	
	/**
	 * Updates the flot data to the given values.
	 * 
	 * @param configuration
	 * 				the series configurations; they are converted to a JSONArray and then sent to the HTML.
	 */
	public void setData(ArrayList<LineChartSeriesConfiguration> configuration){
		this.configuration = configuration;
		updateFlotData(false);
	}
	
	@Override
	protected JSONArray generateDataJSON() throws JSONException {
		
		JSONArray data = new JSONArray();

		// Null data yields an empty array rather than an error.
		if(configuration != null){
			for(int i = 0; i < configuration.size(); i++){
				
				JSONObject dataEntry = new JSONObject();
				
				final LineChartSeriesConfiguration config = configuration.get(i);
				putEntryIfNotNull(dataEntry, "label", config.getLabel());
				
				if(config.getYaxis() >= 0){
					dataEntry.put("yaxis", config.getYaxis());
				}

				dataEntry.put("data", generateDataForOneLine(config));

				putEntryIfNotNull(dataEntry, "color", config.getColor());
				
				// The threshold entry is sent only when its color is set.
				if(config.getTreshholdColor() != null){
					JSONObject treshhold = new JSONObject();
					treshhold.put("below", config.getTreshhold());
					treshhold.put("color", config.getTreshholdColor());
					dataEntry.put("threshold", treshhold);
				}
				
				// Applied after label, data, color and threshold. Options write only their own
				// tag, so those keys survive.
				LineChartSeriesLineOptions[] options = config.getLineOptions();
				if(options != null){
					for(int j = 0; j < options.length; j++){
						options[j].putEntryToSeries(dataEntry);
					}
				}
				
				// Runs last, so an override can replace any key set above.
				addAdditionalOptionsToASeries(dataEntry, i);
				
				data.put(dataEntry);
			}
		}
		
		return data;
	}
	
	private void putEntryIfNotNull(JSONObject object, String tag, String entry) throws JSONException{
		if(entry != null){
			object.put(tag, entry);
		}
	}
	
	/**
	 * Every point needs at least two entries, with y at [1]. x comes from [0], or from i when
	 * fixedXAxis is set. Points are sent oldest first.
	 */
	private JSONArray generateDataForOneLine(LineChartSeriesConfiguration config) throws JSONException {
		JSONArray data = new JSONArray();
		
		int length = config.getValueLength();
		
		if(fixedXAxis){
			for(int i = 0; i < length; i++){
				JSONArray dataPoint = new JSONArray();
				double[] currentValue = config.getValue(i);
				dataPoint.put(i);
				dataPoint.put(currentValue[1]);
				
				data.put(dataPoint);
			}
		} else {
			for(int i = 0; i < length; i++){
				JSONArray dataPoint = new JSONArray();
				double[] currentValue = config.getValue(i);
				dataPoint.put(currentValue[0]);
				dataPoint.put(currentValue[1]);
				
				data.put(dataPoint);
			}
		}
		
		return data;
	}

	@Override
	protected void addAdditionalOptionsToASeries(JSONObject jsonEntry, int seriesIndex) throws JSONException {
		//nothing
	}
}
