/*
 * Base for one equalizer band view: a LinearLayout that fills its parent with a layout weight of
 * 10 and offers empty bind and progress hooks for subclasses to override.
 */
package com.solrito.earaction.widgets.equalizer;

import android.content.Context;
import android.widget.LinearLayout;

import com.solrito.earaction.widgets.audioplayer.Bindable;

/**
 * Abstract class for an equalizer band
 *
 */
public abstract class AbsEqualizerSeekBar extends LinearLayout implements Bindable <EqualizerData> {

  public AbsEqualizerSeekBar(Context context) {
    super(context);
    setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 10f));
  }

  @Override
  public void bind(EqualizerData equalizerData, EqualizerCallBack equalizerCallBack) {

  }

  public void setEqualizerSliderProgress(int equalizerSliderProgress) {

  }

}
