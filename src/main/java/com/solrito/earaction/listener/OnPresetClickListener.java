package com.solrito.earaction.listener;

import android.view.View;

import com.solrito.earaction.data.EqualizerPresetData;

/**
 * Interface definition for the event when a view is clicked.
 */
public interface OnPresetClickListener {
    /**
     * Gives back the information of the clicked view and his settings.
     *
     * @param view is the reference to the clicked view.
     * @param equalizerPresetData is the curve of a view.
     */
    void onPresetClicked(View view, EqualizerPresetData equalizerPresetData);
}
