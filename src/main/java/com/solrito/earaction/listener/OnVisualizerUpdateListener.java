package com.solrito.earaction.listener;

import android.view.View;

/**
 * Interface definition for an update of {@link BeatVisualizerView.VisualizerView}.
 */
public interface OnVisualizerUpdateListener {
    /**
     * Gives back the information when the {@link BeatVisualizerView.VisualizerView} updates his
     * position/frequency.
     *
     * @param view           is the reference of the visualizerView.
     * @param xNew           is the new x position of the beat visualizerView.
     * @param currentYFactor is the new y position of the beat visualizerView.
     */
    void onVisualizerUpdate(View view, double xNew, int currentYFactor);
}
