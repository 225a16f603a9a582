package com.solrito.earaction.activities.yourhearing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.R;
import com.solrito.earaction.activities.AbsMenuActivity;
import com.solrito.earaction.activities.Main;

import java.text.NumberFormat;

/**
 * {@link AudiometrySetup} is for adjusting the volume of the test sound. It
 * implements {@link SeekBar.OnSeekBarChangeListener} for updating the backend.
 * 
 * You can decide to show {@link AudiometrySetup} as setup for the heartest or
 * as setup for the main app.
 */
public class AudiometrySetup extends AbsMenuActivity implements SeekBar.OnSeekBarChangeListener {
	
	public static String BUNDLE_KEY_IS_SETUP_FOR_HEARTEST = "BUNDLE_KEY_IS_SETUP_FOR_HEARTEST";
	/**
	 * Volume at a full seek bar. Example: with a max of 100, a progress of 10 gives 10/100 × 0.005
	 * = 0.0005, which is DEFAULT_VOLUME.
	 */
	private static float volBorder = 0.005f;
    public static final float DEFAULT_VOLUME = 0.0005f;


    private int exmplSound = R.raw.hz1000;// id for sound


    // resources for sound-file and view
    private Intent buttonIntent;// for main-category or for heartest
    private SeekBar seekBar;

    private TextView seekBarText;

    // for handling for onResume etc. (If an app is "paused", its sound-stream should get "paused")
    // always initialize this with AbsoluteDbPlayer.getSoundHandle() to be safe
    private AbsoluteDbPlayer.SoundHandle soundHandle;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.app_bar_audiometry_setup);

        Intent intent = getIntent();

        if (intent != null && intent.getBooleanExtra(BUNDLE_KEY_IS_SETUP_FOR_HEARTEST, false)) {
            ((Button) findViewById(R.id.button1)).setText(R.string.txt_heartest_button);
            buttonIntent = new Intent(this, Audiometry.class);
            buttonIntent.putExtra(Audiometry.BUNDLE_KEY_SHOW_SETUP, false);

        } else {
            ((Button) findViewById(R.id.button1)).setText(R.string.txt_mainapp_button);
            buttonIntent = new Intent(this, Main.class);
        }

        seekBar = (SeekBar) findViewById(R.id.sek_volume);
        seekBarText = (TextView) findViewById(R.id.txt_volume);
        seekBar.setOnSeekBarChangeListener(this);
        soundHandle = AbsoluteDbPlayer.getSoundHandle(exmplSound);

        SharedPreferences sp = getSharedPreferences("com.xinfo.earaction.PREFERENCES", MODE_PRIVATE);
        // If the preference is unset, the tone starts at the default volume.
        float volume = sp.getFloat("Audiometry.volume", DEFAULT_VOLUME);
        soundHandle.play(volume, volume);
        seekBar.setProgress((int) (seekBar.getMax() * volume / volBorder));// updating text-view at this position
        // The text is set here as well, because setProgress does not call the listener when the
        // progress stays the same.
        seekBarText.setText(NumberFormat.getNumberInstance().format((double) seekBar.getProgress() / seekBar.getMax() * 100) + " %");

        afterViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

        // The handle may have been nulled by onClickShowMain or onDestroy, so it is fetched again
        // before resuming.
        if (hasFocus) {
            if (soundHandle == null) {
                soundHandle = AbsoluteDbPlayer.getSoundHandle(exmplSound);
            }

            soundHandle.resume();
        } else {
            if (soundHandle != null) {
                soundHandle.pause();
            }
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

        if (soundHandle != null) {
            soundHandle.stop();

            soundHandle = null;
        }
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps the bar position to a volume from 0 to volBorder. Example: 50 of 100 gives 0.0025.
        float volume = ((float) progress / seekBar.getMax());
        volume *= volBorder;


        seekBarText.setText(NumberFormat.getNumberInstance().format((double) seekBar.getProgress() / seekBar.getMax() * 100) + " %");
        soundHandle.setVolume(volume, volume);

        SharedPreferences sp = this.getSharedPreferences("com.xinfo.earaction.PREFERENCES", MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putFloat("Audiometry.volume", volume);
        // commit writes at once, so updateAuditoryThreshold below reads the new value.
        spEditor.commit();
        // after updating the values we need, let the DBPlayer "get" it:
        AbsoluteDbPlayer.updateAuditoryThreshold();
    }// from OnSeekBarChangeListener

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		//nothing to do
	}//from OnSeekBarChangeListener

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		//also nothing
	}//from OnSeekBarChangeListener

	//start buttonIntent
	public void onClickShowMain(View v) {
		//start new Intent
		startActivity(buttonIntent);
		// Stopping and nulling the handle makes the later focus and destroy callbacks skip it.
		if (soundHandle != null) {
			soundHandle.stop();
			soundHandle = null;
		}
		finish();
	}

	//set volume to the default level
	public void onClickReset(View v) {
		// With a max of 100: 100 × 0.0005 / 0.005 = 10.
		seekBar.setProgress((int) (seekBar.getMax() * DEFAULT_VOLUME / volBorder));
		//rest will be handled by OnSeekBarChangeListener-implementation above
	}

	public void increaseDB(View v) {
        // Steps up by about 10 %. The +1 lets a progress of 0 move: 0 becomes 1, and 10 becomes
        // 12.
        int p = (int) ((seekBar.getProgress() + 1) * 1.1);
        seekBar.setProgress(p);
    }


    public void decreaseDB(View v) {
        // Steps down by about 10 %. 10 becomes 8, and 1 or 0 becomes 0.
        int p = (int) ((seekBar.getProgress() - 1) * 0.9);
        seekBar.setProgress(p);
    }
}
