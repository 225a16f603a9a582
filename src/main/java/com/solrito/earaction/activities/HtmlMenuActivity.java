package com.solrito.earaction.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrito.earaction.R;
import com.solrito.earaction.fragments.HtmlFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_html_menu)
public class HtmlMenuActivity extends AbsMenuActivity {

    /**
     * Extra keys read in onCreate; callers fill them as in
     * AbsMenuActivity.buildHtmlActivityIntent.
     */
    public static final String PARAMETER_PAGE_NAME = "pagename";

    public static final String PARAMETER_TILE_ID = "tileid";
    public static final String PARAMETER_HTML_URL = "htmlurl";
    public static final String PARAMETER_HTML_CONTENT = "htmlcontent";
    public static final String PARAMETER_SHOW_FAVORITE_MENU = "showfavoritemenu";
    public static final String PARAMETER_SHOW_BUTTONS = "showbuttons";
    public static final String PARAMETER_TITLE_NAME = "titlename";

    protected String mExtraPageName;
    protected long mExtraTileId;
    protected String mExtraTitleName;
    protected String mExtraHtmlContent;
    protected Boolean mExtraShowFavoriteMenu = false;
    protected Boolean mExtraShowButtons = false;
    protected WebView mHtmlText;
    public String mExtraHtmlUrl;

    private int mShortAnimationDuration = 0;

    private HtmlFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set after super.onCreate, so it replaces any id taken from the extras; tapping the
        // Imprint entry from this screen therefore starts nothing.
        setMenuItemId(MENU_ITEM_IMPRINT_ID);

        // überprüfe Parameter
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mExtraPageName = extras.getString(PARAMETER_PAGE_NAME);
            // Missing keys give 0 from getLong and false from getBoolean; string getters give
            // null.
            mExtraTileId = extras.getLong(PARAMETER_TILE_ID);
            mExtraTitleName = extras.getString(PARAMETER_TITLE_NAME);
            mExtraHtmlUrl = extras.getString(PARAMETER_HTML_URL);
            mExtraHtmlContent = extras.getString(PARAMETER_HTML_CONTENT);
            mExtraShowFavoriteMenu = extras.getBoolean(PARAMETER_SHOW_FAVORITE_MENU);
            mExtraShowButtons = extras.getBoolean(PARAMETER_SHOW_BUTTONS);
        }

    }

    @AfterViews
    @Override

    protected void afterViews() {

        // The base call may already set a title from a resource id; a page name string below
        // replaces it.
        super.afterViews();

        mHtmlText = (WebView) findViewById(R.id.html_text);

        final ActionBar actionBar = getSupportActionBar();
        // if caller send page name id ..
        if (actionBar != null) {
            if (mExtraPageName != null) {
                actionBar.setTitle(mExtraPageName);
            }
        }

        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_longAnimTime);

        mHtmlText.setVisibility(View.VISIBLE);

        mHtmlText.setWebViewClient(new HtmltextWebViewClient());

        // A URL takes precedence when both a URL and inline HTML are supplied; with neither, the
        // WebView stays empty.
        if (mExtraHtmlUrl != null) {
            mHtmlText.loadUrl(mExtraHtmlUrl);
        } else if (mExtraHtmlContent != null) {
            // Loads the inline markup as UTF-8 HTML with an empty base URL and no history URL.
            mHtmlText.loadDataWithBaseURL("", mExtraHtmlContent, "text/html", "UTF-8", "");
        }

        // A transparent background lets the layout's own background show through the page.
        mHtmlText.setBackgroundColor(Color.TRANSPARENT);

        mHtmlText.getSettings().setJavaScriptEnabled(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the caller's drawer entry each time the screen comes to the front.
        setMenuItemChecked(mExtraMenuPosition, true);
    }

    private class HtmltextWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Makes sure the WebView is shown once a page has finished loading.
            mHtmlText.setVisibility(View.VISIBLE);

        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            Intent intent;
            Uri uri = null;
            if (url.startsWith("mailto:")) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                // MailTo.parse extracts the recipient address from the link; subject and body are
                // sent empty.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { MailTo.parse(url).getTo() } );
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                startActivity(emailIntent);
            }
            else
            {
                if (url.startsWith("tel:")) {
                    Intent telIntent = new Intent(Intent.ACTION_VIEW);
                    // A tel link is passed unchanged as the data of a view intent.
                    telIntent.setData(Uri.parse(url));
                    startActivity(telIntent);
                }
                else
                {
                    // Any other scheme, for example http, opens with whatever app handles a view
                    // intent for that URI.
                    uri = Uri.parse(url);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

    }

}
