package com.solrito.api.charts.example;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.solrito.api.charts.R;
import com.solrito.api.charts.linechart.LineChartSeriesConfiguration;
import com.solrito.api.charts.linechart.LineChartWebViewAdapter;

import java.util.ArrayList;

/**
 * 	Example usage for a RT line chart
 */
public class RealTimeLineChart extends Activity {
	 private Thread threadOne;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.main);

		 final WebView webView = (WebView) findViewById(R.id.webkitWebView1);
				 
		 final LineChartWebViewAdapter webViewAdapter = new LineChartWebViewAdapter(webView, "file:///android_asset/realTimeLine.html", "receiveGraphData",null, "scaleGraph", true, 200);
		 final LineChartSeriesConfiguration configOne = new LineChartSeriesConfiguration(100, null, "#4266ff", 0, null, null);
		 ArrayList<LineChartSeriesConfiguration> list = new ArrayList<LineChartSeriesConfiguration>();
		 list.add(configOne);
		 webViewAdapter.setData(list);
		 //Thread to send data to the webview
		 threadOne = new Thread(){
			 int x = 0;
			 public void run(){
				 try {
					 // Waits five seconds before feeding values; an interrupt during this wait
					 // ends the thread.
					 sleep(5000);
				 }catch (InterruptedException ie){
					 return;
				 }
				 boolean isRunning = true;
				 while (isRunning){
					 // y stays between 0 and 100; x advances by one each step.
					 configOne.addValue(new double[]{x,50+50*Math.sin(x)});
					 x++;
					 // While an earlier plot is unfinished this call is dropped, but the value
					 // above is still added. WebView methods must run on the UI thread.
					 runOnUiThread(new Runnable() {
						 public void run() {
							 webViewAdapter.updateData("update");
						 }
					 });
					 try{
						 // About twenty updates per second; the interrupt from onDestroy ends the
						 // loop.
						 sleep(50);
					 } catch(InterruptedException e){
						 isRunning = false;
					}
				}
			 }
		 };
		 threadOne.start();
	 }
	 
	 @Override
	 public void onDestroy(){
		 // Stops the feeding thread so it no longer calls into the WebView after destruction.
		 threadOne.interrupt();
		 super.onDestroy();

	 }
}
