/*
 * Shows either a remote page or an HTML string in a WebView with JavaScript on and a transparent
 * background, keeping a progress bar visible until a page finishes loading. When both a URL and
 * content are given, the URL is loaded. Links the page tries to follow are all handed to other
 * apps through Intents instead of loading inside the WebView: mailto links become a send intent,
 * tel and every other link an ACTION_VIEW. onBackPressed lets the host step back through the
 * WebView's history.
 */
package com.solrito.earaction.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solrito.earaction.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * This Fragment shows Html content or a url in a WebView
 *
 */
@EFragment(R.layout.fragment_html)
public class HtmlFragment extends Fragment {
    public static final String TAG = HtmlFragment.class.getSimpleName();

    /**
     * Argument keys read by the annotated fields below.
     */
    public static final String PARAMETER_HTML_URL = "htmlurl";
    public static final String PARAMETER_HTML_CONTENT = "htmlcontent";
    public static final String PARAMETER_TITLE_ID = "titleTitle";
    public static final String PARAMETER_ICON_ID = "icon";
    public static final String PARAMETER_SHOW_BUTTONS = "showbuttons";
    public static final String PARAMETER_SHOW_FAVORITE_MENU = "PARAMETER_SHOW_FAVORITE_MENU";

    @FragmentArg(PARAMETER_HTML_URL)
    protected String paramterHtmlUrl;

    @FragmentArg(PARAMETER_HTML_CONTENT)
    protected String paramteterHtmlContent;

    @FragmentArg(PARAMETER_TITLE_ID)
    protected int parameterTitleId;

    /**
     * Boolean wrappers stay null when the argument is absent.
     */
    @FragmentArg(PARAMETER_SHOW_FAVORITE_MENU)
    protected Boolean paramteterShowFavoriteMenu;

    @FragmentArg(PARAMETER_ICON_ID)
    protected int parameterIconId = 0;

    @FragmentArg(PARAMETER_SHOW_BUTTONS)
    protected Boolean parameterShowButons;

    @ViewById(R.id.buttonPanel)
    protected View mButtonPanel;

    @ViewById(R.id.html_text)
    protected WebView mHtmlText;

    @ViewById(R.id.progressbar)
    protected ProgressBar mProgressbar;

    // ******* BEGIN FIELDS ********

    private MenuItem favoriteMenuItem;
    /**
     * Holds the platform's long animation duration in milliseconds, read in initFragment.
     */
    private int mShortAnimationDuration = 0;

    public HtmlFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @AfterViews
    protected void initFragment() {
        // Skips all setup when the fragment is not attached, since getResources needs an attached
        // activity.
        if (getActivity() != null && isAdded() ) {
            setHasOptionsMenu(true);
            mShortAnimationDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
            mProgressbar.setVisibility(View.VISIBLE);
            mHtmlText.setVisibility(View.VISIBLE);
            mHtmlText.setWebViewClient(new HtmltextWebViewClient());
            // Without the show-buttons argument the buttons stay hidden.
            if (!Boolean.TRUE.equals(parameterShowButons)) {
                mButtonPanel.setVisibility(View.GONE);
            }
            // The URL takes precedence: content is loaded only when no URL is given, and with
            // neither nothing is loaded.
            if (paramterHtmlUrl != null) {
                mHtmlText.loadUrl(paramterHtmlUrl);
            } else if (paramteterHtmlContent != null) {
                mHtmlText.loadDataWithBaseURL("", paramteterHtmlContent, "text/html", "UTF-8", "");
            }
            mHtmlText.setBackgroundColor(Color.TRANSPARENT);
            mHtmlText.getSettings().setJavaScriptEnabled(true);
        }
    }

    public String getPageTitle() {
        // Null when the WebView field is not set; otherwise the current page's title, which can
        // itself be null before a page loads.
        return mHtmlText != null ? mHtmlText.getTitle() : null;
    }

    /**
     * Returns true when it consumed the press by going back one page and false when the host
     * should handle it; it requires the WebView to be set.
     */
    public boolean onBackPressed() {
        boolean result = false;
        if (mHtmlText.canGoBack()) {
            mHtmlText.goBack();
            result = true;
        }
        return result;
    }

    private class HtmltextWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The views are dropped with the fragment's view, which a late page may outlive.
            if (mProgressbar != null) {
                mProgressbar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is consumed by returning true, so the WebView never follows links
            // itself and shows only what loadUrl or loadDataWithBaseURL gave it.
            if (url.startsWith("mailto:")) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                // MailTo.parse extracts the recipient part of the mailto URL; subject and body
                // start empty.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
                        MailTo.parse(url).getTo() });
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                startActivity(emailIntent);
            } else {
                if (url.startsWith("tel:")) {
                    // tel links are opened with ACTION_VIEW rather than placing a call.
                    final Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    callIntent.setData(Uri.parse(url));
                    startActivity(callIntent);
                } else {
                    final Uri target = Uri.parse(url);
                    final Intent i = new Intent(Intent.ACTION_VIEW, target);
                    // startActivity throws ActivityNotFoundException when no app handles the URI.
                    startActivity(i);
                }
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Defers to the default, which lets the WebView load each request normally.
            return super.shouldInterceptRequest(view, url);
        }
    }

}
