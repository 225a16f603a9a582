/*
 * Robolectric tests for EarOverview_. The first test checks that the activity's WebView loads the
 * page named by a string resource, then reads the same page from the app's assets. It feeds each
 * custom-scheme link in that page to the WebView's client and checks that each link starts
 * SimplePart_ with a title matching the link text. The second test checks that any other URL is
 * consumed without starting an activity, and that the back button navigates up to YourEar.
 * partNames is package-visible, and SimplePartTest reuses it to walk every part.
 */
package com.solrito.earaction.activities.yourear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrito.earaction.R;
import com.solrito.earaction.UpNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** EarOverview_ as the "Structure of the ear" row opens it: its page, its links and its back button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpNavigation.class)
public class EarOverviewTest {

    /** The names of EarOverview.EarUrlParts, a private enum. */
    static List<String> partNames() throws Exception {
        // The names are read by reflection because the enum is private. The list holds each
        // constant's toString value, which is what the links are compared against.
        List<String> names = new ArrayList<>();
        // A nested class is loaded by its binary name, so the enum is looked up as the outer class
        // name plus "$EarUrlParts".
        for (Object part : Class.forName(EarOverview.class.getName() + "$EarUrlParts").getEnumConstants()) {
            names.add(part.toString());
        }
        return names;
    }

    @Test
    public void pageLinksEveryPartAndEachLinkOpensThatPart() throws Exception {
        EarOverview_ overview = Robolectric.buildActivity(EarOverview_.class).setup().get();
        WebView view = (WebView) overview.findViewById(R.id.earOverviewWebView);
        String url = overview.getString(R.string.internal_link_overview_ear);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        String page;
        try (InputStream in = overview.getAssets().open(url.replace("file:///android_asset/", ""))) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as a single token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        WebViewClient client = shadowOf(view).getWebViewClient();
        List<String> linked = new ArrayList<>();
        // Group 1 is the part name after the ear/ path, limited to word characters. Group 2 is the
        // visible link text, up to the next '<'.
        Matcher link = Pattern.compile("href=\"solrito://earaction/ear/(\\w+)\">([^<]+)<").matcher(page);
        while (link.find()) {
            linked.add(link.group(1));
            // A true result means the client handles the URL itself instead of letting the WebView
            // load it.
            assertTrue(client.shouldOverrideUrlLoading(view, "solrito://earaction/ear/" + link.group(1)));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own link started.
            Intent part = shadowOf(overview).getNextStartedActivity();
            assertEquals(SimplePart_.class.getName(), part.getComponent().getClassName());
            // Each link's text is the title of the part it opens.
            assertEquals(link.group(2), overview.getString(part.getIntExtra(SimplePart.BUNDLE_EXTRAS_PART_TITLE_KEY, 0)));
        }
        // Set equality below ignores order and duplicates, so the link count is checked on its
        // own.
        assertEquals(16, linked.size());
        assertEquals(new TreeSet<>(partNames()), new TreeSet<>(linked));
        // The page has no other links.
        assertEquals(linked.size(), page.split("href=").length - 1);
    }

    @Test
    public void otherLinksOpenNothingAndBackGoesBack() throws Exception {
        EarOverview_ overview = Robolectric.buildActivity(EarOverview_.class).setup().get();
        WebView view = (WebView) overview.findViewById(R.id.earOverviewWebView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The four URLs are an external page, the overview page itself, a different path under the
        // same scheme, and a part name followed by an extra segment.
        for (String other : Arrays.asList("http://hearing-info.example", "file:///android_asset/ear_overview.html",
                "solrito://earaction/hearing/Schnecke", "solrito://earaction/ear/Schnecke/more")) {
            // Each URL is still consumed, so the WebView never navigates away from the overview.
            assertTrue(client.shouldOverrideUrlLoading(view, other));
            assertNull(shadowOf(overview).getNextStartedActivity());
        }
        // UpNavigation is installed as a shadow through @Config. upTo is handed the back-button
        // click as a lambda, and its result must be YourEar's class name.
        assertEquals(YourEar.class.getName(), UpNavigation.upTo(() -> overview.findViewById(R.id.backbtn).performClick()));
    }
}
