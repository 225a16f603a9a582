package com.solrito.earaction.widgets.visualizer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solrito.earaction.listener.OnVisualizerUpdateListener;

import java.util.LinkedList;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public abstract class AbsVisualizer extends RelativeLayout {

    /**
     * Offset that lifts dBFS (0 at full scale, negative below it) to a positive approximate level.
     */
    private static final int DB_MAX = 110;

    public AbsVisualizer(final Context context) {
        super(context);
    }

    public AbsVisualizer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsVisualizer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * convert volume db relative to 0dbFs to approximated value
     *
     * @param dbFS the volume relative to full scale
     * @return the approximated dbs
     */
    protected double dbFsToApprox(final double dbFS) {
        // For example, -40 dBFS gives 70 and 0 dBFS gives 110.
        return DB_MAX + dbFS;
    }

    /**
     * Convert the volume to a db relative to calibration
     *
     * @param rel The relative value
     * @param calibration parameter calibration fot this device
     * @return the absolute dbs
     */
    protected double relToAbsDb(final double rel, final double calibration) {
        // The calibration is a plain dB offset: -60 with calibration 100 gives 40.
        return rel + calibration;
    }

    public abstract void updateVisualizer(final byte[] bytes);

    public abstract void updateVisualizer(final double dbs);

    public abstract void updateVisualizer(final Double calibration, final double volume, final LinkedList<Float> spl);

    private OnVisualizerUpdateListener mOnVisualizerUpdateListener;

    /**
     * Set listener which gets notified on visualizer updates
     *
     * @param listener The listener to notify
     */
    public void setOnVisualizerUpdateListener(OnVisualizerUpdateListener listener) {
        this.mOnVisualizerUpdateListener = listener;
    }

    /**
     * Does nothing when no listener is set.
     */
    protected void notifyOnVisualizerUpdateListener(double abs, int relmax) {
        if (mOnVisualizerUpdateListener != null) {
            mOnVisualizerUpdateListener.onVisualizerUpdate(this, abs, relmax);
        }
    }
}
