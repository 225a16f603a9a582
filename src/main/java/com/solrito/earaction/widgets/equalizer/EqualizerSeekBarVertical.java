/*
 * Vertical equalizer band: bind tints the SeekBar with the band colour, maps min..max onto a
 * zero-based slider, sets an accessibility description and reports each change to the stored
 * callback as min plus progress. setEqualizerSliderProgress instead takes a per-mille fraction of
 * the range and animates the slider there.
 */
package com.solrito.earaction.widgets.equalizer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrito.earaction.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Equalizer view implementation for a vertical seekbar
 *
 */
@EViewGroup(R.layout.equalizerseekbarvertical)
public class EqualizerSeekBarVertical extends AbsEqualizerSeekBar {

    @ViewById
    protected SeekBar equalizerSlider;
    @ViewById
    protected TextView equaliserFrequency;

    /**
     * Kept from the latest bind with data and read by notifyEqualizerListener.
     */
    EqualizerCallBack mEqualizerCallBack;

    public EqualizerSeekBarVertical(Context context) {
        super(context);
    }

    @Override
    public void bind(EqualizerData equalizerData, EqualizerCallBack equalizerCallBack) {

        if (equalizerData != null) {

            // fix that seekbar is scrollable inside a scrollview
            equalizerSlider.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Keeps the parent, such as a scroll view, from intercepting the gesture, then
                    // passes the event to the SeekBar and consumes it.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    v.onTouchEvent(event);
                    return true;
                }
            });

            // tint progress and thumb with the band color
            equalizerSlider.getProgressDrawable().setColorFilter(ContextCompat.getColor(getContext(), equalizerData.getColorId()), PorterDuff.Mode.SRC_IN);
            // The thumb gets the same tint as the progress drawable; colorId is resolved through
            // ContextCompat.getColor, so it must be a color resource id.
            equalizerSlider.getThumb().setColorFilter(ContextCompat.getColor(getContext(), equalizerData.getColorId()), PorterDuff.Mode.SRC_IN);

            // keep the equalizer callback
            mEqualizerCallBack = equalizerCallBack;

            // set the equalizer view labels
            if (equalizerData.getLabel() != null) {
                equaliserFrequency.setText(equalizerData.getLabel());
            }

            // set seekbar properties
            equalizerSlider.setMax(equalizerData.getMax() - equalizerData.getMin());
            // The slider max set above is max minus min: min -1500 and max 1500 give 3000, and
            // progress 1500 stands for 0.
            equalizerSlider.setProgress(equalizerData.getProgress());
            // Accessibility text comes from formatting the label into the
            // vertical_seekbar_description string resource.
            equalizerSlider.setContentDescription(String.format(getResources().getString(R.string.vertical_seekbar_description), equalizerData.getLabel()));

            equalizerSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Reports min plus progress as a short for every progress change, user or
                    // programmatic, so the animation in setEqualizerSliderProgress reports each
                    // intermediate value.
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

        // Input is read in thousandths of the range: 500 with a slider max of 3000 gives 0.5 and a
        // target of 1500.
        float progress = equalizerSliderProgress / 1000.0f;
        int newLevel = (int) (progress * equalizerSlider.getMax());
        // Animates the SeekBar's progress property over 500 ms, slowing towards the end, instead
        // of jumping.
        ObjectAnimator animation = ObjectAnimator.ofInt(equalizerSlider, "progress", newLevel);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }
}
