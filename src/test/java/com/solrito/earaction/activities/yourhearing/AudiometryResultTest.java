/*
 * Robolectric tests for AudiometryResult, with ShadowChartWebView standing in for the chart
 * WebViews. start builds a FrequencyVolumeTable with fixed left and right levels, puts it into the
 * intent's extras and launches the activity. The first test traces how the left chart is drawn
 * first and the right chart only after a delay, each with levels shifted by the common minimum.
 * The others cover the explanation page, the back button and starting without extras.
 */
package com.solrito.earaction.activities.yourhearing;

import static com.solrito.earaction.activities.yourhearing.AudiometrySetupTest.click;
import static com.solrito.earaction.activities.yourhearing.AudiometrySetupTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.solrito.api.charts.ShadowChartWebView;
import com.solrito.earaction.R;
import com.solrito.earaction.activities.Main;
import com.solrito.earaction.activities.SimpleActivity;
import com.solrito.earaction.activities.SimpleMenuActivity;
import com.solrito.earaction.model.FrequencyVolumeTable;
import com.solrito.earaction.model.FrequencyVolumeTable.Frequencies;
import com.solrito.earaction.model.FrequencyVolumeTable.Side;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** AudiometryResult started with the table Audiometry hands on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowChartWebView.class)
public class AudiometryResultTest {

    private static AudiometryResult start() {
        FrequencyVolumeTable table = new FrequencyVolumeTable();
        // Row i holds the left and right level for the frequency with ordinal i. The left column
        // is 30, 27, 33, 42, 51 and the right column is 24, 21, 45, 60, 39.
        int[][] levels = {{30, 24}, {27, 21}, {33, 45}, {42, 60}, {51, 39}};
        for (Frequencies frequency : Frequencies.values()) {
            table.setVolume(frequency, Side.LEFT, levels[frequency.ordinal()][0]);
            table.setVolume(frequency, Side.RIGHT, levels[frequency.ordinal()][1]);
        }
        Bundle extras = new Bundle();
        // The table travels inside the Bundle under the key the activity reads, just as in a real
        // hand-off.
        table.putToBundle(AudiometryResult.BUNDLE_FREQUENCY_VOLUME_DATA_KEY, extras);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudiometryResult.class).putExtras(extras);
        return Robolectric.buildActivity(AudiometryResult.class, intent).setup().get();
    }

    private static String bars(JSONArray call) throws Exception {
        // Pulls out the data array of the first series in the first argument of a recorded show
        // call.
        return call.getJSONArray(0).getJSONObject(0).getJSONArray("data").toString();
    }

    @Test
    public void drawsTheLeftEarThenTheRightRelativeToTheirCommonMinimum() throws Exception {
        AudiometryResult result = start();
        String page = result.getString(R.string.show_bars_audiometry_result_url);
        WebView left = (WebView) result.findViewById(R.id.webViewResultL);
        WebView right = (WebView) result.findViewById(R.id.webViewResultR);
        // Running the tasks posted so far draws the left chart but does not yet load the right
        // one.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(right).getLastLoadedUrl());

        // The common minimum is 21 and the common maximum 60; the normal range ends at 25, 4 above
        // the minimum.
        JSONArray call = ShadowChartWebView.of(left).show();
        // Each bar is [x, level - 21], with x = 2 × the frequency ordinal. For example, the left
        // levels 30 and 51 become [0,9] and [8,30].
        assertEquals("[[0,9],[2,6],[4,12],[6,21],[8,30]]", bars(call));
        // The second argument is the common maximum 60 and the offset 4 of the normal range's end.
        assertEquals("[60,4]", call.getJSONArray(1).toString());
        JSONObject curve = call.getJSONArray(0).getJSONObject(1);
        // The curve's threshold sits 4 below the shifted scale, matching 25 − 21.
        assertEquals(4, curve.getJSONObject("threshold").getInt("below"));

        // Its wait dialog closed, the right graph loads.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(page, shadowOf(right).getLastLoadedUrl());
        call = ShadowChartWebView.of(right).show();
        // The right levels 24, 21, 45, 60 and 39 each lose 21, giving 3, 0, 24, 39 and 18.
        assertEquals("[[0,3],[2,0],[4,24],[6,39],[8,18]]", bars(call));
        assertEquals("[60,4]", call.getJSONArray(1).toString());
    }

    @Test
    public void explanationOpensItsPageAndBackOpensMain() {
        AudiometryResult result = start();
        click(result, R.string.hearing_explanation);
        Intent explanation = shadowOf(result).getNextStartedActivity();
        // The explanation is opened through a generic activity, with the layout to show carried as
        // an int extra.
        assertEquals(R.layout.audiometry_result__explanation, explanation.getIntExtra(SimpleMenuActivity.BUNDLE_EXTRAS_LAYOUT_ID_KEY, 0));
        // Building SimpleActivity from that same intent shows that the layout really contains the
        // result text.
        SimpleActivity page = Robolectric.buildActivity(SimpleActivity.class, explanation).setup().get();
        assertNotNull(find(page, R.string.hearing_result_text));

        // Back does not simply return; it starts Main and finishes the result screen.
        result.onBackPressed();
        assertEquals(Main.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void startedWithoutExtrasItCloses() {
        // Without the table in the extras, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(AudiometryResult.class).setup().get().isFinishing());
    }
}
