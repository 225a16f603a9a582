/*
 * Shows the user's audiometry result as two graphs, one per ear, in web views. onCreate reads a
 * FrequencyVolumeTable from the intent extras. It takes one minimum and one maximum over both ears
 * and widens that range to at least 20. It shifts both sides by the shared minimum, then draws the
 * left graph; the right graph is drawn only after the left graph's progress dialog is dismissed.
 */
package com.solrito.earaction.activities.yourhearing;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.solrito.api.charts.Utility;
import com.solrito.earaction.R;
import com.solrito.earaction.activities.EaractionBaseActivity;
import com.solrito.earaction.activities.Main;
import com.solrito.earaction.activities.SimpleActivity;
import com.solrito.earaction.interpolatedFrequencyGraph.InterpolatedFrequencyGraph;
import com.solrito.earaction.model.FrequencyVolumeTable;

public class AudiometryResult extends EaractionBaseActivity {

	public static final String BUNDLE_FREQUENCY_VOLUME_DATA_KEY = "BUNDLE_FREQUENCY_VOLUME_DATA_KEY";

	private static final String logtag = "Audiometry Results";

	/**
	 * Absolute dB level where the valid area of the graph ends; drawGraph shifts it by the same
	 * minimum as the results.
	 */
	private static final int VALID_AREA_END_DB = 25;

	private FrequencyVolumeTable results;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audiometry_result);

		Intent intent = getIntent();

		// Without extras there is no table to read, so the activity closes at once.
		if (intent == null || intent.getExtras() == null) {
			this.finish();
			return;
		}

		this.results = new FrequencyVolumeTable(BUNDLE_FREQUENCY_VOLUME_DATA_KEY, intent.getExtras());

		Log.i(logtag, "RESULTS: " + results);

		Log.i(logtag, "SCALED RESULTS: " + results);

		// Both arrays are indexed by Side ordinal, so every access goes through
		// Side.LEFT.ordinal() or Side.RIGHT.ordinal().
		int maxArray[] = new int[] { results.getMax(FrequencyVolumeTable.Side.LEFT),
				results.getMax(FrequencyVolumeTable.Side.RIGHT) };
		int minArray[] = new int[] { results.getMin(FrequencyVolumeTable.Side.LEFT),
				results.getMin(FrequencyVolumeTable.Side.RIGHT) };

		// correcting max and min to be same for both sides
		int combinedMin = Math.min(minArray[FrequencyVolumeTable.Side.LEFT.ordinal()], minArray[FrequencyVolumeTable.Side.RIGHT.ordinal()]);
		minArray[FrequencyVolumeTable.Side.LEFT.ordinal()] = combinedMin;
		minArray[FrequencyVolumeTable.Side.RIGHT.ordinal()] = combinedMin;
		// Example: left min 10 and max 22, right min 15 and max 25 give a shared min of 10 and max
		// of 25, which the next step raises to 10 + 20 = 30.
		int combinedMax = Math.max(maxArray[FrequencyVolumeTable.Side.LEFT.ordinal()], maxArray[FrequencyVolumeTable.Side.RIGHT.ordinal()]);
		maxArray[FrequencyVolumeTable.Side.LEFT.ordinal()] = combinedMax;
		maxArray[FrequencyVolumeTable.Side.RIGHT.ordinal()] = combinedMax;

		// min and max should differ by at least 20
		maxArray[FrequencyVolumeTable.Side.LEFT.ordinal()] = Math.max(minArray[FrequencyVolumeTable.Side.LEFT.ordinal()] + 20,
				maxArray[FrequencyVolumeTable.Side.LEFT.ordinal()]);
		maxArray[FrequencyVolumeTable.Side.RIGHT.ordinal()] = Math.max(minArray[FrequencyVolumeTable.Side.RIGHT.ordinal()] + 20,
				maxArray[FrequencyVolumeTable.Side.RIGHT.ordinal()]);

		Log.i(logtag, "MIN: {" + minArray[FrequencyVolumeTable.Side.LEFT.ordinal()] + " : " + minArray[FrequencyVolumeTable.Side.RIGHT.ordinal()]
				+ "}");
		Log.i(logtag, "MAX: {" + maxArray[FrequencyVolumeTable.Side.LEFT.ordinal()] + " : " + maxArray[FrequencyVolumeTable.Side.RIGHT.ordinal()]
				+ "}");

		// make Results relative
		results.substract(FrequencyVolumeTable.Side.LEFT, combinedMin);
		results.substract(FrequencyVolumeTable.Side.RIGHT, combinedMin);

		Log.i(logtag, "RELATIVE RESULTS: " + results);

		// The right graph is started from the dismiss listener of the left graph's progress
		// dialog, so it is drawn only after that dialog closes.
		drawGraph(FrequencyVolumeTable.Side.LEFT, minArray, maxArray, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				drawGraph(FrequencyVolumeTable.Side.RIGHT, minArray, maxArray, null);
			}
		});

	}

	/**
	 * Picks the colour and web view for one side and creates a progress dialog that carries the
	 * optional dismiss listener. It then hands the side's shifted data and valid-area end to an
	 * InterpolatedFrequencyGraph and updates the view.
	 */
	private void drawGraph(FrequencyVolumeTable.Side side, int[] minArray, int[] maxArray, DialogInterface.OnDismissListener listener) {

		String valid_area_color = null;
		int id = 0;
		switch (side) {
		case LEFT:
			valid_area_color = Utility.getHTMLColorFromResource(R.color.dark_grey, this);
			id = R.id.webViewResultL;
			break;
		case RIGHT:
			valid_area_color = Utility.getHTMLColorFromResource(R.color.black, this);
			id = R.id.webViewResultR;
			break;
		}

		ProgressDialog wait = new ProgressDialog(this);
		// Only the left call passes a listener; the right call passes null, which ends the chain.
		if (listener != null) {
			wait.setOnDismissListener(listener);
		}
		wait.setMessage(getString(R.string.inf_loading));

		// The end of the valid area moves with the results, which were made relative to the minimum.
		int relativeEndDB = VALID_AREA_END_DB - minArray[side.ordinal()];
		Log.i(logtag, "RELATIVE END (" + side + "): " + relativeEndDB);

		InterpolatedFrequencyGraph ifg = new InterpolatedFrequencyGraph((WebView) findViewById(id), wait, R.string.show_bars_audiometry_result_url,
				R.string.show_bars_audiometry_result_data_method, this, maxArray[side.ordinal()]);

		// Example: with a shared minimum of 10, relativeEndDB is 25 - 10 = 15, passed both here
		// and to addPlotDataForSide.
		ifg.setExtraParametersOfDataMethod(relativeEndDB);

		ifg.addPlotDataForSide(results, side, valid_area_color, Utility.getHTMLColorFromResource(R.color.ea_red, this), relativeEndDB,
				Utility.getHTMLColorFromResource(R.color.ea_green, this), true);

		ifg.updateView();
	}

	public void explainTask(View v) {
		Intent intent = SimpleActivity.getIntentForLayout(R.layout.audiometry_result__explanation, this);

		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Main is started before the default back handling finishes this activity, so leaving the
		// result always returns to the main screen.
		Intent i = new Intent(this, Main.class);
		startActivity(i);
		super.onBackPressed();
	}
}
