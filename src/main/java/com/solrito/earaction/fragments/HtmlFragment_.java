/*
 * Subclass of HtmlFragment that fills the parent's argument fields and view fields, then starts
 * the parent's setup. The builder stores values in a Bundle under fixed keys, and build sets that
 * Bundle as the fragment's arguments. In onCreate the stored values are copied into the parent's
 * fields, and a listener is registered on this fragment's own notifier. Once the view exists,
 * onViewCreated fires the notifier, so onViewChanged looks up the WebView, button panel and
 * progress bar and then calls initFragment. onDestroyView clears those view references again.
 */
package com.solrito.earaction.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.solrito.earaction.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HtmlFragment_
        extends HtmlFragment
        implements HasViews, OnViewChangedListener {

    public static final String PARAMETER_TITLE_ID_ARG = "titleTitle";
    public static final String PARAMETER_ICON_ID_ARG = "icon";
    public static final String PARAMTER_HTML_URL_ARG = "htmlurl";
    public static final String PARAMTETER_HTML_CONTENT_ARG = "htmlcontent";
    public static final String PARAMTETER_SHOW_FAVORITE_MENU_ARG = "PARAMETER_SHOW_FAVORITE_MENU";
    public static final String PARAMETER_SHOW_BUTONS_ARG = "showbuttons";
    /**
     * Collects the listeners registered while onCreate runs and fires them once the view has been
     * created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in init_ attach to it;
        // restoring the previous notifier afterwards leaves any other notifier's listeners where
        // they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the parent's onCreate already sees the argument values.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so lookups give null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; fragment_html is inflated only when the parent returns null,
        // with attachToRoot false so the container is not joined here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_html, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the fragment from holding the destroyed view tree; onViewChanged fills these
        // fields again for the next view.
        contentView_ = null;
        mHtmlText = null;
        mButtonPanel = null;
        mProgressbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after the parent's onViewCreated, so view lookups in onViewChanged find the
        // inflated tree.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts expect html_text to be a WebView and progressbar a ProgressBar; initFragment
        // runs only after all three fields are set.
        mHtmlText = ((WebView) hasViews.internalFindViewById(R.id.html_text));
        mButtonPanel = hasViews.internalFindViewById(R.id.buttonPanel);
        mProgressbar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressbar));
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = this.getArguments();
        if (args_ != null) {
            // The keys match the constants above and the builder; a missing key leaves the field
            // at its prior value.
            if (args_.containsKey("titleTitle")) {
                parameterTitleId = args_.getInt("titleTitle");
            }
            if (args_.containsKey("icon")) {
                parameterIconId = args_.getInt("icon");
            }
            if (args_.containsKey("htmlurl")) {
                paramterHtmlUrl = args_.getString("htmlurl");
            }
            if (args_.containsKey("htmlcontent")) {
                paramteterHtmlContent = args_.getString("htmlcontent");
            }
            if (args_.containsKey("PARAMETER_SHOW_FAVORITE_MENU")) {
                // Stored with putSerializable, so it is read back by a cast to Boolean.
                paramteterShowFavoriteMenu = ((Boolean) args_.getSerializable("PARAMETER_SHOW_FAVORITE_MENU"));
            }
            if (args_.containsKey("showbuttons")) {
                parameterShowButons = ((Boolean) args_.getSerializable("showbuttons"));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, HtmlFragment> {

        @Override
        public HtmlFragment build() {
            // Building this subclass, not HtmlFragment, is what makes onCreate copy the arguments.
            HtmlFragment_ fragment_ = new HtmlFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder for chaining, e.g.
         * builder().paramterHtmlUrl(url).parameterShowButons(true).build().
         */
        public FragmentBuilder_ parameterTitleId(int parameterTitleId) {
            args.putInt("titleTitle", parameterTitleId);
            return this;
        }

        public FragmentBuilder_ parameterIconId(int parameterIconId) {
            args.putInt("icon", parameterIconId);
            return this;
        }

        public FragmentBuilder_ paramterHtmlUrl(String paramterHtmlUrl) {
            args.putString("htmlurl", paramterHtmlUrl);
            return this;
        }

        public FragmentBuilder_ paramteterHtmlContent(String paramteterHtmlContent) {
            args.putString("htmlcontent", paramteterHtmlContent);
            return this;
        }

        public FragmentBuilder_ paramteterShowFavoriteMenu(Boolean paramteterShowFavoriteMenu) {
            args.putSerializable("PARAMETER_SHOW_FAVORITE_MENU", paramteterShowFavoriteMenu);
            return this;
        }

        public FragmentBuilder_ parameterShowButons(Boolean parameterShowButons) {
            args.putSerializable("showbuttons", parameterShowButons);
            return this;
        }
    }

}
