/*
 * Measures sound level from the microphone. onResume starts a thread that reads 16-bit mono PCM at
 * 44100 Hz about every 125 ms. Each buffer becomes a dBFS level in relDb and in a newest-first
 * history, and a DbSetter is posted to the UI thread. DbSetter takes the latest level or an energy
 * average, depending on the selected radio mode, converts it to an approximate or calibrated dB
 * value, and updates the bar, its colour and the text. Calibration keeps an offset in shared
 * preferences. onPause interrupts the thread.
 */
package com.solrito.earaction.activities.sound;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.activities.EaractionBaseActivity;
import com.solrito.earaction.activities.SimpleActivity;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedList;

public class SoundLevelMeter_old extends EaractionBaseActivity {
    /**
     * 80 entries of 125 ms cover 10 s. The one-second and five-second modes use a tenth (8
     * entries) and a half (40 entries) of it.
     */
    public static final int historySize = 80;
    private Drawable greenProgressBar;
    private Drawable yellowProgressBar;
    private Drawable redProgressBar;

    public static final int rate = 44100;

    /**
     * 1000*1/8 = 125 ms, so eight reads per second.
     */
    public static final long READ_INTERVAL = 1000*1/8; // how often audio samples are read in ms
    private static final String spc = " ";

    /**
     * Latest level in dBFS. 0 means full scale and quieter input is negative. The recording thread
     * writes it and the UI thread reads it.
     */
    private float relDb;
    private TextView txtDb;
    private DbSetter setProgressCmd = new DbSetter();
    private AudioRecordThread audioRecordThread;

    private ProgressBar barDb;
    /**
     * Index of the bar drawable in use (0 to 2). It starts at 4, which matches none, so the first
     * setProgressDrawable call always installs a drawable.
     */
    private int lastProgress = 4;

    private class DbSetter implements Runnable {
        @Override
        public void run() {

            double dB;
            // mode holds the id of the checked radio button. An unknown id falls back to the
            // latest level.
            switch (mode) {
                case R.id.radio_fast:
                    dB = relDb;break;
                case R.id.radio_onesek:
                    dB = calculateAverage(historySize/10);break;
                case R.id.radio_fivesek:
                    dB = calculateAverage(historySize/2);break;
                default:
                    dB = relDb;
            }
            // "over" is judged on the raw dBFS value before conversion.
            boolean over = dB > -3;
            // Uncalibrated, DB_MAX is added, so -40 dBFS shows as about 70. Calibrated, the stored
            // offset is added instead.
            if (calibrated) {
                dB = relToAbsDb(dB);
            } else {
                dB = dbFsToApprox(dB);
            }

            // Clamped to 0 to 140 to match setMax in onCreate. The cast truncates, so 72.9 becomes
            // 72.
            barDb.setProgress(Math.min(140, Math.max(0, (int) dB)));
            // Below 80 is green, 80 up to and including 85 is yellow, and above 85 is red. For
            // example, 85.0 is yellow and 85.1 is red.
            if (dB < 80) {
                setProgressDrawable(0);
            } else if (dB <= 85) {
                setProgressDrawable(1);
            } else {
                setProgressDrawable(2);
            }

            // Input above -3 dBFS is near clipping, so the word is shown instead of a number.
            if (over) {
                txtDb.setText("over");
            } else {
                txtDb.setText(formatDb(dB));
            }
        }
    }

    /**
     * averages the energy of the latest numSteps measurements, each READ_INTERVAL ms wide
     * @return the average level in dB, the latest level if there are not enough measurements yet
     */
    private synchronized double calculateAverage(int numSteps) {
        // Until enough entries exist, the latest level is returned. For example, the five-second
        // mode needs 40 entries, which takes its first 5 s.
        if (numSteps > levelHistory.size()) {
            return relDb;
        } else {
            double sum = 0.0;
            Iterator<Float> iterator = levelHistory.iterator();

            for (int i = 0; i < numSteps; i++) {
                // Each dB value is turned back into energy, 10^(dB/10), so levels are averaged as
                // power, not as dB. The iterator starts at the newest entry, so the most recent
                // numSteps are used.
                sum += Math.pow(10.0, iterator.next() / 10.0 ) * READ_INTERVAL;
            }

            // The interval weighting cancels here, leaving the plain mean energy. For example, -20
            // and -30 dB give (0.01 + 0.001) / 2 = 0.0055, which is about -22.6 dB.
            sum = 1.0/ (READ_INTERVAL * numSteps) * sum; // divide by number of samples and time length of a sample to get an average
            sum = 10 * Math.log10(sum);

            return sum;
        }
    }

    /**
     * sets the Progress drawable of the progressbar corresponding to its value
     * @param value 0 green, 1 yellow, 2 red
     */
    private void setProgressDrawable(int value) {
        // The drawable is swapped only when the colour band changes.
        if (lastProgress != value) {
            Drawable d = null;
            switch (value) {
                case 0: d = greenProgressBar;break;
                case 1: d = yellowProgressBar;break;
                case 2: d = redProgressBar; break;
                default: d = greenProgressBar; break;
            }

            // The old drawable's bounds are copied onto the new one so it keeps the bar's size
            // straight away.
            Rect bounds = barDb.getProgressDrawable().getBounds();
            barDb.setProgressDrawable(d);
            barDb.getProgressDrawable().setBounds(bounds);

            lastProgress = value;
        }
    }

    /**
     * constant to convert the dbFs to dB SPL
     */
    private static final int DB_MAX = 110;

    /**
     * saves the lastest measurements
     */
    private final LinkedList<Float> levelHistory = new LinkedList<Float>();

    /**
     * nf1 always shows one decimal and nf2 up to two, both in the device locale.
     */
    private NumberFormat nf1 = NumberFormat.getInstance();
    private NumberFormat nf2 = NumberFormat.getInstance();

    private float calibration;
    private float calibrationRelDb;
    private Dialog noCalibrationDialog;
    private Dialog calibrationDialog;
    private int mode = R.id.radio_fast;
    private boolean calibrated = false;

    /**
     * formats the Values
     */
    private String formatDb(double relDb) {
        // Uses the current calibration state, which decides whether the approximate prefix is
        // shown.
        return formatDb(relDb, calibrated);
    }

    private String formatDb(double relDb, boolean calibrated) {
        if (calibrated) {
            return nf1.format(relDb) + spc + getString(R.string.txt_soundlevelmeter_db);
        } else {
            return getString(R.string.txt_soundlevelmeter_approx) + spc + nf1.format(relDb) + spc + getString(R.string.txt_soundlevelmeter_db);
        }
    }

    /**
     * calibration is the entered absolute level minus the dBFS captured at that time, so adding it
     * maps dBFS to calibrated dB.
     */
    private double relToAbsDb(double relDb) {
        return calibration + relDb;
    }

    private double dbFsToApprox(double dbFs) {
        return DB_MAX + dbFs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sound_soundlevelmeter_old);

        // Load Progress Drawables
        greenProgressBar = getResources().getDrawable(R.drawable.progress_bar_green);
        yellowProgressBar = getResources().getDrawable(R.drawable.progress_bar_yellow);
        redProgressBar = getResources().getDrawable(R.drawable.progress_bar_red);

        txtDb = (TextView) findViewById(R.id.txt_db);

        barDb = (ProgressBar) findViewById(R.id.bar_db);

        barDb.setMax(140);
        
        // The stored offset is read once per creation. The key's presence alone marks the meter as
        // calibrated.
        SharedPreferences sp = getSharedPreferences("com.xinfo.earaction.PREFERENCES", MODE_PRIVATE);
        if (sp.contains("SoundLevelMeter_old.calibration")) {
            calibrated = true;
            calibration = sp.getFloat("SoundLevelMeter_old.calibration", 0.0f);
        }
        // Uncalibrated, an explanatory dialog appears every time the activity is created.
        if (!calibrated) {
            noCalibrationDialog = new Dialog(this);
            noCalibrationDialog.setTitle(R.string.txt_soundlevelmeter_no_calibration_title);
            noCalibrationDialog.setContentView(R.layout.sound_no_calibration_dialog);
            noCalibrationDialog.setCancelable(true);
            noCalibrationDialog.show();
        }
        calibrationDialog = new Dialog(this);
        calibrationDialog.setTitle(R.string.txt_soundlevelmeter_calibrate);
        calibrationDialog.setContentView(R.layout.sound_calibration_dialog);
        calibrationDialog.setCancelable(true);
        calibrationDialog.findViewById(R.id.btn_doCalibrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDoCalibrate(v);
            }
        });
        calibrationDialog.findViewById(R.id.btn_cancelCalibrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCancelCalibrate(v);
            }
        });
        calibrationDialog.findViewById(R.id.btn_deleteCalibrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDeleteCalibrate(v);
            }
        });
        RadioGroup radMode = (RadioGroup) findViewById(R.id.rad_mode);
        radMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The new id takes effect on the next DbSetter run.
                SoundLevelMeter_old.this.mode = checkedId;
            }
        });

        nf1.setMaximumFractionDigits(1);
        nf1.setMinimumFractionDigits(1);
        nf2.setMaximumFractionDigits(2);
    }

    public void onClickCalibrate(View ignored) {
        // The level is frozen when the dialog opens, so the offset refers to what the dialog
        // shows, not to the level when the user confirms.
        calibrationRelDb = relDb;
        ((TextView) calibrationDialog.findViewById(R.id.txt_relDb)).setText(formatDb(dbFsToApprox(relDb), false));
        EditText txtAbsDb = (EditText) calibrationDialog.findViewById(R.id.txt_absDb);
        if (calibrated) {
            // Pre-filled with the current calibrated value to two decimals, or with the
            // approximate value to one decimal.
            txtAbsDb.setText(nf2.format(relToAbsDb(relDb)));
        } else {
            txtAbsDb.setText(nf1.format(dbFsToApprox(relDb)));
        }
        calibrationDialog.show();
    }

    public void onClickDoCalibrate(View ignored) {
        EditText txtAbsDb = (EditText) calibrationDialog.findViewById(R.id.txt_absDb);
        try {
            // Commas become dots so a comma decimal parses. For example, 70 entered against a
            // captured -40 dBFS gives an offset of 110. Unparsable input sets an error, keeps the
            // dialog open and leaves the calibration unchanged.
            float absDb = Float.parseFloat(txtAbsDb.getText().toString().replace(',', '.'));
            calibrated = true;
            calibration = absDb - calibrationRelDb;
            SharedPreferences.Editor spEditor = getSharedPreferences("com.xinfo.earaction.PREFERENCES", MODE_PRIVATE).edit();
            spEditor.putFloat("SoundLevelMeter_old.calibration", calibration);
            spEditor.commit();
        } catch (NumberFormatException nfex) {
            txtAbsDb.setError(getString(R.string.txt_soundlevelmeter_calibrate_error));
            return;
        }
        txtAbsDb.setError(null);
        calibrationDialog.dismiss();
    }

    public void onClickCancelCalibrate(View ignored) {
        calibrationDialog.cancel();
    }

    public void onClickDeleteCalibrate(View ignored) {
        // The in-memory offset remains but is ignored while calibrated is false.
        calibrated = false;
        SharedPreferences.Editor spEditor = getSharedPreferences("com.xinfo.earaction.PREFERENCES", MODE_PRIVATE).edit();
        spEditor.remove("SoundLevelMeter_old.calibration");
        spEditor.commit();
        calibrationDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This placeholder shows until the first posted update replaces it.
        txtDb.setText(getString(R.string.txt_soundlevelmeter_initializing));

        // A new recording thread is started on every resume. onPause interrupts it and drops the
        // reference.
        audioRecordThread = new AudioRecordThread();
        audioRecordThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (audioRecordThread != null) {
            // The loop ends when a sleep inside it sees the interrupt. The recorder is then
            // released in the thread's finally block.
            audioRecordThread.interrupt();
            audioRecordThread = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (noCalibrationDialog != null) {
            noCalibrationDialog.dismiss();
        }
        // calibrationDialog is always built in onCreate. The no-calibration dialog exists only
        // when the meter was uncalibrated, hence the null check there.
        calibrationDialog.dismiss();
    }

    private class AudioRecordThread extends Thread {
        // full scale 16 bit amplitude squared, 32767^2
        static final float SQUARED_MAX = 32767 * 32767;

        public AudioRecordThread() {

        }

        @Override
        public void run() {

            AudioRecord audioRecord = null;
            try {
                // An interrupt during this first delay lands in the Throwable catch below and is
                // only logged.
                Thread.sleep(500);
                int bufferSize = AudioRecord.getMinBufferSize(rate,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);

                // Initialize Audio Recorder
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        rate,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize);


                // check if Audio recorder is initialized properly, print
                // error if the audiorecord is not initialized
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {

                    short[] buffer = new short[bufferSize];
                    audioRecord.startRecording();
                    try {

                        while (true) {
                            // The time spent reading and processing is subtracted from 125 ms, so
                            // a read that takes longer than that is followed straight away by the
                            // next one.
                            long tStart = System.currentTimeMillis();
                            int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
                            processSamples(buffer, bufferReadResult);
                            long tDelta = (System.currentTimeMillis() - tStart);
                            long sleeptime = READ_INTERVAL - tDelta; // wait for the rest of the 125ms interval
                            if (sleeptime > 0) {
                                Thread.sleep(sleeptime);
                            }
                        }
                    } catch (InterruptedException ie) {
                        // thread interrupted, stop recording
                    }
                } else {
                    // View text must change on the UI thread, so the failure text is posted
                    // through the view.
                    txtDb.post(new Runnable() {
                        @Override
                        public void run() {
                            SoundLevelMeter_old.this.txtDb.setText("Fehler");
                        }
                    });
                }
            } catch (Throwable x) {
                Log.e("SoundLevelMeter_old", "Error in Record Thread", x);
            } finally {
                // The recorder is released whether the loop ended by interrupt or by an exception.
                if (audioRecord != null) {
                    audioRecord.release();
                }
            }
        }

        /**
         * updates the relative dB value from the buffer
         *
         * @param data recorded samples
         * @param len number of valid samples in data
         */
        public void processSamples(short[] data, int len) {
            float sum = 0;
            float averageSquared;


            float squaredAverage = 0;
            float squared;

            for (int i = 0; i < len; i++) {

                // The sum and the sum of squares are accumulated in one pass for the variance
                // below.
                sum += data[i];
                squared = data[i] * data[i];
                squaredAverage += squared;
            }

            // A buffer whose samples or squares sum to zero is skipped: no level, no history
            // entry, no update. This includes a read that returned zero or a negative count,
            // because the loop then never runs.
            if (!(sum == 0 || squaredAverage == 0)) {
                // The variance Σx²/n − (Σx/n)² removes any DC offset. For example, samples 300 and
                // 100 give (100000 − 400²/2) / 2 = 10000.
                averageSquared = squaredAverage - ((sum * sum) / len);

                averageSquared = averageSquared / len;

                // Dividing by the full-scale square puts full scale at 0 dB. Continuing the
                // example, 10000 / 32767² is about 9.31e-6, which gives about -50.3 dBFS.
                float amplitude = averageSquared / SQUARED_MAX;

                relDb = (float) (10.0f * Math.log10(amplitude));

                // Newest first, trimmed to historySize entries; calculateAverage reads the list
                // on the UI thread under the same lock.
                synchronized (SoundLevelMeter_old.this) {
                    // Newest first, so calculateAverage reads the most recent entries first.
                    levelHistory.addFirst(relDb);

                    while (levelHistory.size() > historySize) {
                        levelHistory.removeLast();
                    }
                }

                // The same Runnable is posted each time. It reads relDb and the history when it
                // runs, not when it was posted.
                txtDb.post(setProgressCmd);
            }
        }
    }

    public void explainTask(View v) {
        // The explanation is a plain layout shown through SimpleActivity.
        Intent i = SimpleActivity.getIntentForLayout(R.layout.soundlevelmeter_explanation, this);
        startActivity(i);
    }
}
