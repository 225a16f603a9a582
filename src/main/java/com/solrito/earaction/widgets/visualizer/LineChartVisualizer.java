package com.solrito.earaction.widgets.visualizer;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.solrito.earaction.R;

import org.androidannotations.annotations.EBean;

/**
 * Feeds the sound level meter's line chart: one point per reading, seconds on the x axis and dB
 * on the y axis.
 */
@EBean
public class LineChartVisualizer {

    /** The chart shows 30 seconds and levels up to 110 dB. */
    private static final float SECONDS_MAX = 30f;
    private static final float DB_MAX = 110f;

    protected Context context;
    private LineChart lineChart;

    public LineChartVisualizer(Context context) {
        this.context = context;
    }

    public void setupChart(LineChart lineChart) {
        this.lineChart = lineChart;
        lineChart.setRange(SECONDS_MAX, DB_MAX);
        lineChart.setLineColor(ContextCompat.getColor(context, R.color.ea_green));
    }

    public void addEntry(float seconds, double db) {
        lineChart.addEntry(new Entry(seconds, (float) db));
    }

    public void removeLineChartValues() {
        lineChart.clear();
    }
}
