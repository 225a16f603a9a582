/*
 * Horizontal equalizer band: bind maps the data's min..max range onto a SeekBar that starts at
 * zero, and reports each progress change to the stored EqualizerCallBack as min plus progress.
 * setEqualizerSliderProgress moves the slider directly in raw SeekBar units.
 */
package com.solrito.earaction.widgets.equalizer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrito.earaction.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Equalizer view implementation for a horizontal seekbar
 *
 */
@EViewGroup(R.layout.equalizerseekbarhorizontal)
public class EqualizerSeekBarHorizontal extends AbsEqualizerSeekBar {

    @ViewById
    protected SeekBar equalizerSlider;
    @ViewById
    protected TextView equaliserFrequency;

    /**
     * Set on each bind with data; notifyEqualizerListener skips the report while it is null.
     */
    EqualizerCallBack mEqualizerCallBack;

    public EqualizerSeekBarHorizontal(Context context) {
        super(context);
    }

    @Override
    public void bind(EqualizerData equalizerData, EqualizerCallBack equalizerCallBack) {

        if (equalizerData != null) {

            // fix that seekbar is scrollable inside a scrollview
            equalizerSlider.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops the parent, such as a scroll view, from taking over the gesture, then
                    // feeds the event to the SeekBar itself and consumes it.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    v.onTouchEvent(event);
                    return true;
                }
            });

            // keep the equalizer callback
            mEqualizerCallBack = equalizerCallBack;

            // set the equalizer view labels
            if (equalizerData.getLabel() != null) {
                equaliserFrequency.setText(equalizerData.getLabel());
            }

            // set seekbar properties
            equalizerSlider.setMax(equalizerData.getMax() - equalizerData.getMin());
            // SeekBar progress starts at 0, so the range is shifted: min -1500 and max 1500 give a
            // slider max of 3000.
            equalizerSlider.setProgress(equalizerData.getProgress());

            // Attached after the initial progress is set, so a first bind does not report the
            // starting value.
            equalizerSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Fires for drags and setProgress calls alike, since fromUser is not checked;
                    // with min -1500, progress 1800 reports 300, cast to short.
                    notifyEqualizerListener(equalizerData.getBand(), (short) (equalizerData.getMin() + progress));
                }
            });
        }
    }

    private void notifyEqualizerListener(short band, short value) {
        if (mEqualizerCallBack != null) {
            mEqualizerCallBack.onEqualizerProgressChanged(band, value);
        }
    }

    @Override
    public void setEqualizerSliderProgress(int equalizerSliderProgress) {
        super.setEqualizerSliderProgress(equalizerSliderProgress);
        // Takes raw SeekBar units, 0 to max minus min, and notifies the listener like a drag.
        equalizerSlider.setProgress(equalizerSliderProgress);
    }
}
