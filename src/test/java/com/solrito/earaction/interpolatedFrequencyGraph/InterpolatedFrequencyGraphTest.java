/*
 * Robolectric tests of what InterpolatedFrequencyGraph sends to its chart page. table() sets
 * left-side levels, one per frequency, draw() builds the graph in a WebView put on screen, adds
 * the left side, updates the view and returns the series from the page's show call, after checking
 * that its second argument is the maximum scale. The tests check bars at x 0, 2, 4, 6 and 8, a
 * curve sampled every 0.2 from 0 to 9 with its threshold, capping at the maximum, and the series
 * left out when fewer than three frequencies are measured.
 */
package com.solrito.earaction.interpolatedFrequencyGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.solrito.api.charts.ShadowChartWebView;
import com.solrito.earaction.R;
import com.solrito.earaction.model.FrequencyVolumeTable;
import com.solrito.earaction.model.FrequencyVolumeTable.Frequencies;
import com.solrito.earaction.model.FrequencyVolumeTable.Side;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bars and the spline curve the graph hands to its chart page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowChartWebView.class)
public class InterpolatedFrequencyGraphTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Values are taken in the Frequencies ordinal order, one per frequency; fewer values than
     * frequencies throw.
     */
    private static FrequencyVolumeTable table(int... left) {
        FrequencyVolumeTable table = new FrequencyVolumeTable();
        for (Frequencies frequency : Frequencies.values()) {
            table.setVolume(frequency, Side.LEFT, left[frequency.ordinal()]);
        }
        return table;
    }

    /** The series the page gets after the graph of the table's left side is drawn. */
    private JSONArray draw(int maxScale, FrequencyVolumeTable table, boolean bars) throws Exception {
        // The chart adapter posts to its WebView, which runs posts once it is on a screen.
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        InterpolatedFrequencyGraph graph = new InterpolatedFrequencyGraph(webView, null, R.string.show_bars_audiometry_result_url,
                R.string.show_bars_audiometry_result_data_method, activity, maxScale);
        // The curve gets colour #222222 and a threshold below 25 in #333333, as the assertions
        // below read back.
        graph.addPlotDataForSide(table, Side.LEFT, "#111111", "#222222", 25, "#333333", bars);
        graph.updateView();
        JSONArray call = ShadowChartWebView.of(webView).show();
        // The page's second argument is the maximum scale, alone in an array.
        assertEquals("[" + maxScale + "]", call.getJSONArray(1).toString());
        return call.getJSONArray(0);
    }

    @Test
    public void curveRunsAcrossTheBarsInStepsOfAFifth() throws Exception {
        JSONArray series = draw(100, table(10, 20, 30, 20, 10), true);
        assertEquals(2, series.length());
        // The bars sit 2 apart, one per frequency.
        assertEquals("[[0,10],[2,20],[4,30],[6,20],[8,10]]", series.getJSONObject(0).getJSONArray("data").toString());
        JSONObject curve = series.getJSONObject(1);
        assertEquals("#222222", curve.getString("color"));
        assertEquals("{\"below\":25,\"color\":\"#333333\"}", curve.getJSONObject("threshold").toString());
        JSONArray points = curve.getJSONArray("data");
        // From x 0 to 9 in steps of 0.2 there are 45 intervals, so 46 points, both ends at the
        // edge level of 10.
        assertEquals(46, points.length());
        assertEquals(0, points.getJSONArray(0).getDouble(0), 0);
        assertEquals(10, points.getJSONArray(0).getDouble(1), 1e-9);
        assertEquals(9, points.getJSONArray(45).getDouble(0), 0);
        assertEquals(10, points.getJSONArray(45).getDouble(1), 1e-9);
        for (int i = 1; i < 45; i++) {
            assertEquals(0.2, points.getJSONArray(i).getDouble(0) - points.getJSONArray(i - 1).getDouble(0), 1e-6);
        }
        // The curve is highest at 1000 Hz, between the points sampled at 4.4 and 4.6.
        assertTrue(points.getJSONArray(22).getDouble(1) > 29 && points.getJSONArray(23).getDouble(1) > 29);
    }

    @Test
    public void levelsAboveTheMaximumAreCapped() throws Exception {
        // With a maximum of 40, the last level of 70 is drawn as 40 both as a bar and at the
        // curve's end.
        JSONArray series = draw(40, table(10, 20, 30, 20, 70), true);
        assertEquals("[[0,10],[2,20],[4,30],[6,20],[8,40]]", series.getJSONObject(0).getJSONArray("data").toString());
        JSONArray points = series.getJSONObject(1).getJSONArray("data");
        assertEquals(40, points.getJSONArray(points.length() - 1).getDouble(1), 1e-9);
    }

    @Test
    public void fewerThanThreeKnotsGiveNoCurve() throws Exception {
        // The escape value marks a frequency as unmeasured.
        int none = FrequencyVolumeTable.VOLUME_ESCAPE_VALUE;
        assertEquals(0, draw(100, table(none, 20, 30, none, none), false).length());
        // With bars the edge knots are left out too, as their frequencies are unmeasured.
        assertEquals(1, draw(100, table(none, 20, 30, none, none), true).length());
        // Three measured frequencies make a curve.
        JSONArray series = draw(100, table(none, 20, 30, 25, none), false);
        assertEquals(1, series.length());
        assertEquals("#222222", series.getJSONObject(0).getString("color"));
    }
}
