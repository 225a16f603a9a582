/*
 * Plays raw sound resources at loudness levels given in dB through one shared SoundPool on the
 * music stream. Resources are first loaded into the pool by resource id, then handed out as
 * SoundHandle objects that each manage one playing stream. dB values pass through
 * Formulary.scaleDbToRatio, which scales from the stored auditory threshold, and every volume
 * change first raises the music stream to its maximum so the pool ratio alone sets loudness.
 * SilentSoundHandle shifts every dB request up by a fixed offset.
 */
package com.solrito.earaction;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AbsoluteDbPlayer {
	public static final int REFERENCE_DB = 40;
	public static final int MAX_DB = 100;
	private static float AUDITORY_TRESHHOLD;
	private static AbsoluteDbPlayer instance = new AbsoluteDbPlayer();
	private SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
	private Map<Integer, Integer> resIdToSoundId = new HashMap<Integer, Integer>();

	/**
	 * Re-reads the auditory threshold from preferences on every call, which is how
	 * updateAuditoryThreshold refreshes it.
	 */
	public static synchronized AbsoluteDbPlayer init() {
		// check if instance already created
		if (instance == null) instance = new AbsoluteDbPlayer();
		// take over the stored auditory threshold
		float threshold = EarAction.get().getAuditoryThreshold();
		if (threshold != AUDITORY_TRESHHOLD) AUDITORY_TRESHHOLD = threshold;
		return instance;
	}

	/*
	 * Sets the music stream to its maximum volume.
	 */
	public static void resetMainVolume() {
		EarAction.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, EarAction.getDefaultMainVolume(), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public static void setMainVolume(int vol) {
		EarAction.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public static float dbToRatio(int db) {
		return Formulary.scaleDbToRatio(db);
	}

	/**
	 * The resource must be loaded through prefetchResource first; otherwise the map lookup yields
	 * null, and unboxing it for the handle constructor throws a NullPointerException.
	 */
	public static SoundHandle getSoundHandle(int resId) {
		if (instance == null) init();
		return instance.mGetSoundHandle(resId);
	}

	public static SilentSoundHandle getSilentSoundHandle(int resId) {
		if (instance == null) init();
		return instance.mGetSilentSoundHandle(resId);
	}

	public static void prefetchResource(int resId) {
		if (instance == null) init();
		instance.loadRawSound(resId);
	}

	/**
	 * Leaves instance null, so the next getter or prefetch call builds a fresh player with an
	 * empty pool and no loaded sounds.
	 */
	public static void release() {
		instance.soundPool.release();
		instance.soundPool = null;
		instance.resIdToSoundId.clear();
		instance.resIdToSoundId = null;
		instance = null;
	}

	/**
	 * Loads the raw resource into the sound pool.
	 * 
	 * @param resId
	 * the raw resource id
	 */
	public synchronized void loadRawSound(int resId) {
		resIdToSoundId.put(resId, soundPool.load(EarAction.get(), resId, 1));
	}

	public synchronized SoundHandle mGetSoundHandle(int resId) {
		return new SoundHandle(resIdToSoundId.get(resId));
	}

	public synchronized SilentSoundHandle mGetSilentSoundHandle(int resId) {
		return new SilentSoundHandle(resIdToSoundId.get(resId));
	}

	
	public class SoundHandle {
		private final int soundID;
		private int streamID = 0;

		public SoundHandle(int soundID) {
			this.soundID = soundID;
			setVolume(0, 0);
		}

		/**
		 * With the default threshold 0.1, 46 dB gives two whole 3 dB steps: 0.1 * sqrt(2)^2 = 0.2;
		 * results are capped at 1.
		 */
		public synchronized boolean play(int leftDb, int rightDb) {
			return play(dbToRatio(leftDb), dbToRatio(rightDb));
		}

		public synchronized boolean play(int leftDb, int rightDb, int loop) {
			return play(dbToRatio(leftDb), dbToRatio(rightDb), loop);
		}

		public synchronized boolean play(float left, float right) {
			return play(left, right, -1);
		}

		/**
		 * A nonzero streamID means this handle already started a stream, possibly paused, so it is
		 * resumed at the new volume instead of starting a second one. Returns true when a stream
		 * is active.
		 */
		public synchronized boolean play(float left, float right, int loop) {
			soundPool.setLoop(streamID, loop);
			if (streamID != 0) {
				// resume the play with new parameters
				setVolume(left, right);
				resume();
			} else {
				setVolume(left, right);
				streamID = soundPool.play(soundID, left, right, 1, loop, 1);
			}
			return (streamID != 0);
		}

		public synchronized void pause() {
			if (streamID != 0) soundPool.pause(streamID);
		}

		public synchronized void resume() {
			if (streamID != 0) soundPool.resume(streamID);
		}

		/**
		 * Clearing streamID makes the next play call start a new stream rather than resume.
		 */
		public synchronized void stop() {
			soundPool.stop(streamID);
			streamID = 0;
		}

		public synchronized void setVolume(int leftDb, int rightDb) {
			setVolume(dbToRatio(leftDb), dbToRatio(rightDb));
		}

		/**
		 * Has no effect until play has assigned a stream.
		 */
		public void setVolume(float left, float right) {
			if (streamID != 0) {
				resetMainVolume();
				Log.i("AbsoluteDbPlayer", "Volume is now: ( " + left + " : " + right + " )");
				soundPool.setVolume(streamID, left, right);
			}
		}
	}

	/**
	 * Example: play(0, 0) requests 36 dB, four below REFERENCE_DB, so the ratio falls below the
	 * auditory threshold itself.
	 */
	public class SilentSoundHandle extends SoundHandle {
		private static final int LOUDNESS = 36;
		
		public SilentSoundHandle(int soundID) {
			super(soundID);
		}

		@Override
		public synchronized void setVolume(int left, int right) {
			super.setVolume(left + LOUDNESS, right + LOUDNESS);
		}

		@Override
		public synchronized boolean play(int left, int right) {
			return super.play(left + LOUDNESS, right + LOUDNESS);
		}

		@Override
		public synchronized boolean play(int left, int right, int loop) {
			return super.play(left + LOUDNESS, right + LOUDNESS, loop);
		}
		
	}

	public static void updateAuditoryThreshold(){
		init();
	}
}
