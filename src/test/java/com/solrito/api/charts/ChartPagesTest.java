/*
 * Reads each chart page from the app's assets, together with the scripts that page references by
 * src. It then checks that the combined text declares every function the adapters call. The page
 * list comes from string resources: each URL paired with its data method, plus the example pages
 * by name.
 */
package com.solrito.api.charts;

import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pages the adapters load are in the app's assets with the functions they call, and the
 * flot scripts the build installs with npm are packaged beside them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartPagesTest {

    private static final String ASSETS = "file:///android_asset/";

    /**
     * Using \A as the delimiter makes the whole stream a single token, so next returns the entire
     * asset. An empty asset makes next throw. Both streams are closed on exit.
     */
    private static String asset(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path);
             Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** The page at url, with the scripts it loads from the assets, defines each function. */
    private static void assertPage(String url, String... functions) throws IOException {
        assertTrue(url, url.startsWith(ASSETS));
        String html = asset(url.substring(ASSETS.length()));
        StringBuilder code = new StringBuilder(html);
        // This matches only a double-quoted src directly after "<script ", and the path is opened
        // relative to the assets root.
        Matcher script = Pattern.compile("<script src=\"([^\"]+)\"").matcher(html);
        int scripts = 0;
        for (; script.find(); scripts++) {
            // The script texts are appended so that functions defined in them count as defined by
            // the page.
            code.append(asset(script.group(1)));
        }
        assertTrue(url, scripts >= 4); // jquery, flot, a plugin and chart.js
        for (String function : functions) {
            // A plain text search for "function name(", so a function assigned as name = function(
            // would not be found.
            assertTrue(url + " " + function, code.indexOf("function " + function + "(") >= 0);
        }
    }

    @Test
    public void everyChartPageIsAnAssetWithItsFunctionsAndScripts() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // Each pair holds the string resource of a page URL and the resource of the data method
        // that page must define.
        int[][] pages = {
                {com.solrito.earaction.R.string.volume_url, com.solrito.earaction.R.string.volume_data_method},
                {com.solrito.earaction.R.string.show_bars_audiometry_url,
                        com.solrito.earaction.R.string.show_bars_audiometry_data_method},
                {com.solrito.earaction.R.string.show_bars_audiometry_result_url,
                        com.solrito.earaction.R.string.show_bars_audiometry_result_data_method}};
        for (int[] page : pages) {
            // Every app page must also define scaleGraph, which the adapters call before sending
            // data.
            assertPage(app.getString(page[0]), app.getString(page[1]), "scaleGraph");
        }
        assertPage(ASSETS + "line.html", "receiveGraphData", "scaleGraph");
        assertPage(ASSETS + "pie.html", "receiveGraphData");
        assertPage(ASSETS + "realTimeLine.html", "receiveGraphData", "update", "scaleGraph");
    }
}
