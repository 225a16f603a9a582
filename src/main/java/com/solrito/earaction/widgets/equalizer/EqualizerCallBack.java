package com.solrito.earaction.widgets.equalizer;

/**
 * Equalizer callback interface for listeners
 *
 */
public interface EqualizerCallBack {

  /**
   * Notifies the listener when a equalizer value has changed
   * @param band The band number which has been changed
   * @param value The value which is at that band
   */
  public void onEqualizerProgressChanged(short band, short value);

}
