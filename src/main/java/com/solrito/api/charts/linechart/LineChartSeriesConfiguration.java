package com.solrito.api.charts.linechart;

/**
 * A series and a ring buffer of its points. LineChartWebViewAdapter reads each point as x at [0]
 * and y at [1]. Once the buffer is full, each added point overwrites the oldest one.
 */
public class LineChartSeriesConfiguration {

	/**
	 * A Ring Buffer to save the values.
	 */
	private final double[][] values;
	/**
	 * The current position in the Ringbuffer. 
	 * @see #values
	 */
	private int index;
	/**
	 * The number of values stored in the ringbuffer.
	 */
	private int length;
	/**
	 * Label and color may be null. The adapter then leaves that key out of the series.
	 */
	private final String label;

	private final String color;
	
	/**
	 * Sent only when treshholdColor is non-null. The value alone is never sent.
	 */
	private final double treshhold;
	private final String treshholdColor;
	
	/**
	 * May be null. The four line variants all use the tag "lines", so they overwrite one another
	 * and the last one in the array wins.
	 */
	private final LineChartSeriesLineOptions[] lineOptions;
	
	/**
	 * A negative value means no yaxis key is sent. Only values of 0 or more are emitted.
	 */
	private final int yaxis;

	/**
	 * Creates a Configuration.
	 * @param values
	 * the ring buffer holding the values.
	 * @param label
	 * the label for the series
	 * @param color
	 * the color for the series.
	 * @param treshhold
	 * the lowest timeToLiveValue where the treshholdColor is valid.
	 * @param treshholdColor
	 * the color for value below the treshhold. The normal color will be used for values above treshhold.<p/>
	 * For all strings either can be used:<p/>
	 * TextFormat: #rrggbb,<br/>
	 * RGB Decimals: rgb(r,g,b),<br/>
	 * RGBA: rgba(r,g,b,a),<br/>
	 * HSL: hsl(h,s,l),<br/>
	 * HSLA: hsla(h,s,l,a)<p/>
	 * Names for the color (css notation), also possible:<br/>
	 * 
	 * maroon 				(#800000)
	 * red 					(#ff0000)
	 * orange 				(#ffa500)
	 * yellow 				(#ffff00)
	 * olive 				(#808000)
	 * purple 				(#800080)
	 * fuchsia 				(#ff00ff)
	 * white 				(#ffffff) 	
	 * lime 				(#00ff00)
	 * green 				(#008000)
	 * navy 				(#000080)
	 * blue 				(#0000ff)
	 * aqua 				(#00ffff)
	 * teal 				(#008080)
	 * black 				(#000000)
	 * silver 				(#c0c0c0)
	 * gray 				(#808080)<p/>
	 * @param lineOptions
	 * the line options that shall be applied to the line, null if nothing shall be applied.
	 * @param yaxisNumber 
	 * YAxis for this line. -1 for no specific yaxis. 
	 */
	private LineChartSeriesConfiguration(double[][] values, int length, int index, String label, String color, double treshhold, String treshholdColor, LineChartSeriesLineOptions[] lineOptions, int yaxisNumber) {
		// The values array is kept by reference, so later writes by the caller show up in this
		// series.
		this.values = values;
		this.index = index;
		this.length = length;
		this.label = label;
		this.color = color;
		this.treshhold = treshhold;
		this.treshholdColor = treshholdColor;
		this.lineOptions = lineOptions;
		this.yaxis = yaxisNumber;
	}
	
	/**
	 * Creates a Configuration.
	 * @param values
	 * the values to be displayed.
	 * @param label
	 * the label for the series
	 * @param color
	 * the color for the series.
	 * @param treshhold
	 * the lowest timeToLiveValue where the treshholdColor is valid.
	 * @param treshholdColor
	 * the color for value below the treshhold. The normal color will be used for values above treshhold.<p/>
	 * For all strings either can be used:<p/>
	 * TextFormat: #rrggbb,<br/>
	 * RGB Decimals: rgb(r,g,b),<br/>
	 * RGBA: rgba(r,g,b,a),<br/>
	 * HSL: hsl(h,s,l),<br/>
	 * HSLA: hsla(h,s,l,a)<p/>
	 * Names for the color (css notation), also possible:<br/>
	 * 
	 * maroon 				(#800000)
	 * red 					(#ff0000)
	 * orange 				(#ffa500)
	 * yellow 				(#ffff00)
	 * olive 				(#808000)
	 * purple 				(#800080)
	 * fuchsia 				(#ff00ff)
	 * white 				(#ffffff) 	
	 * lime 				(#00ff00)
	 * green 				(#008000)
	 * navy 				(#000080)
	 * blue 				(#0000ff)
	 * aqua 				(#00ffff)
	 * teal 				(#008080)
	 * black 				(#000000)
	 * silver 				(#c0c0c0)
	 * gray 				(#808080)<p/>
	 * @param lineOptions
	 * the line options that shall be applied to the line, null if nothing shall be applied.
	 * @param yaxisNumber 
	 * YAxis for this line. -1 for no specific yaxis. 
	 */
	public LineChartSeriesConfiguration(double[][] values, String label, String color, double treshhold, String treshholdColor, LineChartSeriesLineOptions[] lineOptions, int yaxisNumber) {
		// A given array counts as full: length is its size and index 0 is the oldest entry, so
		// getValue(i) returns values[i] until addValue wraps. With an empty array, addValue
		// throws.
		this(values, values.length, 0, label, color, treshhold, treshholdColor, lineOptions, yaxisNumber);
	}
	
	/**
	 * Creates a Configuration.
	 * @param values
	 * the values to be displayed.
	 * @param label
	 * the label for the series
	 * @param color
	 * the color for the series.
	 * @param treshhold
	 * the lowest timeToLiveValue where the treshholdColor is valid.
	 * @param treshholdColor
	 * the color for value below the treshhold. The normal color will be used for values above treshhold.<p/>
	 * For all strings either can be used:<p/>
	 * TextFormat: #rrggbb,<br/>
	 * RGB Decimals: rgb(r,g,b),<br/>
	 * RGBA: rgba(r,g,b,a),<br/>
	 * HSL: hsl(h,s,l),<br/>
	 * HSLA: hsla(h,s,l,a)<p/>
	 * Names for the color (css notation), also possible:<br/>
	 * 
	 * maroon 				(#800000)
	 * red 					(#ff0000)
	 * orange 				(#ffa500)
	 * yellow 				(#ffff00)
	 * olive 				(#808000)
	 * purple 				(#800080)
	 * fuchsia 				(#ff00ff)
	 * white 				(#ffffff) 	
	 * lime 				(#00ff00)
	 * green 				(#008000)
	 * navy 				(#000080)
	 * blue 				(#0000ff)
	 * aqua 				(#00ffff)
	 * teal 				(#008080)
	 * black 				(#000000)
	 * silver 				(#c0c0c0)
	 * gray 				(#808080)<p/>
	 * @param lineOptions
	 * the line options that shall be applied to the line, null if nothing shall be applied.
	 */
	public LineChartSeriesConfiguration(double[][] values, String label, String color, double treshhold, String treshholdColor, LineChartSeriesLineOptions... lineOptions) {
		this(values, label, color, treshhold, treshholdColor, lineOptions, -1);
	}
	
	/**
	 * Creates a Configuration.
	 * @param bufferSize
	 * the maximum length a seed to be displayed. If more values are added only the last values will
	 * be visible. 
	 * @param label
	 * the label for the series
	 * @param color
	 * the color for the series.
	 * @param treshhold
	 * the lowest timeToLiveValue where the treshholdColor is valid.
	 * @param treshholdColor
	 * the color for value below the treshhold. The normal color will be used for values above treshhold.<p/>
	 * For all strings either can be used:<p/>
	 * TextFormat: #rrggbb,<br/>
	 * RGB Decimals: rgb(r,g,b),<br/>
	 * RGBA: rgba(r,g,b,a),<br/>
	 * HSL: hsl(h,s,l),<br/>
	 * HSLA: hsla(h,s,l,a)<p/>
	 * Names for the color (css notation), also possible:<br/>
	 * 
	 * maroon 				(#800000)
	 * red 					(#ff0000)
	 * orange 				(#ffa500)
	 * yellow 				(#ffff00)
	 * olive 				(#808000)
	 * purple 				(#800080)
	 * fuchsia 				(#ff00ff)
	 * white 				(#ffffff) 	
	 * lime 				(#00ff00)
	 * green 				(#008000)
	 * navy 				(#000080)
	 * blue 				(#0000ff)
	 * aqua 				(#00ffff)
	 * teal 				(#008080)
	 * black 				(#000000)
	 * silver 				(#c0c0c0)
	 * gray 				(#808080)<p/>
	 * @param lineOptions
	 * the line options that shall be applied to the line, null if nothing shall be applied.
	 * @param yaxisNumber 
	 * YAxis for this line. -1 for no specific yaxis. 
	 */
	public LineChartSeriesConfiguration(int bufferSize, String label, String color, double treshhold, String treshholdColor, LineChartSeriesLineOptions[] lineOptions, int yaxisNumber) {
		// Buffers built this way start empty. The preallocated pairs are never read, because reads
		// stop at length and addValue replaces a slot before it counts.
		this(new double[bufferSize][2], 0, 0, label, color, treshhold, treshholdColor, lineOptions, yaxisNumber);
	}
	
	/**
	 * Creates a Configuration.
	 * @param bufferSize
	 * the maximum length a seed to be displayed. If more values are added only the last values will
	 * be visible. 
	 * @param label
	 * the label for the series
	 * @param color
	 * the color for the series.
	 * @param treshhold
	 * the lowest timeToLiveValue where the treshholdColor is valid.
	 * @param treshholdColor
	 * the color for value below the treshhold. The normal color will be used for values above treshhold.<p/>
	 * For all strings either can be used:<p/>
	 * TextFormat: #rrggbb,<br/>
	 * RGB Decimals: rgb(r,g,b),<br/>
	 * RGBA: rgba(r,g,b,a),<br/>
	 * HSL: hsl(h,s,l),<br/>
	 * HSLA: hsla(h,s,l,a)<p/>
	 * Names for the color (css notation), also possible:<br/>
	 * 
	 * maroon 				(#800000)
	 * red 					(#ff0000)
	 * orange 				(#ffa500)
	 * yellow 				(#ffff00)
	 * olive 				(#808000)
	 * purple 				(#800080)
	 * fuchsia 				(#ff00ff)
	 * white 				(#ffffff) 	
	 * lime 				(#00ff00)
	 * green 				(#008000)
	 * navy 				(#000080)
	 * blue 				(#0000ff)
	 * aqua 				(#00ffff)
	 * teal 				(#008080)
	 * black 				(#000000)
	 * silver 				(#c0c0c0)
	 * gray 				(#808080)<p/>
	 * @param lineOptions
	 * the line options that shall be applied to the line, null if nothing shall be applied.
	 */
	public LineChartSeriesConfiguration(int bufferSize, String label, String color, double treshhold, String treshholdColor, LineChartSeriesLineOptions[] lineOptions) {
		this(bufferSize, label, color, treshhold, treshholdColor, lineOptions, -1);
	}

	public String getLabel() {
		return label;
	}
	
	public String getColor() {
		return color;
	}

	public double getTreshhold() {
		return treshhold;
	}

	public String getTreshholdColor() {
		return treshholdColor;
	}

	public LineChartSeriesLineOptions[] getLineOptions() {
		return lineOptions;
	}

	public int getYaxis() {
		return yaxis;
	}

	/**
	 * Index 0 is the oldest stored point and getValueLength() - 1 is the newest.
	 */
	public double[] getValue(int index) {
		return values[getRingbufferIndex(index)];
	}
	
	public int getValueLength() {
		return length;
	}
	
	/**
	 * Writes into the slot after the newest and advances index, so once the buffer is full index
	 * points at the oldest entry. The array is stored, not copied. Example with size 3: adding a,
	 * b, c, d leaves [d, b, c] with index 1 and length 3, and getValue(0) returns b.
	 */
	public void addValue(double[] value) {
		length = Math.min(length + 1, values.length);
		this.values[index] = value;
		//increment the index and make sure it lays between 0 and the buffer size
		index = (index + 1) % values.length;
	}
	
	/**
	 * Only indexes below getValueLength() are valid. The slot is replaced by reference.
	 */
	public void setValue(int index, double[] value) {
		this.values[getRingbufferIndex(index)] = value;
	}
	
	/*
	 * Map the given index (with 0:"0 <= i < length") into the index of the ringbuffer.
	 */
	private int getRingbufferIndex(int index) {
		// Before the buffer is full, index equals length, so (length + i) % length is i. Once it
		// is full, index is the oldest slot. Example: size 3 after adding a and b gives index 2
		// and length 2, so i = 1 maps to slot 1 (b). With length 0 this divides by zero.
		return (this.index + index) % length;
	}
}
