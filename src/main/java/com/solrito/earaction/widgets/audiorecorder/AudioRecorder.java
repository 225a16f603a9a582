/*
 * Measures the microphone level as dBFS on a background thread and passes it to a list of
 * visualizers. setupRecorder and AudioRecordThread each build a 44.1 kHz mono 16-bit AudioRecord
 * in the shared mRecord field, releasing any earlier one first. The thread reads a buffer and
 * turns it into a level in processSamples, which shifts it by DB_MAX for each visualizer and keeps
 * recent readings in levelHistory. It then sleeps out the rest of a 125 ms period. onPause
 * interrupts the thread to end the loop, and enableVisualizer switches the views' visibility.
 */
package com.solrito.earaction.widgets.audiorecorder;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrito.earaction.activities.EaractionBaseActivity;
import com.solrito.earaction.widgets.visualizer.AbsVisualizer;

import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of the Sound Level Meter.
 */
public class AudioRecorder extends EaractionBaseActivity {
    public static final int SAMPLE_RATE = 44100;
    /**
     * Target length in ms of one read-and-process cycle; the thread sleeps whatever part of it the
     * read did not use.
     */
    public static final long READ_INTERVAL = 125L;
    private AudioRecordThread audioRecordThread;
    private static final String spc = " ";
    private static final int DB_MAX = 110;
    private ProgressBar barDb;
    private float relDb;
    /**
     * Newest reading first, capped at historySize (80) entries by processSamples, which at one
     * entry per 125 ms cycle is about 10 s.
     */
    private final LinkedList<Float> levelHistory = new LinkedList<>();
    public static final int historySize = 80;
    private TextView txtDb;
    private NumberFormat nf1 = NumberFormat.getInstance();
    private NumberFormat nf2 = NumberFormat.getInstance();
    private Dialog calibrationDialog;
    private Visualizer mVisualizer;
    private AudioRecord mRecord = null;
    private Drawable redProgressBar;
    private Drawable yellowProgressBar;
    private Drawable greenProgressBar;
    private List<AbsVisualizer> mVisualizerList;

    /**
     * Stores the caller's list by reference; enableVisualizer and processSamples iterate it.
     */
    public AudioRecorder(List<AbsVisualizer> mVisualizerList) {
        this.mVisualizerList = mVisualizerList;
    }

    /**
     * AudioRecord instanziieren;
     */
    public void setupRecorder(){
        // A recorder made before is released, as this one replaces it.
        if (mRecord != null)
            mRecord.release();
        // getMinBufferSize gives the smallest buffer the device accepts for this rate and format,
        // and that size is passed straight to the constructor.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    /**
     * De/Aktivieren der Visualizer
     */
    public void enableVisualizer(boolean enabled) {
        // Enabling creates a new AudioRecord in mRecord, releasing the one before; disabling only
        // hides the views and turns off mVisualizer.
        if(enabled){
            setupRecorder();
            for(AbsVisualizer visualizerItem : mVisualizerList){
                visualizerItem.setVisibility(View.VISIBLE);
            }
        }else{
            for(AbsVisualizer visualizer : mVisualizerList){
                visualizer.setVisibility(View.INVISIBLE);
            }

            if (mVisualizer != null) {
                mVisualizer.setEnabled(false);
            }
        }
    }

    /**
     * Shifts a dBFS value, 0 at full scale and negative below, onto a rough sound-level scale
     * topped at DB_MAX: -50 dBFS becomes 60, full scale becomes 110.
     */
    private double dbFsToApprox(double db) {
        return DB_MAX + db;
    }

    private String formatDb(final double db, final boolean calibrated) {
        if (calibrated) {
            return AudioRecorder.spc + nf1.format(db) + AudioRecorder.spc;
        } else {
            return AudioRecorder.spc + nf1.format(db) + AudioRecorder.spc;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (audioRecordThread != null) {
            // The interrupt ends the record loop when its sleep throws, after which the thread
            // releases the recorder in its finally block; nulling the field drops the finished
            // thread.
            audioRecordThread.interrupt();
            audioRecordThread = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Thread, in dem die Spanungswerte ausgelesen werden und der AudioRecord instanziiert wird
     */
    public class AudioRecordThread extends Thread {

        @Override
        public void run() {
            try {
                // An interrupt during this pause throws before any recorder is made and is logged
                // by the outer catch.
                Thread.sleep(500L);

                final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                if (mRecord != null)
                    mRecord.release();
                // Shares mRecord with setupRecorder, so whichever recorder is held there is
                // released and replaced.
                mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

                // In any state but initialized the error text is posted to the UI thread.
                if (mRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    // Each 16-bit PCM sample is one short.
                    final short[] buffer = new short[bufferSize];
                    mRecord.startRecording();
                    try {
                        while (true) {
                            //erledigt gerade das lesen, sollte in abhaengigkeit von READ_INVERVAL weitergehen
                            long sleeptime = System.currentTimeMillis();
                            final int bufferReadResult = mRecord.read(buffer, 0, bufferSize);
                            processSamples(buffer, bufferReadResult);

                            // Sleeps only the remainder of the period: a cycle that took 40 ms
                            // sleeps 85 ms, one that took 125 ms or more loops again at once.
                            sleeptime = READ_INTERVAL - (System.currentTimeMillis() - sleeptime);
                            if (sleeptime > 0)
                                Thread.sleep(sleeptime);
                        }
                    } catch (final InterruptedException ignored) {
                    }
                } else {
                    //Fehler
                    txtDb.post(new Runnable() {
                        @Override
                        public void run() {
                            txtDb.setText("Fehler");
                        }
                    });
                }

            } catch (final Throwable t) {
                Log.e("SoundLevelMeter_old", "Error in Record Thread", t);
            } finally {
                // Runs on every exit path, including the interrupt and any logged error, so the
                // microphone is freed.
                if (mRecord != null)
                    mRecord.release();
            }
        }

        /**
         * 32767 squared, the power of a full-scale sample; the product fits in an int before it
         * becomes a float.
         */
        static final float SQUARED_MAX = Short.MAX_VALUE * Short.MAX_VALUE;

        //TODO: Anpassung fuer das Audio_Recorder
        public void processSamples(final short[] audioData, final int bufferReadResult) {
            float total = 0;
            float sumSquares = 0;
            for (int ii = 0; ii < bufferReadResult; ++ii) {
                total += audioData[ii];
                sumSquares += audioData[ii]*audioData[ii];
            }
            // A buffer summing to zero, such as pure silence, would give log10 of zero; the method
            // then returns and leaves relDb and the history unchanged.
            if (total == 0 || sumSquares == 0) {
                return;
            }

            // Mean-removed signal power, normalized to full scale:
            float amplitude = (sumSquares - total * total / bufferReadResult) / (bufferReadResult);
            // For samples 200, 0, 200, 0: total 400, sumSquares 80000, power (80000 - 400² / 4) /
            // 4 = 10000, divided by 32767² is about 9.3e-6, which gives about -50.3 dB.
            amplitude = amplitude / SQUARED_MAX;
            relDb = (float)(10 * Math.log10(amplitude));
            Log.d("DEBUG","relDB: "+relDb);

            //Updating Visualizer
            if(mVisualizerList != null) {
                for (AbsVisualizer visualizerItem : mVisualizerList) {
                    // Visualizers get the shifted value, so -50.3 dBFS arrives as 59.7; this call
                    // runs on the record thread.
                    visualizerItem.updateVisualizer(dbFsToApprox(relDb));
                }
            }

            // Added at the front and trimmed from the back, so the list keeps the newest 80
            // readings.
            levelHistory.addFirst(relDb);
            while (levelHistory.size() > historySize) {
                levelHistory.removeLast();
            }

        }


    }
}
