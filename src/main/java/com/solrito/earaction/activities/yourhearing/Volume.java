/*
 * Lets the user match the loudness of a tone at one of five frequencies against a 1000 Hz
 * reference tone, and records the chosen level for each frequency. The reference tone plays
 * through soundRight at volumeRight, and the selected tone plays through soundLeft at volumeLeft.
 * Per-frequency levels are kept in storedVolumes and, for charting, in measuredPoints. A tap on a
 * chart point in the WebView produces a URL that setFrequency consumes, while increaseDB and
 * decreaseDB go through setDB. Both paths end in updateView, which rebuilds the plot series; setDB
 * and showPhon then call graph.updateView to redraw.
 */
package com.solrito.earaction.activities.yourhearing;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solrito.api.charts.Utility;
import com.solrito.api.charts.abstractChart.WebViewClientExtension;
import com.solrito.api.charts.linechart.LineChartSeriesConfiguration;
import com.solrito.api.charts.linechart.LineChartSeriesLineOptions;
import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.R;
import com.solrito.earaction.activities.EaractionBaseActivity;
import com.solrito.earaction.activities.SimpleActivity;
import com.solrito.earaction.interpolatedFrequencyGraph.InterpolatedFrequencyGraph;
import com.solrito.earaction.model.FrequencyVolumeTable;

import java.util.ArrayList;
import java.util.Formatter;

public class Volume extends EaractionBaseActivity implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * matches() requires the whole URL to fit, so only URLs whose last segment has 3 or 4 digits
     * (e.g. ending in /4000) are accepted; that segment is parsed as the frequency.
     */
    public static final String EXPECTED_URL_REGEX = "solrito://earaction/volume/\\d{3,4}+";
    private static final int REFERENCE_FREQUENCY = 1000;
    private static final int REFERENCE_VOLUME = 40; // dB SPL (together with 1000Hz)

    /**
     * Chart x positions for the five phon points: ordinal*2+0.5 gives 0.5, 2.5, 4.5, 6.5 and 8.5,
     * the same positions getReferenceLine and getCurvePoints use, so all series line up.
     */
    private static final double[] PHON_CURVE_X = {
            calculateXValueForFrequency(0), // 125Hz
            calculateXValueForFrequency(1), // 250Hz
            calculateXValueForFrequency(2), // 1000Hz
            calculateXValueForFrequency(3), // 4000Hz
            calculateXValueForFrequency(4) // 8000Hz
    };

    public static final double[] PHON_CURVE_Y_0 = { 38.0, 19.0, 0, -10.0, 8.0 };
    public static final double[] PHON_CURVE_Y_10 = { 43.0, 25.0, 10.0, 4.0, 15.0 };
    public static final double[] PHON_CURVE_Y_20 = { 30.0, 23.0, 20.0, 12.0, 30.0 };
    public static final double[] PHON_CURVE_Y_30 = { 58.0, 45.0, 30.0, 26.0, 40.0 };
    public static final double[] PHON_CURVE_Y_40 = { 47.0, 40.0, 40.0, 34.0, 50.0 };
    public static final double[] PHON_CURVE_Y_50 = { 67.0, 60.0, 50.0, 49.0, 61.0 };
    public static final double[] PHON_CURVE_Y_60 = { 65.0, 57.0, 60.0, 54.0, 68.0 };
    public static final double[] PHON_CURVE_Y_70 = { 79.0, 74.0, 70.0, 66.0, 81.0 };
    public static final double[] PHON_CURVE_Y_80 = { 80.0, 76.0, 80.0, 70.0, 86.0 };
    public static final double[] PHON_CURVE_Y_90 = { 92.0, 90.0, 92.0, 85.0, 97.0 };
    public static final double[] PHON_CURVE_Y_100 = { 101.0, 98.0, 100.0, 90.0, 106.0 };
    public static final double[] PHON_CURVE_Y_110 = { 110.0, 114.0, 111.0, 102.0, 110.0 };

    /**
     * Index i holds the PHON_CURVE_Y_ array whose suffix is 10*i, e.g. index 4 is PHON_CURVE_Y_40;
     * updateView picks its Y arrays directly rather than through this table.
     */
    public static final double[][] PHONE_CURVES = {
            PHON_CURVE_Y_0, PHON_CURVE_Y_10, PHON_CURVE_Y_20, PHON_CURVE_Y_30, PHON_CURVE_Y_40, PHON_CURVE_Y_50, PHON_CURVE_Y_60,
            PHON_CURVE_Y_70, PHON_CURVE_Y_80, PHON_CURVE_Y_90, PHON_CURVE_Y_100, PHON_CURVE_Y_110 };

    /**
     * Every measured level is written to and plotted from this one side of the table.
     */
    private static final FrequencyVolumeTable.Side SIDE = FrequencyVolumeTable.Side.LEFT;

    private InterpolatedFrequencyGraph graph;
    TextView frequencyText;
    TextView volumeText;
    private AbsoluteDbPlayer.SoundHandle soundRight;
    private FrequencyVolumeTable measuredPoints;

    /**
     * Matches storedVolumes at frequencyLeft after each setFrequency or setDB call.
     */
    private int volumeLeft;
    /**
     * Reference level; only assigned when setDB runs while the 1000 Hz tone is selected.
     */
    private int volumeRight;
    private int frequencyLeft;
    /**
     * One level per Frequencies value, indexed by ordinal; getCurvePoints plots entry i at x =
     * calculateXValueForFrequency(i), so the enum order defines the chart order.
     */
    private final int[] storedVolumes = new int[FrequencyVolumeTable.Frequencies.values().length];
    private AbsoluteDbPlayer.SoundHandle soundLeft;
    private PlayState playState;
    private Button play;
    private CheckBox showPhon;
    /**
     * Set by onDismiss when the loading dialog closes.
     */
    private boolean isChartLoaded = false;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backbtn) {
            onNavigateUp();
        }
    }

    private static double calculateXValueForFrequency(int frequencyOrdinal) {
        return frequencyOrdinal * 2 + 0.5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volume);
        // Allows remote inspection of the chart WebView on API 19 and above, where this call
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }


        Button backbtn = (Button) findViewById(R.id.backbtn);
        backbtn.setOnClickListener(this);
        Typeface icon_font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
        backbtn.setTypeface(icon_font);

        ProgressDialog wait = new ProgressDialog(this);
        wait.setMessage(getString(R.string.inf_loading));
        wait.setOnDismissListener(this);
        wait.setCancelable(false);

        // INIT keeps resumePlayback from starting any sound during the setup calls below.
        playState = PlayState.INIT;

        play = (Button) findViewById(R.id.button_speaker);
        frequencyText = (TextView) findViewById(R.id.frequency_text);
        volumeText = (TextView) findViewById(R.id.volume_text);
        // The reference is the 1000 Hz tone; this is its only assignment apart from the release in
        // onDestroy.
        soundRight = AbsoluteDbPlayer.getSoundHandle(R.raw.hz1000);
        // Must equal the reference frequency before setDB below, so that call takes the reference
        // branch and builds measuredPoints and the reference line.
        frequencyLeft = REFERENCE_FREQUENCY;
        showPhon = (CheckBox) findViewById(R.id.show_phon);


        graph = new InterpolatedFrequencyGraph((android.webkit.WebView) this.findViewById(R.id.webViewVolume), wait, R.string.volume_url, R.string.volume_data_method, this);
        graph.setWebViewClientExtension(new WebViewClientExtension() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // Only matching URLs change the frequency; true is returned for every URL, matched
                // or not.
                if (url.matches(EXPECTED_URL_REGEX)) {
                    String[] urlParams = url.split("/");
                    setFrequency(Integer.parseInt(urlParams[urlParams.length - 1]));
                }
                return true;
            }
        });

        // setDB must run before setFrequency: updateView, reached from setFrequency, plots
        // measuredPoints and keeps custom config entry 0 as the reference line, and both are
        // created only in setDB's reference branch.
        setDB(REFERENCE_VOLUME);
        graph.updateView();
        // Creates soundLeft, which was still null when setDB ran; its level is passed once
        // playback starts in forceResumePlayback.
        setFrequency(REFERENCE_FREQUENCY);
    }

    private void addPhonCurve(double[] pointsY) {
        // Every phon curve shares the same x positions and grey color; only the y values differ.
        graph.addInterpolatedCurve(PHON_CURVE_X, pointsY, Utility.getHTMLColorFromResource(R.color.light_grey,this), 0, null);
    }

    /**
     * Rebuilds all series from current state without redrawing; callers follow with
     * graph.updateView where the chart must refresh.
     */
    private void updateView() {
        frequencyText.setText(new Formatter().format(getString(R.string.txt_frequency), frequencyLeft).toString());
        volumeText.setText(new Formatter().format(getString(R.string.txt_volume), volumeLeft, volumeRight).toString());

        graph.clearPlotData();
        graph.addPlotDataForSide(measuredPoints, SIDE, null, Utility.getHTMLColorFromResource(R.color.ea_green, this), 0, null, false);

        if (showPhon.isChecked()) {
            addPhonCurve(PHON_CURVE_Y_20);
            addPhonCurve(PHON_CURVE_Y_40);
            addPhonCurve(PHON_CURVE_Y_60);
            addPhonCurve(PHON_CURVE_Y_80);
            addPhonCurve(PHON_CURVE_Y_100);
        }

        // Entry 0 is the reference line added by setDB; later entries are dropped and one fresh
        // points series is appended, so repeated calls do not stack old points.
        ArrayList<LineChartSeriesConfiguration> customConfigs = graph.getCustomConfig();
        while (customConfigs.size() > 1) {
            customConfigs.remove(1); // keep refernce line!
        }
        customConfigs.add(getCurvePoints());
    }

    /**
     * frequency has to map to a Frequencies value through getFrequencies, because that ordinal
     * indexes storedVolumes.
     */
    private void setFrequency(int frequency) {
        this.frequencyLeft = frequency;
        this.volumeLeft = storedVolumes[FrequencyVolumeTable.Frequencies.getFrequencies(frequency).ordinal()];

        // The old handle is paused and stopped before the swap; playState is left unchanged, so
        // resumePlayback restarts the new tone if sound was playing.
        forcePausePlayback();
        if (soundLeft != null) {
            soundLeft.stop();
            soundLeft = null;
        }
        switch (frequency) {
            case 125:
                soundLeft = AbsoluteDbPlayer.getSoundHandle(R.raw.hz125);
                break;
            case 250:
                soundLeft = AbsoluteDbPlayer.getSoundHandle(R.raw.hz250);
                break;
            case 1000:
                soundLeft = AbsoluteDbPlayer.getSoundHandle(R.raw.hz1000);
                break;
            case 4000:
                soundLeft = AbsoluteDbPlayer.getSoundHandle(R.raw.hz4000);
                break;
            case 8000:
                soundLeft = AbsoluteDbPlayer.getSoundHandle(R.raw.hz8000);
                break;
            // Any other frequency leaves no selected tone; the null checks elsewhere then skip it.
            default:
                soundLeft = null;
                break;
        }
        resumePlayback();

        updateView();
    }

    /**
     * Resets every frequency, in both the table and storedVolumes, to the current reference level
     * and discards earlier per-frequency choices; e.g. a reference of 43 makes all five entries
     * 43.
     */
    private FrequencyVolumeTable createNewFrequencyVolumeTable() {
        FrequencyVolumeTable table = new FrequencyVolumeTable();
        for (FrequencyVolumeTable.Frequencies f : FrequencyVolumeTable.Frequencies.values()) {
            table.setVolume(f, SIDE, volumeRight);
        }
        for (int i = 0; i < storedVolumes.length; i++) {
            storedVolumes[i] = volumeRight;
        }
        return table;
    }

    private void setDB(int newDB) {
        // Clamps to 0..100: from 99, increaseDB asks for 102 and gets 100; from 1, decreaseDB asks
        // for -2 and gets 0.
        int newVolume = Math.max(Math.min(newDB, 100), 0);
        this.volumeLeft = newVolume;
        this.storedVolumes[FrequencyVolumeTable.Frequencies.getFrequencies(frequencyLeft).ordinal()] = volumeLeft;
        // A level change at 1000 Hz moves the reference: the chart config is reset to a new
        // reference line, and all stored levels restart at that level.
        if (frequencyLeft == REFERENCE_FREQUENCY) {
            this.volumeRight = newVolume;

            // clear old curve and reference line
            ArrayList<LineChartSeriesConfiguration> config = graph.getCustomConfig();
            config.clear();
            config.add(getReferenceLine());

            measuredPoints = createNewFrequencyVolumeTable();
            if (soundRight != null) {
                soundRight.setVolume(0, volumeRight);
            }
        } else {
            this.measuredPoints.setVolume(FrequencyVolumeTable.Frequencies.getFrequencies(frequencyLeft), SIDE, volumeLeft);
        }
        // soundLeft gets the level in the first argument and 0 in the second, and soundRight the
        // reverse, as in forceResumePlayback.
        if (soundLeft != null) {
            soundLeft.setVolume(volumeLeft, 0);
        }
        updateView();
        graph.updateView();
    }

    /**
     * Flat line at volumeRight across all five x positions; updateView keeps it as custom config
     * entry 0.
     */
    private LineChartSeriesConfiguration getReferenceLine() {
        double[][] data = new double[FrequencyVolumeTable.Frequencies.values().length][2];
        for (int i = 0; i < data.length; i++) {
            data[i][0] = calculateXValueForFrequency(i);
            data[i][1] = volumeRight;
        }

        return new LineChartSeriesConfiguration(data, "", Utility.getHTMLColorFromResource(R.color.ea_red, this), 0, null, LineChartSeriesLineOptions.Lines, LineChartSeriesLineOptions.Points);
    }

    /**
     * Points only, with no line, at each stored level; rebuilt on each updateView.
     */
    private LineChartSeriesConfiguration getCurvePoints() {
        double[][] data = new double[FrequencyVolumeTable.Frequencies.values().length][2];
        for (int i = 0; i < data.length; i++) {
            data[i][0] = calculateXValueForFrequency(i);
            data[i][1] = storedVolumes[i];
        }

        return new LineChartSeriesConfiguration(data, "", Utility.getHTMLColorFromResource(R.color.ea_green, this), 0, null, LineChartSeriesLineOptions.Points);
    }

    public void increaseDB(View view) {
        // Steps of 3 dB, e.g. 40 becomes 43; setDB then clamps and stores the result.
        setDB(volumeLeft + 3);
    }

    public void decreaseDB(View view) {
        setDB(volumeLeft - 3);
    }

    /**
     * Toggles between PLAY and STOP, and INIT behaves like STOP, so the first press starts both
     * tones. The view argument is never read, which lets resumePlayback pass null.
     */
    public void playExampleSound(View view) {
        switch (playState) {
            case PLAY:
                playState = PlayState.STOP;
                play.setBackgroundResource(R.drawable.button_speaker_small);
                forcePausePlayback();
                break;
            case INIT:
            case STOP:
                playState = PlayState.PLAY;
                Drawable img = ContextCompat.getDrawable(this, R.drawable.button_speaker_small_disabled);
                img.setColorFilter(ContextCompat.getColor(this, R.color.ea_green), PorterDuff.Mode.SRC_IN);
                play.setBackground(img);
                forceResumePlayback();
                break;
        }
    }

    public void showPhon(View view) {
        if (showPhon.isChecked()) {
            showPhon.setText(R.string.txt_hide_phon);
        } else {
            showPhon.setText(R.string.txt_show_phon);
        }
        updateView();
        graph.updateView();
    }

    /**
     * Restarts sound only if it was playing: setting STOP makes playExampleSound flip back to PLAY
     * and call forceResumePlayback with the current levels.
     */
    private void resumePlayback() {
        if (playState == PlayState.PLAY) {
            playState = PlayState.STOP; // needed because of its "switch semantic"
            playExampleSound(null);
        }
    }

    /**
     * Pauses both tones without touching playState, so setFrequency or onResume can restart them
     * through resumePlayback.
     */
    private void forcePausePlayback() {
        if (soundLeft != null) {
            soundLeft.pause();
        }
        if (soundRight != null) {
            soundRight.pause();
        }
    }

    /**
     * Starts both tones at their current levels, each on one channel argument.
     */
    private void forceResumePlayback() {
        if (soundLeft != null) {
            soundLeft.play(volumeLeft, 0);
        }
        if (soundRight != null) {
            soundRight.play(0, volumeRight);
        }
    }

    public void explainTask(View view) {
        this.startActivity(SimpleActivity.getIntentForLayout(R.layout.volume_task, this));
    }

    public void explainPhon(View view) {
        this.startActivity(SimpleActivity.getIntentForLayout(R.layout.volume_explanation, this));
    }

    @Override
    protected void onPause() {
        // Pauses before the base call so no tone keeps playing while the activity is in the
        // background.
        forcePausePlayback();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
        // Until the loading dialog has been dismissed, each resume asks the chart to draw again.
        if (!isChartLoaded) {
            graph.updateView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and drops both handles; the null checks allow either one to be missing.
        if (soundLeft != null) {
            soundLeft.stop();
            soundLeft = null;
        }
        if (soundRight != null) {
            soundRight.stop();
            soundRight = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isChartLoaded = true;
    }

    /**
     * INIT is the state before the first press and is handled like STOP.
     */
    private enum PlayState {
        INIT, PLAY, STOP
    }
}
