package com.solrito.api.charts.linechart;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constant holds one JSONObject, built once and shared. putEntryToSeries puts that same
 * instance into every series, so changing it changes every series that used the constant.
 */
public enum LineChartSeriesLineOptions {
	
	/**
	 * Lines are shown with default options.
	 */
	Lines("lines", generateLinesObject()), 
	
	/**
	 * Lines are shown with filling.
	 */
	LinesFill("lines", generateLinesFillObject()),

	/**
	 * Lines are shown as rough steps.
	 */
	LinesSteps("lines", generateLinesStepsObject()),
	
	/**
	 * Lines are shown as rough steps with filling.
	 */
	LinesFillSteps("lines", generateLinesFillStepsObject()),
	
	/**
	 * Lines are shown as bars.
	 */
	Bars("bars", generateBarsObject()),
	
	/**
	 * Lines are shown as points. 
	 */
	Points("points", generatePointsObject());

	private final JSONObject object;
	private final String tag;
	
	private LineChartSeriesLineOptions(String tag, JSONObject object){
		this.object = object;
		this.tag = tag;
	}
	
	/**
	 * Puts the enum's entry into the series.
	 * @param series
	 * the series to put the enum's entry into.
	 * @throws JSONException
	 */
	public void putEntryToSeries(JSONObject series) throws JSONException {
		// This replaces any entry already under tag, so of several options with the same tag only
		// the last one applied remains.
		series.put(tag, object);
	}
	
	/**
	 * JSONException is checked and these methods run while the constants are created, so it is
	 * caught here rather than thrown.
	 */
	private static JSONObject generateLinesObject() {
		JSONObject lines = new JSONObject();
		try {
			lines.put("show", true);
		} catch (JSONException e) {}
		return lines;
	}

	private static JSONObject generateLinesFillObject(){
		JSONObject linesFill = new JSONObject();
		try {
			linesFill.put("show", true);
			linesFill.put("fill", true);
		} catch (JSONException e) {}
		return linesFill;
	}

	private static JSONObject generateLinesStepsObject(){
		JSONObject linesSteps = new JSONObject();
		try {
			linesSteps.put("show", true);
			linesSteps.put("steps", true);
		} catch (JSONException e) {}
		return linesSteps;
	}
	
	private static JSONObject generateLinesFillStepsObject(){
		JSONObject linesFillSteps = new JSONObject();
		try {
			linesFillSteps.put("show", true);
			linesFillSteps.put("fill", true);
			linesFillSteps.put("steps", true);
		} catch (JSONException e) {}
		return linesFillSteps;
	}
	
	private static JSONObject generateBarsObject(){
		JSONObject bars = new JSONObject();
		try {
			bars.put("show", true);
		} catch (JSONException e) {}
		return bars;
	}
	
	private static JSONObject generatePointsObject(){
		JSONObject points = new JSONObject();
		try {
			points.put("show", true);
		} catch (JSONException e) {}
		return points;
	}
}
