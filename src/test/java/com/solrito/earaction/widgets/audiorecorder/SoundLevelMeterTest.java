/*
 * Drives SoundLevelMeter_ through the Mic rule, which opens the meter before each test and pauses
 * it afterwards. Each test feeds square waves and checks the dB text, the lit segments, the
 * averaging modes, the calibration dialog and its stored preference, up navigation, and whether
 * the recording threads end. The Config adds UpNavigation to report where the back button leads
 * and instruments the meter's recording thread class.
 */
package com.solrito.earaction.widgets.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.UpNavigation;
import com.solrito.earaction.activities.Main;
import com.solrito.earaction.widgets.visualizer.AbsVisualizer;

import java.util.Collections;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sound level meter widget, started by intent, fed by a microphone of known samples: a square
 * wave of amplitude a reads as 110 + 20 log10(a / 32767) dB.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpNavigation.class, instrumentedPackages = "com.solrito.earaction.widgets.audiorecorder.SoundLevelMeter$AudioRecordThread")
public class SoundLevelMeterTest {

    /**
     * Segment views in order; index i in lit() is the position here.
     */
    private static final int[] SEGMENTS = {R.id.level0, R.id.level1, R.id.level2, R.id.level3, R.id.level4,
            R.id.level5, R.id.level6, R.id.level7, R.id.level8, R.id.level9};

    /**
     * The activity the Mic rule opened in open(); a later mic.open would pause it.
     */
    private SoundLevelMeter_ meter;
    @Rule
    public final Mic mic = new Mic();

    @Before
    public void open() {
        meter = mic.open(SoundLevelMeter_.class);
    }

    /** Reads of a square wave of amplitude a (1 above zero, as the meter skips a zero sum). */
    private void level(int a, int reads) {
        // Count 2 makes each read return just these two samples, a+1 and 1-a, whose sum of 2 is
        // never zero.
        mic.feed(new short[] {(short) (a + 1), (short) (1 - a)}, 2, reads);
    }

    private String text() {
        return ((TextView) meter.findViewById(R.id.txtDb)).getText().toString();
    }

    /** The meter's lit segments, drawn as the screen draws them. */
    private String lit() {
        // Segments change their drawables only when drawn, so the window is drawn before they are
        // read.
        Mic.draw(meter);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < SEGMENTS.length; i++) {
            if (((ImageView) meter.findViewById(SEGMENTS[i])).getDrawable() != null) {
                s.append(i).append(' ');
            }
        }
        // The result is space-separated indices, for example "0 1 2 3 4 5".
        return s.toString().trim();
    }

    private SharedPreferences prefs() {
        // The file name and key must match what the meter uses to store calibration.
        return meter.getSharedPreferences("dB_prefs", Context.MODE_PRIVATE);
    }

    private Dialog calibrate(String input) {
        // The click opens the calibration dialog, which is taken as the latest dialog shown.
        meter.findViewById(R.id.buttonCalibrate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputDb)).setText(input);
        return dialog;
    }

    @Test
    public void meterFollowsTheLevelAndBackGoesUp() {
        // 20 log10(328 / 32767) is about -40, and 110 - 40 gives 70 dB.
        level(328, 1);
        assertEquals(" 70 ", text());
        // One segment per 11 dB above the first 11.
        assertEquals("0 1 2 3 4 5", lit());
        // 20 log10(3315 / 32767) is about -19.9, which gives 90.1 dB and lights segment 7 (88) but
        // not segment 8 (99).
        level(3315, 1);
        assertEquals(" 90.1 ", text());
        assertEquals("0 1 2 3 4 5 6 7", lit());
        // Within 3 dB of full scale.
        level(32000, 1);
        assertEquals("over", text());

        assertEquals(Main.class.getName(), UpNavigation.upTo(() -> meter.findViewById(R.id.backbtn).performClick()));
    }

    @Test
    public void leavingStopsEveryRecordingThread() throws InterruptedException {
        // Two reads ensure that the meter's thread has been reading before it is stopped.
        level(328, 2);
        mic.close();
        // released joins every thread that ever read, waiting up to a second each.
        assertTrue(mic.released());
    }

    @Test
    public void modesAverageOneAndFiveSecondsOnceHeard() {
        meter.findViewById(R.id.oneSecond).performClick();
        // At 125 ms per read, 7 reads plus the next one make the 1 s window, and a constant level
        // averages to itself.
        level(328, 7);
        assertEquals(" 70 ", text());
        level(328, 1);
        assertEquals(" 70 ", text());
        // 5 s: 32 reads at 80 dB and the 8 at 70 dB before them, averaged by energy.
        meter.findViewById(R.id.fiveSeconds).performClick();
        level(1036, 31);
        assertEquals(" 80 ", text());
        level(1036, 1);
        assertEquals(" 79.1 ", text());
        meter.findViewById(R.id.fastMode).performClick();
        // In fast mode a single read sets the display with no averaging.
        level(328, 1);
        assertEquals(" 70 ", text());
    }

    @Test
    public void calibrationIsStoredAndReset() {
        level(328, 1);
        // Non-numeric input is rejected on Apply: the dialog stays open and nothing is stored.
        Dialog dialog = calibrate("loud");
        assertEquals(meter.getString(R.string.textEstimatedDb, " 70 "),
                ((TextView) dialog.findViewById(R.id.estimatedDb)).getText().toString());
        dialog.findViewById(R.id.buttonApply).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(prefs().contains("soundLevelMeterCalibration"));

        ((EditText) dialog.findViewById(R.id.inputDb)).setText("72,5");
        dialog.findViewById(R.id.buttonApply).performClick();
        assertFalse(dialog.isShowing());
        // The stored value is the entered level plus 40.
        assertEquals(72.5 + 40, prefs().getFloat("soundLevelMeterCalibration", 0), 0.01);
        level(328, 1);
        assertEquals("72.5 ", text());

        dialog = calibrate("");
        // Reset removes the stored value, and the same 70 dB input reads uncalibrated again.
        dialog.findViewById(R.id.buttonReset).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs().contains("soundLevelMeterCalibration"));
        level(328, 1);
        assertEquals(" 70 ", text());
    }

    @Test
    public void audioRecorderReadsSixteenBitSamples() throws InterruptedException {
        // The meter opened in open() is paused first, so the fed reads go to the recorder thread
        // this test starts.
        mic.close();
        // A one-element array lets the anonymous visualizer write the level it received.
        double[] heard = {0};
        AbsVisualizer visualizer = new AbsVisualizer(RuntimeEnvironment.getApplication()) {
            @Override public void updateVisualizer(byte[] bytes) { }
            @Override public void updateVisualizer(double dbs) { heard[0] = dbs; }
            @Override public void updateVisualizer(Double calibration, double volume, LinkedList<Float> spl) { }
        };
        Thread recording = new AudioRecorder(Collections.singletonList(visualizer)).new AudioRecordThread();
        recording.start();
        level(328, 1);
        // 70 dB is within 0.05, matching the amplitude-328 figure.
        assertEquals(70, heard[0], 0.05);
        // Interrupting ends the recorder thread's loop; released then confirms that every reader
        // thread has stopped.
        recording.interrupt();
        assertTrue(mic.released());
    }
}
