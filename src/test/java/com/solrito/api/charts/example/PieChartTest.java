/*
 * Starts the PieChart example activity and finishes its page load. The only call is
 * receiveGraphData with both slices, labels, values and colours as JSON, and no scaleGraph call
 * comes before it.
 */
package com.solrito.api.charts.example;

import static org.junit.Assert.assertEquals;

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
public class PieChartTest {

    @Test
    public void sendsTheSlicesWithoutScalingOnceThePageHasFinished() {
        PieChart activity = Robolectric.buildActivity(PieChart.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webkitWebView1);
        ShadowChartWebView page = ShadowChartWebView.of(webView);

        // No scaling step is played, yet the data is already sent after the 200 ms wait.
        page.finishLoading(200);

        assertEquals("file:///android_asset/pie.html", webView.getUrl());
        assertEquals(Collections.singletonList("receiveGraphData(["
                + "{\"label\":\"Consumed\",\"data\":30,\"color\":\"#92D050\"},"
                + "{\"label\":\"Remaining\",\"data\":70,\"color\":\"#D52B2B\"}]);"), page.calls);
    }
}
