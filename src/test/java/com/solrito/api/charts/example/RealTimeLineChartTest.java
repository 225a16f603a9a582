package com.solrito.api.charts.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.solrito.api.charts.R;
import com.solrito.api.charts.ShadowChartWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowChartWebView.class)
public class RealTimeLineChartTest {

    /** Waits (real time, the feeding thread's) and runs what it posted; returns the calls made. */
    private static int waitAndIdle(ShadowChartWebView page, long ms) throws InterruptedException {
        Thread.sleep(ms);
        ShadowLooper.idleMainLooper();
        return page.calls.size();
    }

    /** Waits up to 10 s for the page to be called again; returns the last call. */
    private static String awaitCall(ShadowChartWebView page) throws InterruptedException {
        int calls = page.calls.size();
        for (int i = 0; i < 500 && waitAndIdle(page, 20) == calls; i++) {
        }
        return page.lastCall();
    }

    @Test
    public void feedsAPointEvery50msAfterFiveSecondsUntilDestroyed() throws Exception {
        ActivityController<RealTimeLineChart> controller = Robolectric.buildActivity(RealTimeLineChart.class);
        long start = System.currentTimeMillis(); // the feeding thread starts in onCreate
        controller.setup();
        WebView webView = (WebView) controller.get().findViewById(R.id.webkitWebView1);
        ShadowChartWebView page = ShadowChartWebView.of(webView);
        page.finishLoading(200);
        assertEquals("file:///android_asset/realTimeLine.html", webView.getUrl());
        page.navigate("solrito://scalingcompleted");
        page.navigate("solrito://plotcompleted");

        // x is the point's index, y = 50 + 50 sin(x)
        assertTrue(awaitCall(page).startsWith("update([{\"data\":[[0,50]"));
        assertTrue(System.currentTimeMillis() - start >= 5000);
        // no further update until the page has drawn this one, then one with the points since
        int calls = page.calls.size();
        assertEquals(calls, waitAndIdle(page, 200));
        page.navigate("solrito://plotcompleted");
        assertTrue(awaitCall(page).startsWith("update([{\"data\":[[0,50],[1,92.07"));
        assertEquals(calls + 1, page.calls.size());

        controller.pause().stop().destroy();
        waitAndIdle(page, 100);
        page.navigate("solrito://plotcompleted");
        calls = page.calls.size();
        assertEquals(calls, waitAndIdle(page, 300));
    }
}
