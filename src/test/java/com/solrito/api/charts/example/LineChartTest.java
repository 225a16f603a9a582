/*
 * Starts the LineChart example activity with its WebView shadowed and plays the page. After the
 * load finishes, the only call is scaleGraph, sized to the view less 30 px on each axis. Once the
 * page reports scaling complete, both series go in one receiveGraphData call.
 */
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
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowChartWebView.class)
public class LineChartTest {

    @Test
    public void scalesThePageToTheViewThenSendsBothSeries() {
        LineChart activity = Robolectric.buildActivity(LineChart.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webkitWebView1);
        ShadowChartWebView page = ShadowChartWebView.of(webView);

        // This runs the delayed load and the post-load wait of 200 ms, after which scaleGraph has
        // been sent.
        page.finishLoading(200);
        assertEquals("file:///android_asset/line.html", webView.getUrl());
        // The size is taken from the laid-out WebView: a 480×800 view, for example, would give
        // scaleGraph([450,770]).
        assertEquals(Collections.singletonList("scaleGraph([" + (webView.getWidth() - 30) + ","
                + (webView.getHeight() - 30) + "]);"), page.calls);

        // The adapter handles this address itself, and it is what releases the data.
        assertTrue(page.navigate("solrito://scalingcompleted"));
        assertEquals("receiveGraphData(["
                + "{\"label\":\"Line 1\",\"data\":[[0,0],[1,1],[2,2]],\"color\":\"#92D050\","
                + "\"threshold\":{\"below\":0.5,\"color\":\"#FF0000\"},"
                + "\"lines\":{\"show\":true,\"steps\":true},\"points\":{\"show\":true}},"
                + "{\"label\":\"Line 2\",\"data\":[[0,2],[1,1],[2,0]],\"color\":\"#0101DF\","
                + "\"threshold\":{\"below\":1,\"color\":\"#FF00FF\"},"
                + "\"lines\":{\"show\":true,\"fill\":true}}]);", page.lastCall());
    }
}
