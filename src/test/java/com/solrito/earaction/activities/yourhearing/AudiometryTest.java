/*
 * Robolectric tests drive the Audiometry activity: ShadowStreams records each tone playback and
 * each volume change as a "left : right" string in pool.calls, and ShadowChartWebView captures the
 * series sent to the chart page. measure() clicks start, waits until the activity's private dialog
 * shows, lets real time pass so the tone rises, presses the dialog's stop button and waits until
 * the dialog closes. The tests then compare the recorded volumes with the player levels, read the
 * chart's bars and check the back and forward buttons and the activity started after the tenth
 * measurement.
 */
package com.solrito.earaction.activities.yourhearing;

import static com.solrito.earaction.activities.yourhearing.AudiometrySetupTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.solrito.api.charts.ShadowChartWebView;
import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.R;
import com.solrito.earaction.activities.sound.ShadowStreams;
import com.solrito.earaction.model.FrequencyVolumeTable;
import com.solrito.earaction.model.FrequencyVolumeTable.Frequencies;
import com.solrito.earaction.model.FrequencyVolumeTable.Side;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The hearing test: a rising tone per frequency and ear, and its bar chart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowChartWebView.class, ShadowStreams.class})
public class AudiometryTest {

    /** The screen's order of the frequencies, each tested left then right. */
    private static final int[] TONES = {R.raw.hz4000s, R.raw.hz1000s, R.raw.hz8000s, R.raw.hz250s, R.raw.hz125s};

    private ShadowStreams pool;
    private Audiometry audiometry;
    private ShadowChartWebView page;

    @Before
    public void open() {
        // The pool is prepared for the five tone resources before the activity is built and
        // started.
        pool = ShadowStreams.ofPlayer(TONES);
        audiometry = Robolectric.buildActivity(Audiometry.class).setup().get();
        page = ShadowChartWebView.of((WebView) audiometry.findViewById(R.id.webViewFrequency));
    }

    // Polls at most 1000 times, sleeping 5 ms and then running the main looper's pending work each
    // time, so the wait is about five seconds; the final assert makes a condition that never holds
    // fail the test instead of hanging it.
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the tone, lets it rise for the given time and stops it. */
    private void measure(long millis) throws Exception {
        // The dialog is read by reflection from the activity's private field before start is
        // clicked, so that field must already hold the dialog; the same object is then watched
        // both for showing and for closing.
        Dialog dialog = ReflectionHelpers.getField(audiometry, "audiometryDialog");
        click(audiometry, R.string.hearing_start);
        idleUntil(dialog::isShowing);
        // Real time has to pass for the tone to rise; idling the looper afterwards runs the rise
        // steps posted meanwhile, before stop is pressed.
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.btn_stop).performClick();
        idleUntil(() -> !dialog.isShowing());
    }

    // Builds the same "left : right" text of player ratios that the pool records, so an expected
    // volume can be compared with an entry of pool.calls.
    private static String volume(int leftDb, int rightDb) {
        return AbsoluteDbPlayer.dbToRatio(leftDb) + " : " + AbsoluteDbPlayer.dbToRatio(rightDb);
    }

    @Test
    public void startPlaysTheToneRisingOnTheLeftEarUntilStopAndTheChartShowsTheLevel() throws Exception {
        // 2200 ms gives at least two rise steps; the next bar's x is 2.2 because the next step is
        // the right ear of the same frequency.
        measure(2200);
        // 0 dB of the test is 36 dB of the player; the tone rises by 3 dB a second on the left.
        assertEquals(1, pool.getResourcePlaybacks(R.raw.hz4000s).size());
        assertTrue(pool.calls.size() >= 2);
        // Call i has the left ear at 36 + 3 × (i + 1): 39, 42, … while the right stays at 36.
        for (int i = 0; i < pool.calls.size(); i++) {
            assertEquals(volume(36 + 3 * (i + 1), 36), pool.calls.get(i));
        }
        assertEquals("stopped", pool.state.get(R.raw.hz4000s));

        // Background, the next step (4000 Hz right) and the level reached on the left.
        JSONArray data = page.show().getJSONArray(0);
        assertEquals(3, data.length());
        assertEquals("[[2.2,100]]", data.getJSONObject(1).getJSONArray("data").toString());
        // The reached level is 3 dB per recorded call, in test dB: with two calls the left bar is
        // [[0,6]], which matches the player's 42 dB minus 36.
        assertEquals("[[0," + 3 * pool.calls.size() + "]]", data.getJSONObject(2).getJSONArray("data").toString());
        // After a single measured step there is no later measured step to go forward to, while
        // back is already possible.
        assertFalse(audiometry.findViewById(R.id.buttonForward).isEnabled());
        assertTrue(audiometry.findViewById(R.id.buttonBack).isEnabled());
    }

    @Test
    public void stepsRunThroughTheFrequenciesLeftThenRightAndForwardAfterTheLastOpensTheResult() throws Exception {
        // Before anything is measured, both buttons are off.
        assertFalse(audiometry.findViewById(R.id.buttonBack).isEnabled());
        assertFalse(audiometry.findViewById(R.id.buttonForward).isEnabled());
        for (int step = 0; step < 10; step++) {
            // The current step's bar (the page loads once, then each step updates it): left bars
            // at 5 per frequency, right ones 2.2 further.
            double x = 5 * (step / 2) + (step % 2) * 2.2;
            assertEquals(new JSONArray(new double[][] {{x, 100}}).toString(),
                    (step == 0 ? page.show() : page.plotted()).getJSONArray(0).getJSONObject(1).getJSONArray("data").toString());
            // Cleared so that get(0) below is this step's first volume change.
            pool.calls.clear();
            // With no wait the tone is stopped at once, yet the first rise to 39 on the measured
            // ear is still recorded.
            measure(0);
            // A right step reuses the resource of the left step before it, so its tone has two
            // playbacks; example: step 3 counts 2 for hz1000s, minus 1 gives 1.
            assertEquals(1, pool.getResourcePlaybacks(TONES[step / 2]).size() - (step % 2));
            assertEquals(step % 2 == 0 ? volume(39, 36) : volume(36, 39), pool.calls.get(0));

            // After step 1 the current step is 2: two backs reach step 0, one forward reaches step
            // 1 with forward still on, a second forward returns to step 2 with forward off.
            if (step == 1) {
                // Back and forward move between the measured steps.
                audiometry.buttonBack(null);
                audiometry.buttonBack(null);
                assertFalse(audiometry.findViewById(R.id.buttonBack).isEnabled());
                assertTrue(audiometry.findViewById(R.id.buttonForward).isEnabled());
                audiometry.buttonForward(null);
                assertTrue(audiometry.findViewById(R.id.buttonForward).isEnabled());
                audiometry.buttonForward(null);
                assertFalse(audiometry.findViewById(R.id.buttonForward).isEnabled());
            }
        }
        // After the tenth measurement the next activity started is the result screen.
        Intent result = shadowOf(audiometry).getNextStartedActivity();
        assertEquals(AudiometryResult.class.getName(), result.getComponent().getClassName());
        // The table is rebuilt from the result's extras under its key; every frequency and side is
        // at least 3, since each measurement recorded at least one 3 dB rise.
        FrequencyVolumeTable table = new FrequencyVolumeTable(AudiometryResult.BUNDLE_FREQUENCY_VOLUME_DATA_KEY, result.getExtras());
        for (Frequencies frequency : Frequencies.values()) {
            for (Side side : Side.values()) {
                assertTrue(table.getVolume(frequency, side) >= 3);
            }
        }
    }
}
