/*
 * Plays the hz1000 sound before the test at the volume saved in the app's private preferences, or
 * at AudiometrySetup.DEFAULT_VOLUME if none is saved. The sound pauses and resumes with the
 * activity and stops when the activity is destroyed or the user moves on.
 */
package com.solrito.earaction.activities.yourhearing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.AbsoluteDbPlayer.SoundHandle;
import com.solrito.earaction.R;
import com.solrito.earaction.activities.EaractionBaseActivity;

public class AudiometryBefore extends EaractionBaseActivity {

	private SoundHandle soundHandle;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundHandle != null) {
			soundHandle.stop();
			soundHandle = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiometry_before);
		soundHandle = AbsoluteDbPlayer.getSoundHandle(R.raw.hz1000);
		SharedPreferences preferences = getSharedPreferences("com.xinfo.earaction.PREFERENCES", Context.MODE_PRIVATE);
		float volume = preferences.getFloat("Audiometry.volume", AudiometrySetup.DEFAULT_VOLUME);
		soundHandle.play(volume, volume);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (soundHandle != null) {
			soundHandle.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (soundHandle != null) {
			soundHandle.resume();
		}
	}

	/**
	 * Stops the sound before finishing so it does not keep playing, and then replaces this screen
	 * with Audiometry.
	 */
	public void onClickForward(View v) {
		if (soundHandle != null) {
			soundHandle.stop();
			soundHandle = null;
		}
		finish();
		startActivity(new Intent(this, Audiometry.class));
	}

}
