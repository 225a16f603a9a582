package com.solrito.api.charts.piechart;

import android.app.ProgressDialog;
import android.webkit.WebView;

import com.solrito.api.charts.abstractChart.AbstractChartWebViewAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PieChartWebViewAdapter is an Adapter that transmits data to a specified HTML file on your App.
 * <p/>
 * It is by default configured for PieCharts and must be modified if you want to changed the way data is send.
 * <br/>
 * For everything else see the super classes.
 * 
 * @see AbstractChartWebViewAdapter
 */
public class PieChartWebViewAdapter extends AbstractChartWebViewAdapter {
	
	/**
	 * These are the caller's arrays, and generateDataJSON writes into values.
	 */
	private double[] values;
	private String[] labels;
	private String[] colors;
	
	/**
	 * Create a new PieChartWebViewAdapter.
	 * @see AbstractChartWebViewAdapter#AbstractChartWebViewAdapter(WebView, String, String, ProgressDialog, String, int)
	 */
	public PieChartWebViewAdapter(WebView webView, String url, String dataMethodName,	ProgressDialog dialog, String scaleMethodName, int safetyTimoutAfterURLLoad){
		super(webView, url, dataMethodName, dialog, scaleMethodName, safetyTimoutAfterURLLoad);
	}
	
	/**
	 * Updates the flot data to the given values.
	 * 
	 * @param values
	 * the data that will be displayed in the Piechart.
	 * @param labels
	 * an Array of the titles for the values.
	 * @param colors
	 * the colors for the different values.
	 */
	public void setData(String[] labels, double[] values, String[] colors){
		this.values = values;
		this.labels = labels;
		this.colors = colors;
		updateFlotData(false);
	}
	
	@Override
	protected JSONArray generateDataJSON() throws JSONException {
		
		JSONArray data = new JSONArray();

		// Arrays of different lengths yield an empty array. colors is dereferenced once labels and
		// values are non-null, so it must then be non-null too.
		if(labels != null && values != null && labels.length == values.length && labels.length == colors.length){
			for(int i = 0; i < values.length; i++){
				
				JSONObject dataEntry = new JSONObject();
				
				dataEntry.put("label", labels[i]);
				// A zero becomes 0.1, so that entry is still sent as a positive slice. The change
				// is written into the caller's array and stays there.
				if (values[i] == 0) values[i] = 0.1;
				dataEntry.put("data", values[i]);
				dataEntry.put("color", colors[i]);
				
				addAdditionalOptionsToASeries(dataEntry, i);
				
				data.put(dataEntry);
			}
		}
		
		return data;
	}

	@Override
	protected void addAdditionalOptionsToASeries(JSONObject jsonEntry, int seriesIndex) throws JSONException {
		//nothing
	}
}
