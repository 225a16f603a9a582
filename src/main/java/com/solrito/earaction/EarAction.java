/*
 * Application class that stores itself in a static field when constructed, so static code such as
 * AbsoluteDbPlayer and Formulary can reach the context, the audio service and the shared
 * preferences.
 */
package com.solrito.earaction;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

public class EarAction extends Application {
	public static final double DEFAULT_MEDIA_VOLUME = 0.5;
	public static final String NOTE = "Written by Alex Example and Sam Sample, Example Ltd";
	public final static String PREFERENCE_FILE = "com.xinfo.earaction.PREFERENCES";
	public final static String PREFERENCE_VOLUME = "Audiometry.volume";
	public final static String PREFERENCE_SOUND_LEVEL_METER_CALIBRATION = "SoundLevelMeter_old.calibration";
	private static EarAction application;
	
	public static AudioManager getAudioManager() {
		return (AudioManager) get().getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * This maximum is the level resetMainVolume applies before each volume change.
	 */
	public static int getDefaultMainVolume() {
		return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	public EarAction() {
		super();
		application = this;
	}
	
	public static EarAction get(){
		return application;
	}

	@Override
	public void onTerminate(){
		AbsoluteDbPlayer.release();
		super.onTerminate();
	}
	
	/**
	 * Falls back to 0.1 when no threshold has been saved under the volume key.
	 */
	public float getAuditoryThreshold() {
		return getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE).getFloat(EarAction.PREFERENCE_VOLUME, 0.1f);
	}
}
