package com.solrito.api.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.WebView;

import com.solrito.api.charts.abstractChart.AbstractChartWebViewAdapter;
import com.solrito.api.charts.abstractChart.WebViewClientExtension;
import com.solrito.api.charts.linechart.LineChartSeriesConfiguration;
import com.solrito.api.charts.linechart.LineChartSeriesLineOptions;
import com.solrito.api.charts.linechart.LineChartWebViewAdapter;
import com.solrito.api.charts.piechart.PieChartWebViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/** The adapters as the chart pages meet them: what they call in the page, and when. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowChartWebView.class)
public class ChartAdapterTest {

    private static final String PAGE = "file:///android_asset/line.html";

    /**
     * This is the real view handed to each adapter, and page is its shadow, where the calls made
     * in the page are recorded.
     */
    private WebView webView;
    private ShadowChartWebView page;

    @Before
    public void setUp() {
        // A fully set-up Activity gives the WebView a window to be laid out in, as the adapters
        // expect.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        activity.setContentView(webView);
        page = ShadowChartWebView.of(webView);
    }

    /**
     * This builds a single series labelled "s" in black, with the Bars option, which serialises as
     * "bars":{"show":true}.
     */
    private static ArrayList<LineChartSeriesConfiguration> series(double[]... points) {
        return new ArrayList<>(Collections.singletonList(
                new LineChartSeriesConfiguration(points, "s", "#000000", 0, null, LineChartSeriesLineOptions.Bars)));
    }

    @Test
    public void extraParametersFollowTheSeriesAsOneArray() {
        // finishLoading waits as many ms as the adapter's last constructor argument, the delay it
        // keeps after the page has finished, so the delayed send has run.
        LineChartWebViewAdapter adapter = new LineChartWebViewAdapter(webView, PAGE, "receiveGraphData", null, null, 300);
        // The two extra values arrive as one JSON array after the series array, [100,25], not as
        // separate arguments.
        adapter.dataMethodHasExtraParameters(100, 25);
        adapter.setData(series(new double[] {0, 40}));
        page.finishLoading(300);

        assertEquals(Collections.singletonList("receiveGraphData([{\"label\":\"s\",\"data\":[[0,40]],"
                + "\"color\":\"#000000\",\"bars\":{\"show\":true}}], [100,25]);"), page.calls);
    }

    @Test
    public void fixedXAxisSendsThePointsIndexesAsX() {
        // The extra true argument makes x the point's index: the points (5,1) and (7,2) are sent
        // as [0,1] and [1,2].
        LineChartWebViewAdapter adapter = new LineChartWebViewAdapter(webView, PAGE, "receiveGraphData", null, null, true, 200);
        adapter.setData(series(new double[] {5, 1}, new double[] {7, 2}));
        page.finishLoading(200);

        assertTrue(page.lastCall().startsWith("receiveGraphData([{\"label\":\"s\",\"data\":[[0,1],[1,2]],"));
    }

    @Test
    public void sendsNoDataBeforeThePageHasLoadedNorBeforeThePageHasPlotted() {
        LineChartWebViewAdapter adapter = new LineChartWebViewAdapter(webView, PAGE, "receiveGraphData", null, null, 200);
        ArrayList<LineChartSeriesConfiguration> data = series(new double[] {0, 1});
        adapter.setData(data);
        assertEquals(0, page.calls.size());
        page.finishLoading(200);
        assertEquals(1, page.calls.size());

        // The series is changed in place, and updateData re-sends the same list, so the new y
        // value of 2 shows up once sending is allowed.
        data.get(0).setValue(0, new double[] {0, 2});
        adapter.updateData();
        // The page has not yet reported its first plot complete, so this update is held back and
        // the count stays at 1.
        assertEquals(1, page.calls.size());

        // The adapter handles this address itself, so it returns true and the WebView does not
        // load it.
        assertTrue(page.navigate("solrito://plotcompleted"));
        // The argument names the page function to call, which is why the script starts with
        // "update(".
        adapter.updateData("update");
        assertEquals(2, page.calls.size());
        assertTrue(page.lastCall().startsWith("update([{\"label\":\"s\",\"data\":[[0,2]]"));
    }

    @Test
    public void pieSendsZeroAsATenthAndMismatchedArraysAsNoSlices() {
        PieChartWebViewAdapter adapter = new PieChartWebViewAdapter(webView, "file:///android_asset/pie.html", "receiveGraphData", null, null, 200);
        // A value of 0 is sent as 0.1 rather than 0.
        adapter.setData(new String[] {"a", "b"}, new double[] {0, 5}, new String[] {"#111111", "#222222"});
        page.finishLoading(200);
        assertEquals("receiveGraphData([{\"label\":\"a\",\"data\":0.1,\"color\":\"#111111\"},"
                + "{\"label\":\"b\",\"data\":5,\"color\":\"#222222\"}]);", page.lastCall());

        // Once the first plot is reported complete, the next setData is sent at once, without
        // another page load.
        page.navigate("solrito://plotcompleted");
        // This passes two labels but only one value, so the page receives an empty array.
        adapter.setData(new String[] {"a", "b"}, new double[] {5}, new String[] {"#111111", "#222222"});
        assertEquals("receiveGraphData([]);", page.lastCall());
    }

    @Test
    public void otherAddressesThePageOpensGoToTheExtension() {
        LineChartWebViewAdapter adapter = new LineChartWebViewAdapter(webView, PAGE, "receiveGraphData", null, null, 200);
        assertFalse(page.navigate("solrito://earaction/volume/250"));

        final ArrayList<String> seen = new ArrayList<>();
        adapter.setWebViewClientExtension(new WebViewClientExtension() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // List.add returns true, so the extension reports the address as handled and the
                // adapter passes that on.
                return seen.add(url);
            }
        });
        assertTrue(page.navigate("solrito://earaction/volume/250"));
        assertEquals(Arrays.asList("solrito://earaction/volume/250"), seen);
    }

    @Test
    public void watchdogGivesUpAfterItsTimeoutWithAnErrorToast() throws Exception {
        ProgressDialog dialog = new ProgressDialog(webView.getContext());
        LineChartWebViewAdapter adapter = new LineChartWebViewAdapter(webView, PAGE, "receiveGraphData", dialog, null, 200);
        // The adapter's real timer is cancelled so none of its tasks run during the test. Its
        // replacement only records what it is asked to schedule.
        ReflectionHelpers.<Timer>getField(adapter, "timer").cancel();
        final ArrayList<TimerTask> scheduled = new ArrayList<>();
        ReflectionHelpers.setField(adapter, "timer", new Timer(true) {
            @Override
            public void schedule(TimerTask task, long delay) {
                scheduled.add(task);
            }
        });
        // The dialog is shown first so the test can check that the watchdog dismisses it.
        dialog.show();
        // The Watchdog is built with a start time 10001 ms in the past, so its timeout has already
        // passed when it runs.
        final TimerTask watchdog = ReflectionHelpers.callConstructor(
                Class.forName(AbstractChartWebViewAdapter.class.getName() + "$Watchdog").asSubclass(TimerTask.class),
                ClassParameter.from(AbstractChartWebViewAdapter.class, adapter),
                ClassParameter.from(long.class, System.currentTimeMillis() - 10001));
        final Throwable[] thrown = new Throwable[1];
        // The watchdog runs off the main thread, as it would under a Timer. Anything it throws is
        // kept in thrown, because an exception on another thread would not fail the test.
        Thread timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    watchdog.run();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        });
        timerThread.start();
        timerThread.join();
        // This runs what the watchdog posted to the main thread, namely the dialog dismissal and
        // the toast.
        ShadowLooper.idleMainLooper();

        assertEquals(null, thrown[0]);
        assertFalse(dialog.isShowing());
        assertEquals("An Error ocured while loading the Interactive Diagram. Please try again...", ShadowToast.getTextOfLatestToast());
        // Having given up, the watchdog must not schedule itself again.
        assertTrue(scheduled.isEmpty());
    }
}
