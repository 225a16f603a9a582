/*
 * Shows a two-slice pie chart in the activity's WebView, built from label, value and color arrays
 * passed to the adapter once.
 */
package com.solrito.api.charts.example;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.solrito.api.charts.R;
import com.solrito.api.charts.piechart.PieChartWebViewAdapter;

/**
 * 	Example usage for pie chart
 */
public class PieChart extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		final WebView webView = (WebView) findViewById(R.id.webkitWebView1);
		PieChartWebViewAdapter webViewAdapter = new PieChartWebViewAdapter(webView, "file:///android_asset/pie.html", "receiveGraphData", null, null, 200);

		//sample data
		String[] labels = new String[]{"Consumed", "Remaining"};
		// The three arrays are paired by index: Consumed goes with 30 and #92D050, Remaining with
		// 70 and #D52B2B.
		double[] percent = new double[]{30,70};
		String[] colors = new String[]{"#92D050","#D52B2B"};

		webViewAdapter.setData(labels, percent, colors);
	}
}
