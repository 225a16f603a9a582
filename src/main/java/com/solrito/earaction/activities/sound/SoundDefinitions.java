/*
 * Explains sound with two checkboxes, a wave image, two test tones (250 Hz and 1000 Hz) and a
 * frame animation. onCreate binds the views, fetches the tone handles and calls updatePlot once so
 * the image and tones match the initial checkbox state. updatePlot pauses both tones, swaps the
 * image and restarts only the tones whose boxes are checked. The animation runs only while the
 * window has focus. onDestroy stops both tones and releases the image drawables.
 */
package com.solrito.earaction.activities.sound;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.R;
import com.solrito.earaction.activities.EaractionBaseActivity;
import com.solrito.earaction.activities.yourhearing.Volume;
import com.solrito.earaction.model.FrequencyVolumeTable;

/**
 * Activity listing all the definitions related to sound
 */
public class SoundDefinitions extends EaractionBaseActivity implements View.OnClickListener {
    /**
     * Base level for both tones. The per-tone constants below add a fixed step and the phon curve
     * entry for their frequency.
     */
    private static final int VOLUME_DB_REFERENCE = 50; // reference volume level in db

    /**
     * 50 + 15 + the 1000 Hz phon curve entry, capped at 100 and truncated to int. For example, a
     * curve entry of 4.7 gives min(100, 69.7), which becomes 69.
     */
    private static final int VOLUME_DB_1000_HZ =
            (int) Math.min(100, VOLUME_DB_REFERENCE + 15 + Volume.PHON_CURVE_Y_0[FrequencyVolumeTable.Frequencies.FREQUENCY_1000.ordinal()]);
    /**
     * Same formula with 20 instead of 15, so before the curve offset the 250 Hz tone sits 5 dB
     * above the 1000 Hz one. A sum above 100 is clipped to 100.
     */
    private static final int VOLUME_DB_250_HZ =
            (int) Math.min(100, VOLUME_DB_REFERENCE + 20 + Volume.PHON_CURVE_Y_0[FrequencyVolumeTable.Frequencies.FREQUENCY_250.ordinal()]);

    private CheckBox waveOne, waveTwo;
    private AbsoluteDbPlayer.SoundHandle soundLowFrequency;
    private AbsoluteDbPlayer.SoundHandle soundHighFrequency;
    private ImageView overviewWaves;
    private ImageView soundAnimation;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sound_definitions);

        Button backbtn = (Button)findViewById(R.id.backbtn);
        backbtn.setOnClickListener(this);
        Typeface icon_font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
        backbtn.setTypeface(icon_font);

        waveOne = (CheckBox) findViewById(R.id.checkBoxWave1);
        waveTwo = (CheckBox) findViewById(R.id.checkBoxWave2);
        overviewWaves = (ImageView)findViewById(R.id.imageOverviewWaves);
        soundAnimation = (ImageView)findViewById(R.id.imageAnimationSound);
        // The animation drawable is set as the background, not the image, because
        // onWindowFocusChanged reads it back through getBackground.
        soundAnimation.setBackgroundResource(R.drawable.sound_animation);
        soundLowFrequency = AbsoluteDbPlayer.getSoundHandle(R.raw.sound_definition_250hz_louder);
        soundHighFrequency = AbsoluteDbPlayer.getSoundHandle(R.raw.sound_definition_1000hz_quieter);

        updatePlot(null);
    }

    @Override
    public void onDestroy() {
        soundLowFrequency.stop();
        soundHighFrequency.stop();
        // After this the handles are gone, so no tone can be restarted by this activity.
        soundLowFrequency = soundHighFrequency = null;

        // Detaching the drawables and clearing their callbacks means the drawables no longer point
        // back at the views while the activity is torn down.
        unbindDrawables(overviewWaves);
        unbindDrawables(soundAnimation);

        super.onDestroy();
    }

    /**
     * unbind drawables in the given view
     * @param view view whose background and image drawables are released
     */
    public static void unbindDrawables(ImageView view) {
        // A null view is ignored, so callers need not check whether a view was found.
        if (view == null) {
            return;
        }

        {
            // The background and the foreground image are handled separately. Each is first
            // removed from the view, then its callback is cleared so it no longer refers to the
            // view.
            Drawable d = view.getBackground();

            if (d != null) {
                view.setBackgroundDrawable(null);
                d.setCallback(null);
            }
        }

        {
            Drawable d = view.getDrawable();

            if (d != null) {
                view.setImageDrawable(null);
                d.setCallback(null);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The cast relies on onCreate having set the sound_animation resource as the background.
        // The animation starts when focus is gained and stops when it is lost.
        AnimationDrawable frameAnimation = (AnimationDrawable) soundAnimation.getBackground();
        if (hasFocus) {
            frameAnimation.start();
        } else {
            frameAnimation.stop();
        }
    }

    /* updates the image depending on the selected checkboxes */
    public void updatePlot(View view) {
        boolean checkWaveOne = waveOne.isChecked();
        boolean checkWaveTwo = waveTwo.isChecked();
        // Both tones are paused first so that unchecking a box silences its tone. Only the tones
        // that are still checked are restarted below.
        soundHighFrequency.pause();
        soundLowFrequency.pause();

        // The current image's drawable is released before the next resource replaces it.
        unbindDrawables(overviewWaves);
        // Both checked shows the combined image and plays both tones at once. A single check shows
        // that wave's image and plays its tone. Neither shows the empty image and leaves both
        // tones paused.
        if(checkWaveOne && checkWaveTwo){
            overviewWaves.setImageResource(R.drawable.overview_definition_sound);
            playLowFrequency(view);
            playHighFrequency(view);
        } else if (checkWaveOne) {
            overviewWaves.setImageResource(R.drawable.definition_sound_1);
            playLowFrequency(view);
        } else if (checkWaveTwo) {
            overviewWaves.setImageResource(R.drawable.definition_sound_2);
            playHighFrequency(view);
        } else {
            overviewWaves.setImageResource(R.drawable.definition_sound_nothing);
        }
    }

    private void playHighFrequency(View view) {
        // The same precomputed level is passed for both arguments. The view parameter is not used.
        soundHighFrequency.play(VOLUME_DB_1000_HZ, VOLUME_DB_1000_HZ);
    }

    private void playLowFrequency(View view) {
        soundLowFrequency.play(VOLUME_DB_250_HZ, VOLUME_DB_250_HZ);
    }


    @Override
    public void onClick(View view) {
        // The back button is the only view this activity registers itself on, in onCreate. It
        // triggers up navigation.
        if (view.getId() == R.id.backbtn) {
            onNavigateUp();
        }
    }
}
