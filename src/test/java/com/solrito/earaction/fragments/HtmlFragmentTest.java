/*
 * Robolectric tests of HtmlFragment_, built with HTML content and added at once to a bare
 * FragmentActivity so its view exists when the fragment is shown. The tests reach the fragment's
 * WebViewClient through the WebView's shadow and call it as the WebView would: a finished page
 * hides the progress bar, a web link starts one activity for that address, and a mailto link
 * starts an ACTION_SEND email with the address in EXTRA_EMAIL. A fragment built without the
 * buttons argument hides its button panel.
 */
package com.solrito.earaction.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrito.earaction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HtmlFragment_ shown with HTML content in a bare activity. */
@RunWith(RobolectricTestRunner.class)
public class HtmlFragmentTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own host activity.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private View show(HtmlFragment_.FragmentBuilder_ builder) {
        HtmlFragment fragment = builder.paramteterHtmlContent("<p>Hello</p>").build();
        // commitNow runs the transaction before it returns, so getView below already holds the
        // fragment's view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void withoutTheButtonsArgumentHidesTheButtonsAndTheLoadedPageEndsTheProgress() {
        View view = show(HtmlFragment_.builder());
        assertEquals(View.GONE, view.findViewById(R.id.buttonPanel).getVisibility());
        WebView web = view.findViewById(R.id.html_text);
        // Called directly, as the WebView would call it when the page is done.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertEquals(View.GONE, view.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void aWebLinkOpensOnceAndMailtoStartsAnEmail() {
        WebView web = show(HtmlFragment_.builder().parameterShowButons(true)).findViewById(R.id.html_text);
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, "http://hearing-info.example"));
        assertEquals("http://hearing-info.example", shadowOf(host).getNextStartedActivity().getDataString());
        // A second read finds nothing, so the link started exactly one activity.
        assertNull(shadowOf(host).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@hearing-info.example"));
        // The mailto link is taken as well, and is turned into an email whose EXTRA_EMAIL holds
        // just the address.
        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@hearing-info.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
