/*
 * Subclass of the line chart visualizer, created through getInstance_, whose addEntry posts its
 * work to the UI thread so points can be added from any thread. The root-fragment overload ignores
 * the fragment, and rebind only replaces the stored context.
 */
package com.solrito.earaction.widgets.visualizer;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;

public final class LineChartVisualizer_
        extends LineChartVisualizer {

    private Context context_;

    private LineChartVisualizer_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static LineChartVisualizer_ getInstance_(Context context) {
        return new LineChartVisualizer_(context);
    }

    public static LineChartVisualizer_ getInstance_(Context context, Object rootFragment) {
        return new LineChartVisualizer_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void addEntry(final float seconds, final double db) {
        // Captures seconds and db as finals and runs the parent's addEntry with no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LineChartVisualizer_.super.addEntry(seconds, db);
            }
        }, 0L);
    }

}
