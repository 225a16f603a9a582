/*
 * Starts HtmlMenuActivity_ from a hand-made intent carrying a page name, a title, a URL, HTML
 * content and two display flags, then inspects its WebView through Robolectric's shadow. The first
 * test checks that a given URL is loaded in place of the content and that content alone is loaded
 * as data. The second drives the WebViewClient the activity installs and checks which intent each
 * link scheme starts.
 */
package com.solrito.earaction.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrito.earaction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HtmlMenuActivity_ started with the extras that AbsMenuActivity.buildHtmlActivityIntent writes. */
@RunWith(RobolectricTestRunner.class)
public class HtmlMenuActivityTest {

    private static HtmlMenuActivity_ start(String url, String content) {
        // The favourite menu and the buttons are turned off, because the tests only need the
        // toolbar and the WebView.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlMenuActivity_.class)
                .putExtra(HtmlMenuActivity.PARAMETER_PAGE_NAME, "Links")
                .putExtra(HtmlMenuActivity.PARAMETER_TITLE_NAME, "Links title")
                .putExtra(HtmlMenuActivity.PARAMETER_HTML_URL, url)
                .putExtra(HtmlMenuActivity.PARAMETER_HTML_CONTENT, content)
                .putExtra(HtmlMenuActivity.PARAMETER_SHOW_FAVORITE_MENU, false)
                .putExtra(HtmlMenuActivity.PARAMETER_SHOW_BUTTONS, false);
        return Robolectric.buildActivity(HtmlMenuActivity_.class, intent).setup().get();
    }

    private static WebView webView(HtmlMenuActivity_ activity) {
        return (WebView) activity.findViewById(R.id.html_text);
    }

    @Test
    public void showsThePageNameAndLoadsTheUrlBeforeTheContent() {
        // Both a URL and content are given here, and the URL is expected to win.
        HtmlMenuActivity_ activity = start("file:///android_asset/page.html", "<p>ignored</p>");
        assertEquals("Links", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("file:///android_asset/page.html", shadowOf(webView(activity)).getLastLoadedUrl());

        HtmlMenuActivity_ content = start(null, "<p>Hello</p>");
        // With a null URL the content goes through loadDataWithBaseURL, and the shadow keeps the
        // data of the last such call.
        assertEquals("<p>Hello</p>", shadowOf(webView(content)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void eachLinkOpensOnceAndMailtoStartsAnEmail() {
        HtmlMenuActivity_ activity = start(null, "<p>Hello</p>");
        WebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Returning true means the client handled the link and the WebView does not load it
        // itself.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0123"));
        Intent tel = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:0123", tel.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(view, "http://hearing-info.example"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://hearing-info.example", web.getDataString());
        // An empty record shows that the web link started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:info@hearing-info.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address after mailto: becomes a one-element EXTRA_EMAIL array on an ACTION_SEND
        // intent.
        assertArrayEquals(new String[]{"info@hearing-info.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
