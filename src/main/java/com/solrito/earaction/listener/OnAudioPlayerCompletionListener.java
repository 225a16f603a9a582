package com.solrito.earaction.listener;

/**
 * Interface definition for the event when a playing audio is completed.
 */
public interface OnAudioPlayerCompletionListener {
    /**
     * Gives back the information that the audioplayer has completed his actual audio.
     */
    void onAudioPlayerCompletion();
}
