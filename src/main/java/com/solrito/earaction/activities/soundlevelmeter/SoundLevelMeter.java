/*
 * Measures sound level from the microphone and shows it as a current reading coloured by range,
 * plus average, maximum, a permitted daily exposure time and a line chart. A background
 * AudioRecordThread reads 16-bit mono PCM about every 125 ms and turns each buffer into a dBFS
 * value in relDb. It keeps the last 80 values in mLevelHistory and posts DbSetter to the main
 * thread, which feeds the visualizers and the current-level text. The triangle visualizers call
 * back onVisualizerUpdate, which updates average and maximum and refreshes their texts through one
 * delayed runnable at a time. A stored calibration offset shifts every displayed value; without it
 * a fixed 110 dB is added instead.
 */
package com.solrito.earaction.activities.soundlevelmeter;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.activities.SimpleActivity;
import com.solrito.earaction.activities.sound.SoundLevelActivity;
import com.solrito.earaction.dialog.CalibrateDialog;
import com.solrito.earaction.dialog.CalibrateDialog_;
import com.solrito.earaction.listener.OnVisualizerUpdateListener;
import com.solrito.earaction.widgets.visualizer.AbsVisualizer;
import com.solrito.earaction.widgets.visualizer.LevelMeterVisualizer;
import com.solrito.earaction.widgets.visualizer.LineChartVisualizer;
import com.solrito.earaction.widgets.visualizer.TriangleAverageLevelVisualizer;
import com.solrito.earaction.widgets.visualizer.TriangleMaxLevelVisualizer;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sound_level_meter)
public class SoundLevelMeter extends SoundLevelActivity implements View.OnClickListener, CalibrateDialog.CalibrateDialogListener, OnVisualizerUpdateListener {

    @ViewById protected LevelMeterVisualizer levelMeterVisualizer;
    @ViewById protected LineChart lineChart;
    @Bean
    protected LineChartVisualizer lineChartVisualizer;
    @ViewById protected TriangleAverageLevelVisualizer triangleAverageLevelVisualizer;
    @ViewById protected TriangleMaxLevelVisualizer triangleMaxLevelVisualizer;

    @ViewById protected TextView buttonCalibrate;
    @ViewById protected TextView resetBtn;
    @ViewById protected TextView playBtn;
    @ViewById protected Button backbtn;
    @ViewById protected TextView infoBtn;
    @ViewById protected TextView txtCurrentDb;
    @ViewById protected TextView txtAverageDb;
    @ViewById protected TextView txtMaxDb;
    @ViewById protected TextView txtDailyTime;


    /**
     * Length of the line chart in its x units; processSamples adds 0.125 per buffer, so 240 reads
     * of 125 ms fill it, about 30 seconds.
     */
    private final float MAXIMUM_LINE_DATA_STEPS = 30f;
    /**
     * enableVisualizer sets mStepWidth to DB_MAX / LEVEL_COUNT = 110 / 11 = 10, the width of the
     * colour bands in setTxtCurrentDb; DB_MAX is also the offset dbFsToApprox adds.
     */
    private static final int LEVEL_COUNT = 11;
    private static final int DB_MAX = 110;
    private static final String spc = " ";
    public final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    public static final int rate = 44100;
    /**
     * Cap on mLevelHistory, kept by trimming the oldest entries after each addFirst.
     */
    public static final int historySize = 80;
    /**
     * Target milliseconds between microphone reads; the record thread sleeps only for what remains
     * after a read, and the visualizers are given the same value.
     */
    public static final long READ_INTERVAL = 125;
    private String[] colorIdArray;

    protected String PREFERENCES_CALIBRATED_DB = "dB_prefs";
    protected String PREFERENCE_SOUND_LEVEL_METER_CALIBRATION = "soundLevelMeterCalibration";
    protected String PREFERENCE_SOUND_LEVEL_METER_CALIBRATION_INPUT = "soundLevelMeterCalibrationInput";


    /**
     * Offset added to a dBFS value to get the displayed level; null means uncalibrated, and the
     * display then uses dbFsToApprox.
     */
    private Double mCalibrationValue;
    private Double mCalibrationInputValue;
    /**
     * relDb captured when the calibration dialog opens, so the offset is computed against the
     * level the user saw, not the level when they confirm.
     */
    private float mCalibrationRelDb;
    private List<AbsVisualizer> mVisualizerList;
    List<Entry> entries = new ArrayList<>();
    private float lineDataSteps = 0f;
    /**
     * Set by the play button and read by the record thread, which appends chart entries only while
     * it is true.
     */
    private boolean feedLineChart = false;
    protected int levelMeterMode = R.id.fastMode;
    private int mMaxSteps = 0;
    private int mStepWidth = 0;
    /**
     * Latest level in dBFS, written by the record thread and read on the main thread by DbSetter
     * and the calibration dialog.
     */
    private float relDb = 0;
    private SoundLevelMeter mRecorder;
    private final LinkedList<Float> mLevelHistory = new LinkedList<Float>();
    private NumberFormat nf1 = NumberFormat.getInstance();
    private NumberFormat nf2 = NumberFormat.getInstance();
    private boolean calibrated = false;
    private AudioRecordThread audioRecordThread;
    /**
     * One Runnable reused for every post; it reads relDb when it runs, so it shows the newest
     * level rather than the one current when posted.
     */
    private DbSetter setProgressCmd = new DbSetter();
    /**
     * Created on the main thread while the activity is constructed, so posts from the record
     * thread run on the main thread.
     */
    private Handler mThreadHandler = new Handler();
    private ProgressBar barDb;
    private double mMaxDb = 0, mAverageDb = 0;
    /**
     * Lets only one delayed text refresh be pending; cleared when one is posted and set again when
     * it runs.
     */
    private boolean mMaxMinIntervalFinished = true;
    private Runnable mMaxMinRunnable;
    private int mMaxMinIntervalTime = 0; // delay before the max/average texts refresh; 5 seconds after the first refresh
    private Handler mMaxMinHandler = new Handler();

    @AfterViews
    public void afterViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        float dpi = getResources().getDisplayMetrics().density;
        Log.d("TEST", "DPI: " + dpi);

        // set font from assets
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/Earaction-Iconfont.ttf");
        Typeface materialIconFont = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");

        backbtn.setTypeface(materialIconFont);
        infoBtn.setTypeface(iconFont);


        // Level colors
        this.colorIdArray = getResources().getStringArray(R.array.levelColors);

        // Only these three visualizers receive level updates and visibility changes; the line
        // chart is fed separately through lineChartVisualizer.
        mVisualizerList = new ArrayList<>(3);

        levelMeterVisualizer.setReadInterval(READ_INTERVAL);
        levelMeterVisualizer.setNumSteps(0);
        mVisualizerList.add(levelMeterVisualizer);


        triangleAverageLevelVisualizer.setReadInterval(READ_INTERVAL);
        triangleAverageLevelVisualizer.setNumSteps(40);
        // Only the two triangle visualizers report back to onVisualizerUpdate, which is where
        // average and maximum come from.
        triangleAverageLevelVisualizer.setOnVisualizerUpdateListener(this);
        mVisualizerList.add(triangleAverageLevelVisualizer);

        triangleMaxLevelVisualizer.setReadInterval(READ_INTERVAL);
        triangleMaxLevelVisualizer.setNumSteps(40);
        triangleMaxLevelVisualizer.setOnVisualizerUpdateListener(this);
        mVisualizerList.add(triangleMaxLevelVisualizer);


        int margin = (int) (getResources().getDimension(R.dimen.levelmeter_margin) * (LevelMeterVisualizer.LEVEL_SIZE - 1));
        int levelHeightInPixels = (int) (getResources().getDimension(R.dimen.levelmeter_height) * LevelMeterVisualizer.LEVEL_SIZE);


        // restore saved preferences if a calibration value exists
        SharedPreferences sp = getSharedPreferences(PREFERENCES_CALIBRATED_DB, MODE_PRIVATE);
        // calibrated depends on the key being present, not on its value, so a stored offset of 0
        // still counts as calibrated.
        if (sp.contains(PREFERENCE_SOUND_LEVEL_METER_CALIBRATION)) {
            calibrated = true;
            // Going through the float's string form gives the decimal that was stored, e.g. 65.3f
            // becomes 65.3 rather than 65.30000305.
            mCalibrationValue = Double.parseDouble(sp.getFloat(PREFERENCE_SOUND_LEVEL_METER_CALIBRATION, 0f) + "");
        }
        // Read even when uncalibrated, falling back to 0, so the dialog has an initial value to
        // show.
        mCalibrationInputValue = Double.parseDouble(sp.getFloat(PREFERENCE_SOUND_LEVEL_METER_CALIBRATION_INPUT, 0f) + "");


        // Request android.permission.RECORD_AUDIO from user
        if (requestAppPermission(Manifest.permission.RECORD_AUDIO, PERMISSIONS_REQUEST_RECORD_AUDIO)) {
            // Recording and the visualizers start here only when requestAppPermission returns
            // true.
            startThread();
            enableVisualizer(true);
        }


    }

    /**
     * Shows a 'No calibration done' warning dialog
     */
    protected void showNoCalibrationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.levelmeter_dialog_nocalibration_title));
        builder.setMessage(getResources().getString(R.string.levelmeter_dialog_nocalibration_message));

        // A null listener means OK just closes the dialog.
        builder.setPositiveButton("OK", null);

        builder.show();
    }

    @Click(R.id.infoBtn)
    protected void infoClicked(View view){
        startActivity(SimpleActivity.getIntentForLayout(R.layout.soundlevelmeter_explanation, this));
    }

    @Click(R.id.backbtn)
    protected void onBackBtnClick(View view){
        onNavigateUp();
    }

    /**
     * On calibrate button click
     *
     * @param view the calling view
     */
    @Click(R.id.buttonCalibrate)
    protected void onCalibrateClick(View view) {
        showCalibrationDialog();

    }

    public void showCalibrationDialog() {
        CalibrateDialog dialog = new CalibrateDialog_();
        dialog.setStyle(R.style.CalibrationDialog, 0);
        dialog.setCalibrateDialogListener(this);
        // The dialog is seeded with the uncalibrated estimate of the current level, e.g. relDb -45
        // shows 65.
        dialog.setCalibrateValue(dbFsToApprox(relDb));
        mCalibrationRelDb = relDb;
        dialog.setCalibratedValue(mCalibrationInputValue);
        dialog.show(getFragmentManager(), "CalibrateDialogFragment");
    }

    /**
     * On start button click
     */
    @Click
    protected void playBtnClicked() {

        // Resuming after the chart reached its 30-unit limit clears it and restarts at 0; resuming
        // earlier keeps appending after the last point.
        if (!feedLineChart) {
            if (lineDataSteps >= MAXIMUM_LINE_DATA_STEPS) {
                lineChartVisualizer.removeLineChartValues();
                lineDataSteps = 0;
            }
            feedLineChart = true;
            playBtn.setBackground(getResources().getDrawable(R.drawable.ic_pause_black_24dp));
        } else {
            feedLineChart = false;
            playBtn.setBackground(getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
        }

    }

    @Click
    protected void resetBtnClicked() {
        // Zeroing lets the next maximum callback replace mMaxDb with any positive value, and the
        // chart restarts at x 0.
        mMaxDb = 0;
        mAverageDb = 0;
        txtAverageDb.setText(formatDb(mAverageDb));
        txtMaxDb.setText(formatDb(mMaxDb));
        lineDataSteps = 0;
        lineChartVisualizer.removeLineChartValues();
    }

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        return;
    }

    @Override
    public void onCalibrateDialogPositiveClick(Double value) {
        try {
            calibrated = true;
            // Offset is the entered level minus the captured dBFS, e.g. entering 70 when -40 was
            // captured gives 110, so a later -30 displays as 80.
            mCalibrationValue = value - mCalibrationRelDb;
            mCalibrationInputValue = value;

            SharedPreferences sp = getSharedPreferences(PREFERENCES_CALIBRATED_DB, MODE_PRIVATE);
            SharedPreferences.Editor spEditor = sp.edit();
            // Stored as floats, which afterViews reads back through their string form.
            spEditor.putFloat(PREFERENCE_SOUND_LEVEL_METER_CALIBRATION, mCalibrationValue.floatValue());
            spEditor.putFloat(PREFERENCE_SOUND_LEVEL_METER_CALIBRATION_INPUT, mCalibrationInputValue.floatValue());
            spEditor.apply();

        } catch (NumberFormatException ex) {

        }
    }

    @Override
    public void onCalibrateDialogCancelClick() {

    }

    @Override
    public void onCalibrateDialogResetClick() {
        calibrated = false;

        SharedPreferences sp = getSharedPreferences(PREFERENCES_CALIBRATED_DB, MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.remove(PREFERENCE_SOUND_LEVEL_METER_CALIBRATION);
        spEditor.remove(PREFERENCE_SOUND_LEVEL_METER_CALIBRATION_INPUT);
        spEditor.apply();

        // With both null, setTxtCurrentDb and setLineChartValues fall back to dbFsToApprox and the
        // visualizers receive a null calibration.
        mCalibrationValue = null;
        mCalibrationInputValue = null;
        calibrated = false;

    }

    /**
     * Posted by the record thread once per processed buffer; runs on the main thread so it may
     * touch views.
     */
    private class DbSetter implements Runnable {
        public void run() {

            updateVisualizerItems(relDb);
            setTxtCurrentDb(relDb);

        }
    }

    /**
     * Returns permitted minutes of exposure: 480 at an average of 85 dB, roughly halving for every
     * 3 dB above. Example: midDb 88 gives 480 × 10^8.5 / 10^8.8 ≈ 240.6, truncated to 240.
     */
    private double calculateDailyTime(double maxDb, double midDb){
        //480 * 10^8:5 : 10^0,1L(mid)
        Double dailyTime = 480 * Math.pow(10,8.5) / Math.pow(10,0.1*midDb);
        return dailyTime.intValue();
    }

    @Override
    public void onVisualizerUpdate(View view, double value, int stepLvl) {

        // Dispatches on the view id; updates from any other view leave both values unchanged.
        switch (view.getId()) {
            case R.id.triangleAverageLevelVisualizer:
                mAverageDb = Math.round(value);
                break;
            case R.id.triangleMaxLevelVisualizer:
                // Maximum only rises until resetBtnClicked zeroes it; the average is simply
                // replaced on each callback.
                if (value > mMaxDb) {
                    mMaxDb = Math.round(value);
                }
                break;
        }


        // The first refresh is posted with no delay; after it runs mMaxMinIntervalTime is 5000, so
        // later refreshes show the values held 5 seconds after posting.
        if (mMaxMinIntervalFinished) {
            mMaxMinIntervalFinished = false;

            mMaxMinRunnable = new Runnable() {
                @Override
                public void run() {
                    txtAverageDb.setText(formatDb(mAverageDb));

                    Double dailyTime = calculateDailyTime(mMaxDb,mAverageDb);
                    // Only times under 24 hours (1440 minutes) are shown; longer ones, which
                    // result from averages at or below about 80 dB, show the nomax text.
                    if(dailyTime<24*60) {
                        String dtStr = "";
                        if (dailyTime > 60) {
                            // Example: 250 minutes gives 4 hours and 10 minutes.
                            int hours = ((int) (double)dailyTime / 60);
                            double minutes = ((dailyTime % 60));
                            dtStr = formatDb(hours)+" "+getString(R.string.levelmeter_time_unit_hour)+" "+formatDb(minutes)+" "+getString(R.string.levelmeter_time_unit);
                        } else {
                            dtStr = formatDb(dailyTime) + " " + getString(R.string.levelmeter_time_unit);
                        }
                        txtDailyTime.setText(dtStr);
                    }else{
                        txtDailyTime.setText(getString(R.string.nomax) + " " + getString(R.string.levelmeter_time_unit));
                    }

                    txtMaxDb.setText(formatDb(mMaxDb));
                    mMaxMinIntervalFinished = true;
                    mMaxMinIntervalTime = 5000;
                }
            };
            mMaxMinHandler.postDelayed(mMaxMinRunnable, mMaxMinIntervalTime);
        }
    }

    /**
     * Set the given db value as the current db
     *
     * @param db the value to set as current db
     */
    public void setTxtCurrentDb(double db) {

        double currentDb;

        // A calibration offset, when present, replaces the fixed 110 dB offset.
        if (mCalibrationValue != null) {
            currentDb = relToAbsDb(db);
        } else {
            currentDb = dbFsToApprox(db);
        }

        // With mStepWidth 10 the bands are green 0 to 60, orange above 60 to 90, red above 90.
        // Values below 0 match no band and keep the previous colour; before enableVisualizer sets
        // mStepWidth it is 0, so any positive value is red.
        if ((currentDb >= 0 && currentDb <= mStepWidth * 6)) {
            txtCurrentDb.setTextColor(ResourcesCompat.getColor(getResources(), R.color.levelgreen, null));
        }

        if ((currentDb > mStepWidth * 6 && currentDb <= mStepWidth * 9)) {
            txtCurrentDb.setTextColor(ResourcesCompat.getColor(getResources(), R.color.levelorange, null));
        }

        if (currentDb > mStepWidth * 9) {
            txtCurrentDb.setTextColor(ResourcesCompat.getColor(getResources(), R.color.levelred, null));
        }

        txtCurrentDb.setText(formatDb(currentDb));

    }

    /**
     * The annotation lets the record thread call this while the drawable change runs on the UI
     * thread.
     */
    @UiThread
    public void resetPlayBtnDrawable(){
        playBtn.setBackground(getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
    }


    /**
     * Converts a dBFS reading with the same rule as setTxtCurrentDb and adds it at x position
     * value; called on the record thread.
     */
    protected void setLineChartValues(double db, float value) {

        double currentDb;

        if (mCalibrationValue != null) {
            currentDb = relToAbsDb(db);
        } else {
            currentDb = dbFsToApprox(db);
        }

        lineChartVisualizer.addEntry(value, currentDb);

    }


    private class AudioRecordThread extends Thread{
        /**
         * Full-scale power of a 16-bit sample, 32767 squared, used to bring mean power into the 0
         * to 1 range.
         */
        static final float SQUARED_MAX = (float)Short.MAX_VALUE * (float)Short.MAX_VALUE;
        @Override
        public void run() {
            AudioRecord record = null;

            try {
                // A thread interrupted during this pause, as when startThread replaces it, exits
                // before opening the microphone.
                sleep(500);
                // Twice the minimum size reported for 44100 Hz mono 16-bit; the same number sizes
                // the short array, so each read asks for that many samples.
                int bufferSize = 2 * AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

                //record data from MIC with specified samplerate, channel and resolution
                record = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        rate,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize);

                // If the recorder failed to initialise, the thread ends and finally releases it.
                if (record.getState() == AudioRecord.STATE_INITIALIZED) {


                    final short[] audioData = new short[bufferSize];
                    record.startRecording();

                    while (!interrupted()) {

                        long time = System.currentTimeMillis();

                        //read audiodata from MIC
                        int bufferReadResult = record.read(audioData, 0, bufferSize);

                        processSamples(audioData, bufferReadResult);

                        //we sleep till next read intervall
                        time = READ_INTERVAL - (System.currentTimeMillis() - time);

                        if (time > 0) {
                            sleep(time);
                        }

                    }

                    // interrupted() cleared the flag, so the loop exit takes the same
                    // InterruptedException path as an interrupt during sleep, and finally releases
                    // the recorder.
                    throw new InterruptedException();


                }
            } catch (InterruptedException ex) {

            } catch (Throwable t) {
                Log.e("SoundLevelMeter_old", "Error in Record Thread", t);
            } finally {

                if (record != null) {
                    record.release();
                }
            }
        }
        /**
         * Computes the level of one buffer in dBFS from the variance of its samples, so a constant
         * offset in the signal does not raise it.
         */
        public void processSamples(short[] buffer, int size) {

            float sum = 0;
            float sqsum = 0;
            for (int i = 0; i < size; i++) {
                sum += buffer[i];
                sqsum += buffer[i] * buffer[i];
            }

            // Skips empty reads, negative error counts and all-zero buffers, which would divide by
            // zero or take the log of 0.
            if (sum != 0 && sqsum != 0) {
                // Mean of squares minus square of mean gives the variance, the power with the mean
                // removed.
                float amplitude = (sqsum - sum * sum / size) / size;

                amplitude = amplitude / SQUARED_MAX;  // normalize so that all values are in between 0 and 1
                // Example: a full-scale sine has power 32767²/2, giving about -3 dBFS; quieter
                // input gives more negative values.
                relDb = (float) (10 * Math.log10(amplitude));

                // Each processed buffer advances the chart by 0.125, one 125 ms step. Past the
                // limit, or while paused, the else branch keeps feeding off and resets the play
                // icon on every read.
                if (lineDataSteps <= MAXIMUM_LINE_DATA_STEPS && feedLineChart) {
                    lineDataSteps += 0.125f;
                    setLineChartValues(relDb, lineDataSteps);
                }else{
                    feedLineChart = false;
                    resetPlayBtnDrawable();
                }

                // The newest level goes first; 80 entries at 125 ms hold the last 10 seconds. The
                // visualizers read the list on the main thread, under the same lock.
                synchronized (mLevelHistory) {
                    mLevelHistory.addFirst(relDb);
                    while (mLevelHistory.size() > historySize) {
                        mLevelHistory.removeLast();
                    }
                }

                mThreadHandler.post(setProgressCmd);

            }
        }
    }


    /**
     * Iterates under the history lock so the record thread cannot add or trim entries while a
     * visualizer reads them; the null check covers posts arriving before afterViews built the
     * list.
     */
    private void updateVisualizerItems(double volume) {
        if (mVisualizerList == null) return;
        synchronized (mLevelHistory) {
            for (AbsVisualizer visualizerItem : mVisualizerList) {
                visualizerItem.updateVisualizer(mCalibrationValue, volume, mLevelHistory);
            }
        }
    }

    /**
     * Shows or hides the visualizers based on the given enabled boolean
     *
     * @param enabled whether the visualizers are shown
     */
    @Override
    public void enableVisualizer(boolean enabled) {
        super.enableVisualizer(enabled);
        if (enabled) {

            // The chart is set up each time the visualizers are enabled.
            lineChartVisualizer.setupChart(lineChart);

            mMaxSteps = LEVEL_COUNT;
            mStepWidth = DB_MAX / mMaxSteps;

            // Warns on every enable while no calibration exists.
            if (!calibrated) {
                // No calibration done!
                showNoCalibrationDialog();
            }

            for (AbsVisualizer visualizer : mVisualizerList) {
                visualizer.setVisibility(View.VISIBLE);
            }

        } else {
            for (AbsVisualizer visualizer : mVisualizerList) {
                visualizer.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Maps dBFS, at most 0 for valid samples, onto an approximate scale topping at 110; e.g. -50
     * becomes 60.
     */
    private double dbFsToApprox(double db) {

        return db + DB_MAX;
    }

    /**
     * Needs a non-null mCalibrationValue; both callers check that first.
     */
    private double relToAbsDb(double db) {
        return db + mCalibrationValue;
    }

    private String formatDb(double db) {

        return formatDb(db, calibrated);
    }

    /**
     * Rounds to whole numbers in the default locale, e.g. 64.6 becomes 65.
     */
    private String formatDb(double db, boolean isCalibrated) {

        // round to whole numbers
        nf1.setMaximumFractionDigits(0);

        return nf1.format(db);
    }

    /**
     * Interrupting any live thread before starting a new one keeps a single recorder running;
     * onResume calls this even after afterViews already did.
     */
    public void startThread() {
        if(audioRecordThread != null && audioRecordThread.isAlive()) {
            audioRecordThread.interrupt();
        }
        audioRecordThread = new AudioRecordThread();
        audioRecordThread.start();

    }


    @Override
    public void onResume() {
        super.onResume();
        startThread();
        // Reopened because onPause may cancel a pending refresh, which would otherwise leave the
        // gate closed.
        mMaxMinIntervalFinished = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels a pending text refresh so it does not run while paused.
        if (mMaxMinHandler != null && mMaxMinRunnable != null) {
            mMaxMinHandler.removeCallbacks(mMaxMinRunnable);
        }

        if (audioRecordThread != null) {
            // Interrupting ends the read loop and releases the microphone; clearing the reference
            // leaves startThread nothing to interrupt on resume.
            audioRecordThread.interrupt();
            audioRecordThread = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
