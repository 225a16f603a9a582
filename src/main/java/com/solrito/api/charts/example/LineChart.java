/*
 * Shows a two-series line chart in the activity's WebView: it builds an adapter bound to a local
 * HTML page, describes each series as point pairs with styling, and hands the whole list to the
 * adapter in one setData call.
 */
package com.solrito.api.charts.example;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.solrito.api.charts.R;
import com.solrito.api.charts.linechart.LineChartSeriesConfiguration;
import com.solrito.api.charts.linechart.LineChartSeriesLineOptions;
import com.solrito.api.charts.linechart.LineChartWebViewAdapter;

import java.util.ArrayList;

/**
 * 	Example usage for line chart
 */
public class LineChart extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// setContentView must run first so that findViewById can find the WebView in the inflated
		// layout.
		final WebView webView = (WebView) findViewById(R.id.webkitWebView1);
				
		LineChartWebViewAdapter webViewAdapter = new LineChartWebViewAdapter(webView, "file:///android_asset/line.html", "receiveGraphData",null, "scaleGraph", 200);
		
		ArrayList<LineChartSeriesConfiguration> data = new ArrayList<LineChartSeriesConfiguration>();
		
		// Each point is an {x, y} pair: this series rises from (0,0) to (2,2), the second falls
		// from (0,2) to (2,0).
		LineChartSeriesConfiguration firstSeries = new LineChartSeriesConfiguration(new double[][]{{0,0},{1,1},{2,2}}, "Line 1", "#92D050", 0.5, "#FF0000", new LineChartSeriesLineOptions[]{LineChartSeriesLineOptions.LinesSteps, LineChartSeriesLineOptions.Points});
		data.add(firstSeries);
		LineChartSeriesConfiguration secondSeries = new LineChartSeriesConfiguration(new double[][]{{0,2},{1,1},{2,0}}, "Line 2", "#0101DF", 1.0, "#FF00FF", new LineChartSeriesLineOptions[]{LineChartSeriesLineOptions.LinesFill});
		data.add(secondSeries);
		
		webViewAdapter.setData(data);
	}
}
