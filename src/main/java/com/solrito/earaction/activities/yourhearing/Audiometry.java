/*
 * Runs a simple hearing test. For each frequency and each ear in turn, the user starts a tone that
 * rises in steps of 3 about once a second until they press stop. The level reached is stored in a
 * FrequencyVolumeTable and drawn as bars in a WebView chart. The step field selects the frequency
 * (step / 2) and the ear (step % 2), and the back and forward buttons move it. An AudiometryTask
 * runs the sweep in the background and posts StartAction, VolumeAction and StopAction to mHandler,
 * so sound, dialog and chart change on the main thread; after the last step, forward opens
 * AudiometryResult.
 */
package com.solrito.earaction.activities.yourhearing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.solrito.api.charts.Utility;
import com.solrito.api.charts.linechart.LineChartSeriesConfiguration;
import com.solrito.api.charts.linechart.LineChartSeriesLineOptions;
import com.solrito.api.charts.linechart.LineChartWebViewAdapter;
import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.AbsoluteDbPlayer.SilentSoundHandle;
import com.solrito.earaction.R;
import com.solrito.earaction.activities.EaractionBaseActivity;
import com.solrito.earaction.model.FrequencyVolumeTable;
import com.solrito.earaction.model.FrequencyVolumeTable.Frequencies;
import com.solrito.earaction.model.FrequencyVolumeTable.Side;

import java.util.ArrayList;

public class Audiometry extends EaractionBaseActivity {

	private static final int AUDIOMETRY_DB_STEPSIZE = 3;
	private static final int START_DB = 0;
	private static final int amountOfBars = FrequencyVolumeTable.Frequencies.values().length;
	/**
	 * This is the highest step index, with two steps (left, then right) per frequency; with the
	 * five frequencies handled below, steps run from 0 to 9.
	 */
	private static final int max_steps = amountOfBars * 2 - 1;
	public static String BUNDLE_KEY_SHOW_SETUP = "BUNDLE_KEY_SHOW_SETUP";

	private ProgressDialog wait;
	private WebView webView;
	private LineChartWebViewAdapter adapter;
	private ArrayList<LineChartSeriesConfiguration> config;
	private FrequencyVolumeTable audiometryResults;
	private View buttonBack, buttonForward;
	private Dialog audiometryDialog;

	private SilentSoundHandle soundHandle;
	/**
	 * Holds the level of the sweep in progress. The worker thread writes it and the posted actions
	 * read it, so StopAction records whatever value it holds when it runs.
	 */
	private int volDB;
	private AudiometryTask volumeWorker;

	//execute each iteration of audiometry
	private class AudiometryTask extends AsyncTask<Void, Float, Void> {

		/**
		 * Until cancelled, the loop continues while volDB is at most 100, so an uninterrupted
		 * sweep goes 3, 6, ... 102 over 34 iterations of about a second each. Stopping relies on
		 * cancel(true) interrupting Thread.sleep; the empty catch swallows that, and the finally
		 * block posts StopAction either way.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			volDB = START_DB;
			mHandler.post(new StartAction());
			try {
				while (!(volDB > 100 && !isCancelled())) {
					volDB += AUDIOMETRY_DB_STEPSIZE;
					mHandler.post(new VolumeAction(volDB));
					Thread.sleep(999);
				}
			} catch (InterruptedException e) {
			} finally {
				mHandler.post(new StopAction());
			}
			return null;
		}

	}

	/**
	 * Shows the stop dialog, opens the silent-variant sound for the current frequency and starts
	 * it at the current level. A frequency without a case leaves soundHandle unchanged, and any
	 * failure is only logged.
	 */
	private class StartAction implements Runnable {

		@Override
		public void run() {
			try {
				audiometryDialog.show();
				switch (currentFrequency()) {
				case FREQUENCY_125:
					soundHandle = AbsoluteDbPlayer.getSilentSoundHandle(R.raw.hz125s);
					break;
				case FREQUENCY_250:
					soundHandle = AbsoluteDbPlayer.getSilentSoundHandle(R.raw.hz250s);
					break;
				case FREQUENCY_1000:
					soundHandle = AbsoluteDbPlayer.getSilentSoundHandle(R.raw.hz1000s);
					break;
				case FREQUENCY_4000:
					soundHandle = AbsoluteDbPlayer.getSilentSoundHandle(R.raw.hz4000s);
					break;
				case FREQUENCY_8000:
					soundHandle = AbsoluteDbPlayer.getSilentSoundHandle(R.raw.hz8000s);
					break;
				}
				soundHandle.play(volDB, volDB);
			} catch (Exception e) {
				Log.e("Start Task", "startAudiometry");
			}
		}

	}

	/**
	 * Puts the level on the ear under test and 0 on the other. db is fixed when the worker posts
	 * the action, not read from volDB later.
	 */
	private class VolumeAction implements Runnable {

		private final int db;

		public VolumeAction(int db) {
			this.db = db;
		}

		@Override
		public void run() {
			try {
				switch (currentSide()) {
				case LEFT:
					soundHandle.setVolume(db, 0);
					break;
				case RIGHT:
					soundHandle.setVolume(0, db);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e("Start Task", "startAudiometry");
			}
		}

	}

	/**
	 * The level is stored for the current step before buttonForward moves step on, so it lands on
	 * the frequency and ear just measured. buttonForward then checks the new step, and the chart
	 * is redrawn.
	 */
	private class StopAction implements Runnable {

		@Override
		public void run() {
			try {
				soundHandle.stop();
				soundHandle = null;
				audiometryResults.setVolume(currentFrequency(), currentSide(), volDB);
				audiometryDialog.dismiss();
				buttonForward(null);
				updateView();
			} catch (Exception e) {
				Log.e("StopTask Thread", "" + e.getMessage());
			}
		}

	}

	/**
	 * The activity creates this handler on the main thread, so runnables that the worker posts run
	 * on that thread.
	 */
	Handler mHandler = new Handler();

	/**
	 * Even values mean the left ear and odd values the right ear, at frequency getFrequency(step /
	 * 2); for example, step 3 is FREQUENCY_1000 on the right.
	 */
	private int step = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running sweep ends with the screen, and its dialog is closed.
		if (volumeWorker != null) {
			volumeWorker.cancel(true);
		}
		audiometryDialog.dismiss();
		if (soundHandle != null) {
			soundHandle.stop();
			soundHandle = null;
		}
	}

	private FrequencyVolumeTable getVolumes() {
		return audiometryResults;
	}

	/**
	 * Every step below the furthest one reached has already been measured, so going back
	 * re-enables forward; at step 0, back is disabled.
	 */
	public void buttonBack(View view) {
		if (step > 0) {
			step--;
			buttonForward.setEnabled(true);
			updateView();
		}
		if (step == 0) {
			buttonBack.setEnabled(false);
		}

	}

	/**
	 * Starts a new sweep for the current step and keeps the task so the stop button can cancel it.
	 */
	public void buttonSSR(View view) {
		volumeWorker = (AudiometryTask) new AudiometryTask().execute();
	}

	/**
	 * Moving to a step with no stored level (VOLUME_ESCAPE_VALUE) disables forward until that step
	 * is measured. Called at max_steps, it shows the results instead of moving on.
	 */
	public void buttonForward(View view) {
		if (step < max_steps) {
			step++;
			buttonBack.setEnabled(true);
			if (audiometryResults.getVolume(currentFrequency(), currentSide()) == FrequencyVolumeTable.VOLUME_ESCAPE_VALUE) {
				buttonForward.setEnabled(false);
			}
			updateView();
		} else {
			showResults();
		}
	}

	private Frequencies currentFrequency() {
		return getFrequency(step / 2);
	}

	/**
	 * Reached from the dialog's stop button, which only becomes visible after a sweep has started
	 * and set volumeWorker.
	 */
	public void stopAudiometry() {
		volumeWorker.cancel(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState) {

		setContentView(R.layout.audiometry);
		webView = (WebView) findViewById(R.id.webViewFrequency);

		wait = new ProgressDialog(this);
		wait.setMessage(getString(R.string.inf_loading));
		wait.setCancelable(false);

		adapter = new LineChartWebViewAdapter(webView, getString(R.string.show_bars_audiometry_url), getString(R.string.show_bars_audiometry_data_method), wait, "scaleGraph", 300);
		adapter.dataMethodHasExtraParameters(100);
		config = new ArrayList<LineChartSeriesConfiguration>();

		createBackground(config);

		audiometryResults = new FrequencyVolumeTable();

		// The dialog is not cancelable, so during a sweep the user can close it only with the stop
		// button.
		audiometryDialog = new Dialog(this);
		audiometryDialog.setTitle(R.string.txt_audiometry_dialog_title);
		audiometryDialog.setContentView(R.layout.audiometry_dialog);

		audiometryDialog.findViewById(R.id.btn_stop).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopAudiometry();
			}
		});
		audiometryDialog.setCancelable(false);

		// Both buttons start disabled because step 0 has no result yet, so the only action is to
		// run the first measurement.
		buttonBack = findViewById(R.id.buttonBack);
		buttonBack.setEnabled(false);
		buttonForward = findViewById(R.id.buttonForward);
		buttonForward.setEnabled(false);

		updateView();

	}

	/**
	 * Grey full-height bars mark every slot except the current step's, whose entry stays the
	 * zeroed {0, 0} that new double[][] allocates. A separate orange full-height bar then marks
	 * the current frequency and ear. For step 0, data[0] stays {0, 0} and the orange bar sits at x
	 * 0.
	 */
	private void createBackground(ArrayList<LineChartSeriesConfiguration> config) {
		double[][] data = new double[amountOfBars * 2][2];
		for (int i = 0; i < amountOfBars; i++) {
			if (step != i * 2) {
				data[i * 2] = calculateBarCoordinate(Side.LEFT, getFrequency(i), 100);
			}
			if (step != i * 2 + 1) {
				data[i * 2 + 1] = calculateBarCoordinate(Side.RIGHT, getFrequency(i), 100);
			}
		}
		config.add(new LineChartSeriesConfiguration(data, "", Utility.getHTMLColorFromResource(R.color.light_grey, this), 0, null, LineChartSeriesLineOptions.Bars));
		config.add(new LineChartSeriesConfiguration(new double[][] { calculateBarCoordinate(currentSide(), currentFrequency(), 100) }, "",
				Utility.getHTMLColorFromResource(R.color.ea_orange, this), 0, null, LineChartSeriesLineOptions.Bars));
	}

	private Side currentSide() {
		return step % 2 == 0 ? Side.LEFT : Side.RIGHT;
	}

	/**
	 * Passes the table to AudiometryResult through putToBundle; this activity is not finished, so
	 * it stays behind the results.
	 */
	private void showResults() {
		Intent intent = new Intent(this, AudiometryResult.class);

		Bundle extras = new Bundle();
		getVolumes().putToBundle("BUNDLE_FREQUENCY_VOLUME_DATA_KEY", extras);
		intent.putExtras(extras);

		startActivity(intent);

	}

	/**
	 * Rebuilds the whole series list on every call: the background first, then the measured bars
	 * of each ear, and then sends the list to the chart.
	 */
	private void updateView() {
		config.clear();
		createBackground(config);
		FrequencyVolumeTable volumes = getVolumes();

		createConfigEntrieForVolumeTableAndSide(Side.LEFT, volumes);
		createConfigEntrieForVolumeTableAndSide(Side.RIGHT, volumes);

		adapter.setData(config);
	}

	/**
	 * An ear with no measured level adds no series; left bars are black and right bars dark grey.
	 */
	private void createConfigEntrieForVolumeTableAndSide(Side s, FrequencyVolumeTable volumes) {
		ArrayList<double[]> data = new ArrayList<double[]>();
		for (Frequencies f : FrequencyVolumeTable.Frequencies.values()) {
			int db = volumes.getVolume(f, s);
			if (db != FrequencyVolumeTable.VOLUME_ESCAPE_VALUE) {
				data.add(calculateBarCoordinate(s, f, db));
			}
		}
		if (data.size() > 0) {
			String color;
			if (s == Side.LEFT) {
				color = Utility.getHTMLColorFromResource(R.color.black, this);
			} else {
				color = Utility.getHTMLColorFromResource(R.color.dark_grey, this);
			}
			config.add(new LineChartSeriesConfiguration(data.toArray(new double[data.size()][2]), "", color, 0, color, LineChartSeriesLineOptions.Bars));
		}
	}

	/**
	 * Must stay the inverse of getFrequency below. This order, not the enum's, sets both the bar
	 * positions and the sequence of the test.
	 */
	private int getFrequencyOrdinal(Frequencies f) {
		switch (f) {
		case FREQUENCY_4000:
			return 0;
		case FREQUENCY_1000:
			return 1;
		case FREQUENCY_8000:
			return 2;
		case FREQUENCY_250:
			return 3;
		case FREQUENCY_125:
			return 4;
		default:
			throw new IllegalArgumentException("Invalid Frequencies.");
		}
	}

	private Frequencies getFrequency(int ordinal) {
		switch (ordinal) {
		case 0:
			return Frequencies.FREQUENCY_4000;
		case 1:
			return Frequencies.FREQUENCY_1000;
		case 2:
			return Frequencies.FREQUENCY_8000;
		case 3:
			return Frequencies.FREQUENCY_250;
		case 4:
			return Frequencies.FREQUENCY_125;
		default:
			throw new IllegalArgumentException("Invalid ordinal.");
		}
	}

	/**
	 * Left bars sit at x = 5 * ordinal and right bars at 5 * ordinal + 2.2, and heights above 100
	 * are clipped to 100. For FREQUENCY_1000 (ordinal 1), the bars are at x 5 and 7.2.
	 */
	private double[] calculateBarCoordinate(Side s, Frequencies frequency, int height) {
		int ordinal = getFrequencyOrdinal(frequency);
		if (height > 100) {
			height = 100;
		}
		if (s == Side.LEFT) {
			return new double[] { ordinal * 4 + ordinal, height };
		} else {
			return new double[] { (ordinal * 2 + 1.1 ) * 2 + ordinal, height };
		}
	}

}
