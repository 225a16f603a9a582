/*
 * Activity that shows a live microphone level as text and in a level-meter view, with an optional
 * user calibration kept in SharedPreferences. AudioRecordThread reads 44.1 kHz mono 16-bit audio
 * every 125 ms, converts each buffer to dBFS in processSamples, stores it in relDb and the locked
 * levelHistory, and posts the DbSetter runnable to the UI thread. DbSetter picks the current
 * reading or an 8- or 40-reading energy average per the radio group, converts it to an absolute or
 * approximate dB value and updates the text and visualizers. The thread is started in afterViews
 * and onResume through startThread and interrupted in onPause.
 */
package com.solrito.earaction.widgets.audiorecorder;

import android.Manifest;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.activities.sound.SoundLevelActivity;
import com.solrito.earaction.widgets.visualizer.AbsVisualizer;
import com.solrito.earaction.widgets.visualizer.LevelMeterVisualizer_alt;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Implementation of the Sound Level Meter.
 */
@EActivity(R.layout.activity_sound_level_meter_widget)
public class SoundLevelMeter extends SoundLevelActivity
		implements View.OnClickListener {

	// Constants
	public final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
	public static final int rate = 44100;
	public static final long READ_INTERVAL = 125L;

	private static final int DB_MAX = 110; //Obergrenze (dB)
	private static final String spc = " "; //Space char

	@ViewById
	protected Button backbtn;
	@ViewById
	protected Button buttonCalibrate;
	@ViewById
	protected LevelMeterVisualizer_alt levelMeterVisualizerAlt1;
	@ViewById
	protected RadioGroup radioGroup;
	@ViewById
	protected TextView txtDb;

	private AudioRecordThread audioRecordThread;
	/**
	 * File name and key of the stored calibration offset; calibrate writes it,
	 * onClickDeleteCalibrate removes it and afterViews reads it back.
	 */
	protected String PREFERENCES_CALIBRATED_DB = "dB_prefs";
	protected String PREFERENCE_SOUND_LEVEL_METER_CALIBRATION = "soundLevelMeterCalibration";
	private ProgressBar barDb;
	private float relDb;
	/**
	 * Reading captured when the calibration dialog opens; calibrate subtracts it from the level
	 * the user types.
	 */
	private float calibrationRelDb;
	/**
	 * One runnable instance is reused for every post from the record thread, and each run shows
	 * the latest relDb.
	 */
	private DbSetter setProgressCmd = new DbSetter();
	private SoundLevelMeter mRecorder;
    private List<AbsVisualizer> mVisualizerList;

	/**
	 * Shared by the record thread, which adds to it, and calculateAverage on the UI thread; both
	 * touch it only inside synchronized (levelHistory).
	 */
	private final LinkedList<Float> levelHistory = new LinkedList<Float>();
	public static final int historySize = 80;
	/**
	 * Id of the checked radio button, read by DbSetter on each update; starts in fast mode.
	 */
	protected int levelMeterMode = R.id.fastMode;

	private NumberFormat nf1 = NumberFormat.getInstance();
	private NumberFormat nf2 = NumberFormat.getInstance();
	private Dialog calibrationDialog;
	/**
	 * Offset added to a dBFS reading while calibrated is true.
	 */
	private float calibration;
	private boolean calibrated = false;

	private AudioRecord mRecord = null;
	private int lastProgress = 4;

	@AfterViews
	public void afterViews(){
		// Setting Action Bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

		// Font for back button
		Typeface icon_font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
		backbtn.setTypeface(icon_font);

		//Setting Visualizers
        mVisualizerList = new ArrayList<>(1);
        mVisualizerList.add(levelMeterVisualizerAlt1);

        // The meter has LEVEL_SIZE bars, each levelmeter_height tall, with one levelmeter_margin
        // between each neighbouring pair, so n bars need n - 1 margins; the view height is set to
        // their sum.
        int levelMeterMarginSum = (int)
                (getResources().getDimension(R.dimen.levelmeter_margin) * (LevelMeterVisualizer_alt.LEVEL_SIZE -1));
        int levelMeterHeightSum = (int)
                (
                        getResources().getDimension(R.dimen.levelmeter_height)*LevelMeterVisualizer_alt.LEVEL_SIZE
                );

        levelMeterVisualizerAlt1.getLayoutParams().height =
                levelMeterHeightSum + levelMeterMarginSum;

		//Read calibration from sharedPref
		SharedPreferences sp = getSharedPreferences(PREFERENCES_CALIBRATED_DB, MODE_PRIVATE);
		// contains is checked because getFloat falls back to 0 for a missing key, which could not
		// tell a stored 0 from no calibration.
		if (sp.contains(PREFERENCE_SOUND_LEVEL_METER_CALIBRATION)) {
			calibrated = true;
			calibration = sp.getFloat(PREFERENCE_SOUND_LEVEL_METER_CALIBRATION, 0);
			Log.d("SHARED",
					"old calibration value float: " + sp.getFloat(PREFERENCE_SOUND_LEVEL_METER_CALIBRATION, 0));
		}

		//level meter mode changes by user
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Takes effect on the next DbSetter run, so the display switches mode within one
				// 125 ms cycle.
				levelMeterMode = checkedId;
			}
		});

        // calibrate button
		buttonCalibrate.setOnClickListener(this);

		// permission to open visualizer
		if (requestAppPermission(Manifest.permission.RECORD_AUDIO, PERMISSIONS_REQUEST_RECORD_AUDIO)) {
			// we check if the needed wiring exists
			if (txtDb != null) {
				// start visualizer
				startThread();
                enableVisualizer(true);
			}
		}
	}

    @Click(R.id.backbtn)
    protected void onBackBtnClick(View view){
        onNavigateUp();
    }


	@Override
	public void onClick(View v) {
		// This activity is also the listener for the Apply and Reset buttons inside the
		// calibration dialog, so their ids are handled here too.
		switch (v.getId()) {
		case R.id.buttonCalibrate:
			showCalibrationDialog();
			break;
		case R.id.buttonReset:
			onClickDeleteCalibrate();
			break;

		case R.id.buttonApply:
			calibrate();
			break;
		}
	}

	public void showCalibrationDialog() {
		// A new dialog is built on each open, so the field starts empty and the listeners target
		// the current dialog; the current relDb is then stored as the calibration reference, and
		// the estimate shown beside it is always the uncalibrated DB_MAX approximation.
		makeNewCalibrationDialog();
		// TODO: Get calibration db from levelMeterVisualizer
		calibrationRelDb = relDb;
		((TextView) calibrationDialog.findViewById(R.id.estimatedDb)).setText(String.format(
				getString(R.string.textEstimatedDb), formatDb(dbFsToApprox(relDb), false)));
		calibrationDialog.findViewById(R.id.inputDb).setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Keeps the soft keyboard shown while the level field has focus.
					calibrationDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		calibrationDialog.show();
	}

	public void makeNewCalibrationDialog() {
		calibrationDialog = new Dialog(this, R.style.CalibrationDialog);
		calibrationDialog.setTitle(R.string.titleDialogCalibration);
		calibrationDialog.setContentView(R.layout.dialog_sound_level_calibrate);
		calibrationDialog.setCancelable(true);
		calibrationDialog.findViewById(R.id.buttonApply).setOnClickListener(this);
		calibrationDialog.findViewById(R.id.buttonReset).setOnClickListener(this);
	}

	public void calibrate() {
		final EditText txtAbsDb = (EditText) calibrationDialog.findViewById(R.id.inputDb);
		try {
			// The comma becomes a point so input such as 65,5 parses; empty or non-numeric text
			// throws, and the method returns with the dialog still open and nothing changed.
			float absoluteDb = Float.parseFloat(txtAbsDb.getText().toString().replace(',', '.'));
			calibrated = true;
			// Example: a reading of -50 dBFS when the dialog opened and a typed 65 dB give
			// calibration 115, so a later -40 dBFS shows as 75.
			calibration = absoluteDb - calibrationRelDb;
			SharedPreferences sp = getSharedPreferences(PREFERENCES_CALIBRATED_DB, MODE_PRIVATE);
			SharedPreferences.Editor spEditor = sp.edit();
			spEditor.putFloat(PREFERENCE_SOUND_LEVEL_METER_CALIBRATION, calibration);
			spEditor.apply();
		} catch (final NumberFormatException e) {
			return;
		}
		txtAbsDb.setError(null);
		calibrationDialog.dismiss();
	}

	public void onClickCancelCalibrate() {
		calibrationDialog.cancel();
	}

	public void onClickDeleteCalibrate() {
		// From the next update the display falls back to the DB_MAX approximation, and removing
		// the key keeps afterViews from reloading the offset.
		calibrated = false;
		SharedPreferences sp = getSharedPreferences(PREFERENCES_CALIBRATED_DB, MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.remove(PREFERENCE_SOUND_LEVEL_METER_CALIBRATION);
		spEditor.apply();
		calibrationDialog.dismiss();
	}


    private void updateVisualizerItems(double db){
        if(mVisualizerList != null){
            for(AbsVisualizer visualizerItem : mVisualizerList){
                visualizerItem.updateVisualizer(db);
            }
        }
    }

    @Override
    public void enableVisualizer(boolean enabled) {
        super.enableVisualizer(enabled);

        if(enabled){
            for(AbsVisualizer visualizer : mVisualizerList){
                visualizer.setVisibility(View.VISIBLE);
            }
        }else{
            for(AbsVisualizer visualizer : mVisualizerList){
                visualizer.setVisibility(View.INVISIBLE);
            }
        }
    }

	private class DbSetter implements Runnable {
		@Override
		public void run() {
			final double db;
			switch (levelMeterMode) {
			case R.id.fastMode:
				db = relDb;
				break;
			case R.id.oneSecond:
				// 1000 / 125 = 8 readings for one second and 5000 / 125 = 40 for five, both within
				// the 80 kept; until the history holds that many, calculateAverage returns relDb.
				db = calculateAverage((int) (1000 / READ_INTERVAL));
				break;
			case R.id.fiveSeconds:
				db = calculateAverage((int) (5000 / READ_INTERVAL)); // Schleife läuft 8x pro Sekunde
				break;
			default:
				db = relDb;
				break;
			}
			// Tested on the raw dBFS value before any offset: anything above -3 dBFS shows the
			// text "over", while the visualizers still get the number.
			final boolean over = db > -3;
			final double displayDb;
			if (calibrated) {
				// Calibrated means stored offset plus dBFS; otherwise DB_MAX plus dBFS, so -50
				// gives 60.
				displayDb = relToAbsDb(db);
			} else {
				displayDb = dbFsToApprox(db);
			}

            updateVisualizerItems(displayDb);

			if (over) {
				txtDb.setText("over");
			} else {
				txtDb.setText(formatDb(displayDb));
			}
		}
	}

	private double relToAbsDb(double db) {
		return calibration + db;
	}

	private double dbFsToApprox(double db) {
		return DB_MAX + db;
	}

	private String formatDb(final double db) {
		return formatDb(db, calibrated);
	}

	private String formatDb(final double db, final boolean calibrated) {
		// At most one decimal is shown, so 59.73 becomes 59.7 with the locale's separator; the
		// uncalibrated form has a space on both sides, the calibrated one only after.
		nf1.setMaximumFractionDigits(1);
		if (calibrated) {
			return nf1.format(db) + spc;
		} else {
			return spc + nf1.format(db) + spc;
		}
	}

	/**
	 * Energy average of the newest duration readings. Each reading becomes a power weighted by
	 * READ_INTERVAL, and the mean goes back to dB, e.g. -20 and -40 give 0.01 and 0.0001, a mean
	 * of 0.00505, about -23 dB. Until the history holds enough readings the result is the current
	 * reading. The record thread changes the history, so it is read under its lock.
	 */
	private double calculateAverage(final int duration) {
		synchronized (levelHistory) {
			if (duration > levelHistory.size())
				return relDb;
			double acc = 0;
			final Iterator<Float> iter = levelHistory.iterator();
			for (int ii = 0; ii < duration; ++ii) {
				// The iterator starts at the newest reading because processSamples adds at the
				// front; the READ_INTERVAL weight cancels in the final division, leaving the plain
				// mean of the powers.
				acc += Math.pow(10, iter.next() / 10D) * READ_INTERVAL;
			}
			return 10 * Math.log10((1D / (duration * READ_INTERVAL)) * acc);
		}
	}


	public void startThread() {
		// The old thread ends at its next sleep, and its finally releases its own recorder; the
		// new thread opens another after its 500 ms pause.
		if (audioRecordThread != null) {
			audioRecordThread.interrupt();
		}
		audioRecordThread = new AudioRecordThread();
		audioRecordThread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		startThread();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (audioRecordThread != null) {
			audioRecordThread.interrupt();
			audioRecordThread = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class AudioRecordThread extends Thread {

		@Override
		public void run() {
			AudioRecord record = null;
			try {
				// An interrupt in this pause, as from startThread replacing the thread, throws
				// before the microphone is opened and is logged by the outer catch.
				Thread.sleep(500L);
                final int bufferSize = AudioRecord.getMinBufferSize(rate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // Local to this thread, so each started thread owns and releases its own recorder.
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

				// In any state but initialized the error text is posted to the UI thread.
				if (record.getState() == AudioRecord.STATE_INITIALIZED) {
					// getMinBufferSize counts bytes while the array counts 16-bit samples, so each
					// read asks for up to bufferSize samples.
					final short[] buffer = new short[bufferSize];
					record.startRecording();
					try {
						while (true) {
							long sleeptime = System.currentTimeMillis();
							// Blocks until samples arrive, and the count read, not the array
							// length, is passed on; a negative error count makes processSamples
							// loop zero times and return.
							final int bufferReadResult = record.read(buffer, 0, bufferSize);
							processSamples(buffer, bufferReadResult);
							// Sleeps only the rest of the 125 ms period: a 40 ms cycle sleeps 85
							// ms, and a cycle of 125 ms or more loops again at once.
							sleeptime = READ_INTERVAL - (System.currentTimeMillis() - sleeptime);
							if (sleeptime > 0)
								Thread.sleep(sleeptime);
						}
					} catch (final InterruptedException ignored) {
					}
				} else {
					// Fehler
					txtDb.post(new Runnable() {
						@Override
						public void run() {
							// Posted to the UI thread, since the recorder did not reach the
							// initialized state and views may only be changed there.
							txtDb.setText("Fehler");
						}
					});
				}

			} catch (final Throwable t) {
				Log.e("SoundLevelMeter_old", "Error in Record Thread", t);
			} finally {
				// record is still null only if the pause or the constructor threw.
				if (record != null)
					record.release();
			}
		}

		static final float SQUARED_MAX = Short.MAX_VALUE * Short.MAX_VALUE;

		public void processSamples(final short[] buffer, final int size) {
			float total = 0;
			float sumSquares = 0;
			for (int ii = 0; ii < size; ++ii) {
				total += buffer[ii];
				sumSquares += buffer[ii] * buffer[ii];
			}
			// A buffer summing to zero, such as silence, would give log10 of zero, so the method
			// returns and nothing is posted.
			if (total == 0 || sumSquares == 0) {
				return;
			}

			// Mean-removed signal power, normalized to full scale:
			float amplitude = (sumSquares - (total * total) / size) / (size);
			// For samples 200, 0, 200, 0: total 400, sum of squares 80000, power (80000 - 400² /
			// 4) / 4 = 10000; dividing by 32767² gives about 9.3e-6, which is about -50.3 dBFS.
			amplitude = amplitude / SQUARED_MAX;

			relDb = (float) (10 * Math.log10(amplitude));

			// Locked so calculateAverage never iterates while the list changes; the newest reading
			// goes first and the list is trimmed to historySize.
			synchronized (levelHistory) {
				levelHistory.addFirst(relDb);
				while (levelHistory.size() > historySize) {
					levelHistory.removeLast();
				}
			}

			// Hands display work to the UI thread, where the reused DbSetter reads relDb and
			// levelHistory at the time it runs.
			txtDb.post(setProgressCmd);
		}

	}

}
