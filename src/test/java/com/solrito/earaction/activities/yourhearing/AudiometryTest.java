package com.solrito.earaction.activities.yourhearing;

import static com.solrito.earaction.activities.yourhearing.AudiometrySetupTest.click;
import static com.solrito.earaction.activities.yourhearing.AudiometrySetupTest.field;
import static com.solrito.earaction.activities.yourhearing.AudiometrySetupTest.playbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.R;
import com.solrito.earaction.model.FrequencyVolumeTable;
import com.solrito.earaction.model.FrequencyVolumeTable.Frequencies;
import com.solrito.earaction.model.FrequencyVolumeTable.Side;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The hearing test: a rising tone per frequency and ear, and its bar chart. */
@RunWith(RobolectricTestRunner.class)
public class AudiometryTest {

    /** The screen's order of the frequencies, each tested left then right. */
    private static final int[] TONES = {R.raw.hz4000s, R.raw.hz1000s, R.raw.hz8000s, R.raw.hz250s, R.raw.hz125s};

    @Before
    public void initPlayer() {
        // EarAction.onTerminate releases the player after each test; the splash loads the sounds.
        AbsoluteDbPlayer.init();
        for (int tone : TONES) {
            AbsoluteDbPlayer.prefetchResource(tone);
        }
    }

    /**
     * The data the chart page gets when it has loaded; the page then tells it has drawn. Its
     * WebViewClient is driven as the page would.
     * Robolectric's WebView takes a javascript: call for its url and reports no progress, so the page
     * is loaded anew to see the current data.
     */
    public static JSONArray chart(WebView view, String page) throws Exception {
        WebViewClient client = shadowOf(view).getWebViewClient();
        view.loadUrl(page);
        client.onPageFinished(view, page);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        String call = shadowOf(view).getLastLoadedUrl();
        client.shouldOverrideUrlLoading(view, "solrito://plotcompleted");
        assertTrue(call, call.startsWith("javascript:receiveGraphData("));
        return new JSONArray("[" + call.substring("javascript:receiveGraphData(".length(), call.length() - 2) + "]");
    }

    private static JSONArray chart(Audiometry audiometry) throws Exception {
        return chart((WebView) audiometry.findViewById(R.id.webViewFrequency), audiometry.getString(R.string.show_bars_audiometry_url));
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the tone, lets it rise for the given time and stops it. */
    private static void measure(Audiometry audiometry, long millis) throws Exception {
        Dialog dialog = (Dialog) field(audiometry, "audiometryDialog");
        click(audiometry, R.string.hearing_start);
        idleUntil(dialog::isShowing);
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.btn_stop).performClick();
        idleUntil(() -> !dialog.isShowing());
    }

    private static String volume(int leftDb, int rightDb) {
        return "Volume is now: ( " + AbsoluteDbPlayer.dbToRatio(leftDb) + " : " + AbsoluteDbPlayer.dbToRatio(rightDb) + " )";
    }

    @Test
    public void startPlaysTheToneRisingOnTheLeftEarUntilStopAndTheChartShowsTheLevel() throws Exception {
        Audiometry audiometry = Robolectric.buildActivity(Audiometry.class).setup().get();
        measure(audiometry, 2200);
        // 0 dB of the test is 36 dB of the player; the tone rises by 3 dB a second on the left.
        assertEquals(1, playbacks(R.raw.hz4000s).size());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AbsoluteDbPlayer");
        assertTrue(logs.size() >= 2);
        for (int i = 0; i < logs.size(); i++) {
            assertEquals(volume(36 + 3 * (i + 1), 36), logs.get(i).msg);
        }
        assertNull(field(audiometry, "soundHandle"));

        // Background, the next step (4000 Hz right) and the level reached on the left.
        JSONArray data = chart(audiometry).getJSONArray(0);
        assertEquals(3, data.length());
        assertEquals("[[2.2,100]]", data.getJSONObject(1).getJSONArray("data").toString());
        assertEquals("[[0," + 3 * logs.size() + "]]", data.getJSONObject(2).getJSONArray("data").toString());
        assertFalse(audiometry.findViewById(R.id.buttonForward).isEnabled());
        assertTrue(audiometry.findViewById(R.id.buttonBack).isEnabled());
    }

    @Test
    public void stepsRunThroughTheFrequenciesLeftThenRightAndForwardAfterTheLastOpensTheResult() throws Exception {
        Audiometry audiometry = Robolectric.buildActivity(Audiometry.class).setup().get();
        assertFalse(audiometry.findViewById(R.id.buttonBack).isEnabled());
        assertFalse(audiometry.findViewById(R.id.buttonForward).isEnabled());
        for (int step = 0; step < 10; step++) {
            // The current step's bar: left bars at 5 per frequency, right ones 2.2 further.
            double x = 5 * (step / 2) + (step % 2) * 2.2;
            assertEquals(new JSONArray(new double[][] {{x, 100}}).toString(),
                    chart(audiometry).getJSONArray(0).getJSONObject(1).getJSONArray("data").toString());
            ShadowLog.clear();
            measure(audiometry, 0);
            assertEquals(1, playbacks(TONES[step / 2]).size() - (step % 2));
            String first = ShadowLog.getLogsForTag("AbsoluteDbPlayer").get(0).msg;
            assertEquals(step % 2 == 0 ? volume(39, 36) : volume(36, 39), first);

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
        Intent result = shadowOf(audiometry).getNextStartedActivity();
        assertEquals(AudiometryResult.class.getName(), result.getComponent().getClassName());
        FrequencyVolumeTable table = new FrequencyVolumeTable(AudiometryResult.BUNDLE_FREQUENCY_VOLUME_DATA_KEY, result.getExtras());
        for (Frequencies frequency : Frequencies.values()) {
            for (Side side : Side.values()) {
                assertTrue(table.getVolume(frequency, side) >= 3);
            }
        }
    }
}
