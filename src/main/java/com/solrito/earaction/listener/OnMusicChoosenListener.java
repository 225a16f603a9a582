package com.solrito.earaction.listener;

import com.solrito.earaction.data.AudioItem;

/**
 * Interface definition for the event when music was choosen.
 */
public interface OnMusicChoosenListener {
    /**
     * Gives back the information that the user has choosen a music track to listen.
     *
     * @param audioItem is the music item from the database.
     */
    void onMusicChoosen(AudioItem audioItem);
}
