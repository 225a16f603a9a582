package com.solrito.earaction.listener;

import android.view.View;

/**
 * Interface definition for the event when a view is clicked.
 */
public interface OnNavClickListener {
    /**
     * Gives back the information that the visualizerView view has been clicked.
     *
     * @param view represents the clicked view.
     * @param isSettingsView is true if the settings or ADDMUSIC menu item was clicked or back to the main screen.
     */
    void onNavClicked(View view, boolean isSettingsView);
}
