package com.solrito.earaction.activities.yourear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.solrito.earaction.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.ear_overview)
public class EarOverview extends AppCompatActivity {
    /**
     * String.matches must cover the whole URL, and Java's \w+ accepts only ASCII letters, digits
     * and underscore. A name like Ovales_Fenster therefore passes, while a trailing slash, a query
     * or an extra path segment makes the match fail and the link is ignored.
     */
    public static final String EXPECTED_URL_REGEX = "solrito://earaction/ear/\\w+";

    /**
     * Not private because the generated subclass assigns it directly.
     */
    @ViewById
    protected Button backbtn;
    private WebView webView;

    /*
     * Having this, the array does not need to be recreated every time.
     */
    private static final int[] EMPTY_ARRAY = new int[]{};
    /**
     * Each constant's name is the exact segment a page link must end with, because Enum.valueOf
     * matches names case-sensitively. A constant holds the part's title, header, description and
     * image resource ids plus five problem arrays, where index i of every array describes the same
     * problem. In every constant here the five arrays have equal length: three for Gehoergang, two
     * for Schnecke and Hoernerv, and one or zero elsewhere.
     */
    private enum EarUrlParts {
        //Äußeres Ohr
        Ohrmuschel(
                R.string.txt_ear_overview_auricle_title, R.string.txt_ear_overview_auricle_header, R.string.txt_ear_overview_auricle, R.drawable.ear_overview_auricle, new int[]{R.string.txt_ear_overview_auricle_problem_title},  //Problem 1
                new int[]{R.string.txt_ear_overview_auricle_problem_type}, new int[]{R.string.txt_ear_overview_auricle_problem_cause}, new int[]{R.string.txt_ear_overview_auricle_problem_symptons}, new int[]{R.string.txt_ear_overview_auricle_problem_therapy}),

        Gehoergang(
                R.string.txt_ear_overview_earcanal_title, R.string.txt_ear_overview_earcanal_header, R.string.txt_ear_overview_earcanal, R.drawable.ear_overview_earcanal, new int[]{R.string.txt_ear_overview_earcanal_problem1_title,  //Problem 1
                R.string.txt_ear_overview_earcanal_problem2_title,        //Problem 2
                R.string.txt_ear_overview_earcanal_problem3_title},       //Problem 3

                new int[]{R.string.txt_ear_overview_earcanal_problem1_type, R.string.txt_ear_overview_earcanal_problem2_type, R.string.txt_ear_overview_earcanal_problem3_type}, new int[]{R.string.txt_ear_overview_earcanal_problem1_cause, R.string.txt_ear_overview_earcanal_problem2_cause, R.string.txt_ear_overview_earcanal_problem3_cause}, new int[]{R.string.txt_ear_overview_earcanal_problem1_symptons, R.string.txt_ear_overview_earcanal_problem2_symptons, R.string.txt_ear_overview_earcanal_problem3_symptons}, new int[]{R.string.txt_ear_overview_earcanal_problem1_therapy, R.string.txt_ear_overview_earcanal_problem2_therapy, R.string.txt_ear_overview_earcanal_problem3_therapy}),

        //Mittleres Ohr
        Trommelfell(
                R.string.txt_ear_overview_drumhead_title, R.string.txt_ear_overview_drumhead_header, R.string.txt_ear_overview_drumhead, R.drawable.ear_overview_drumhead, new int[]{R.string.txt_ear_overview_drumhead_problem_title},
                new int[]{R.string.txt_ear_overview_drumhead_problem_type}, new int[]{R.string.txt_ear_overview_drumhead_problem_cause}, new int[]{R.string.txt_ear_overview_drumhead_problem_symptons}, new int[]{R.string.txt_ear_overview_drumhead_problem_therapy}),

        Paukenhoehle(
                R.string.txt_ear_overview_tympaniccavity_title, R.string.txt_ear_overview_tympaniccavity_header, R.string.txt_ear_overview_tympaniccavity, R.drawable.ear_overview_tympaniccavity, new int[]{R.string.txt_ear_overview_eustachiantube_problem_title}, //*Problem 1
                new int[]{R.string.txt_ear_overview_eustachiantube_problem_type}, new int[]{R.string.txt_ear_overview_eustachiantube_problem_cause}, new int[]{R.string.txt_ear_overview_eustachiantube_problem_symptons}, new int[]{R.string.txt_ear_overview_eustachiantube_problem_therapy}),

        Ohrtrompete(
                R.string.txt_ear_overview_eustachiantube_title, R.string.txt_ear_overview_eustachiantube_header, R.string.txt_ear_overview_eustachiantube, R.drawable.ear_overview_eustachiantube, new int[]{R.string.txt_ear_overview_eustachiantube_problem_title}, //*Problem 1
                new int[]{R.string.txt_ear_overview_eustachiantube_problem_type}, new int[]{R.string.txt_ear_overview_eustachiantube_problem_cause}, new int[]{R.string.txt_ear_overview_eustachiantube_problem_symptons}, new int[]{R.string.txt_ear_overview_eustachiantube_problem_therapy}),

        //Inneres Ohr
        Schnecke(
                R.string.txt_ear_overview_cochlea_title, R.string.txt_ear_overview_cochlea_header, R.string.txt_ear_overview_cochlea, R.drawable.ear_overview_cochlea, new int[]{R.string.txt_ear_overview_cochlea_problem1_title,              //Problem 1
                R.string.txt_ear_overview_cochlea_problem2_title},      //Problem 2

                new int[]{R.string.txt_ear_overview_cochlea_problem1_type, R.string.txt_ear_overview_cochlea_problem2_type}, new int[]{R.string.txt_ear_overview_cochlea_problem1_cause, R.string.txt_ear_overview_cochlea_problem2_cause}, new int[]{R.string.txt_ear_overview_cochlea_problem1_symptons, R.string.txt_ear_overview_cochlea_problem2_symptons}, new int[]{R.string.txt_ear_overview_cochlea_problem1_therapy, R.string.txt_ear_overview_cochlea_problem2_therapy}),

        Hoernerv(
                R.string.txt_ear_overview_acousticnerve_title, R.string.txt_ear_overview_acousticnerve_header, R.string.txt_ear_overview_acousticnerve, R.drawable.ear_overview_acousticnerve, new int[]{R.string.txt_ear_overview_acousticnerve_problem1_title,              //Problem 1
                R.string.txt_ear_overview_acousticnerve_problem2_title},

                new int[]{R.string.txt_ear_overview_acousticnerve_problem1_type, R.string.txt_ear_overview_acousticnerve_problem2_type}, new int[]{R.string.txt_ear_overview_acousticnerve_problem1_cause, R.string.txt_ear_overview_acousticnerve_problem2_cause}, new int[]{R.string.txt_ear_overview_acousticnerve_problem1_symptons, R.string.txt_ear_overview_acousticnerve_problem2_symptons}, new int[]{R.string.txt_ear_overview_acousticnerve_problem1_therapy, R.string.txt_ear_overview_acousticnerve_problem2_therapy}),

        /**
         * Built with the four-argument constructor, so it carries no problems and all five of its
         * arrays are the shared empty array.
         */
        Bogengaenge(
                R.string.txt_ear_overview_archways_title, R.string.txt_ear_overview_archways_header, R.string.txt_ear_overview_archways, R.drawable.ear_overview_archways),

        //Gehörknochen
        Steigbuegel(
                R.string.txt_ear_overview_stapes_title, R.string.txt_ear_overview_stapes_header, R.string.txt_ear_overview_stapes, R.drawable.ear_overview_ossicle, new int[]{R.string.txt_ear_overview_stapes_problem_title},  //Problem 1
                new int[]{R.string.txt_ear_overview_stapes_problem_type},
                new int[]{R.string.txt_ear_overview_stapes_problem_cause},
                new int[]{R.string.txt_ear_overview_stapes_problem_symptons},
                new int[]{R.string.txt_ear_overview_stapes_problem_therapy}),

        /**
         * Steigbuegel, Amboss, Hammer and Ovales_Fenster all reuse R.drawable.ear_overview_ossicle
         * as their image; only their texts differ.
         */
        Amboss(
                R.string.txt_ear_overview_ambos_title, R.string.txt_ear_overview_ambos_header, R.string.txt_ear_overview_ambos, R.drawable.ear_overview_ossicle, new int[]{R.string.txt_ear_overview_ambos_problem_title},  //Problem 1
                new int[]{R.string.txt_ear_overview_ambos_problem_type},
                new int[]{R.string.txt_ear_overview_ambos_problem_cause},
                new int[]{R.string.txt_ear_overview_ambos_problem_symptons},
                new int[]{R.string.txt_ear_overview_ambos_problem_therapy}),

        Hammer(
                R.string.txt_ear_overview_hammer_title, R.string.txt_ear_overview_hammer_header, R.string.txt_ear_overview_hammer, R.drawable.ear_overview_ossicle, new int[]{R.string.txt_ear_overview_hammer_problem_title},  //Problem 1
                new int[]{R.string.txt_ear_overview_hammer_problem_type},
                new int[]{R.string.txt_ear_overview_hammer_problem_cause},
                new int[]{R.string.txt_ear_overview_hammer_problem_symptons},
                new int[]{R.string.txt_ear_overview_hammer_problem_therapy}),

        Schaedelknochen(
                R.string.txt_ear_overview_cranialbone_title, R.string.txt_ear_overview_cranialbone_header, R.string.txt_ear_overview_cranialbone, R.drawable.ear_overview_cranialbone, new int[]{R.string.txt_ear_overview_cranialbone_problem_title},  //Problem 1
                new int[]{R.string.txt_ear_overview_cranialbone_problem_type},
                new int[]{R.string.txt_ear_overview_cranialbone_problem_cause},
                new int[]{R.string.txt_ear_overview_cranialbone_problem_symptons},
                new int[]{R.string.txt_ear_overview_cranialbone_problem_therapy}),

        /**
         * The underscore is covered by \w in EXPECTED_URL_REGEX, so a link ends in Ovales_Fenster
         * verbatim.
         */
        Ovales_Fenster(
                R.string.txt_ear_overview_ovalwindow_title, R.string.txt_ear_overview_ovalwindow_header, R.string.txt_ear_overview_ovalwindow, R.drawable.ear_overview_ossicle, new int[]{R.string.txt_ear_overview_ovalwindow_problem_title},  //Problem 1
                new int[]{R.string.txt_ear_overview_ovalwindow_problem_type},
                new int[]{R.string.txt_ear_overview_ovalwindow_problem_cause},
                new int[]{R.string.txt_ear_overview_ovalwindow_problem_symptons},
                new int[]{R.string.txt_ear_overview_ovalwindow_problem_therapy}),

        /**
         * This constant and the next two are lower-case, so their links must end in lower-case
         * innerear, middleear or externalear exactly.
         */
        innerear(
                R.string.txt_ear_overview_innerear_title, R.string.txt_ear_overview_innerear_header, R.string.txt_ear_overview_innerear, R.drawable.ear_overview_innerear),

        middleear(
                R.string.txt_ear_overview_middleear_title, R.string.txt_ear_overview_middleear_header, R.string.txt_ear_overview_middleear, R.drawable.ear_overview_middleear),

        externalear(
                R.string.txt_ear_overview_externalear_title, R.string.txt_ear_overview_externalear_header, R.string.txt_ear_overview_externalear, R.drawable.ear_overview_externalear);

        private final int partTitle;
        private final int partHeader;
        private final int partDesc;
        private final int partImage;

        /**
         * problemTitles[i] names the problem whose type, cause, symptoms and therapy sit at index
         * i of the four arrays below.
         */
        private final int[] problemTitles;

        private final int[] problemTypes;
        private final int[] problemCauses;
        private final int[] problemSymptones;
        private final int[] problemTherapies;

        /**
         * Stores the arrays by reference, not as copies. The four-argument constants therefore all
         * share the single EMPTY_ARRAY instance, which works because a zero-length array has no
         * elements to change.
         */
        EarUrlParts(int partTitle, int partHeader, int partDesc, int partImage, int[] problemTitles, int[] problemTypes, int[] problemCauses, int[] problemSymptones, int[] problemTherapies) {
            this.partTitle = partTitle;
            this.partHeader = partHeader;
            this.partDesc = partDesc;
            this.partImage = partImage;
            this.problemTitles = problemTitles;
            this.problemTypes = problemTypes;
            this.problemCauses = problemCauses;
            this.problemSymptones = problemSymptones;
            this.problemTherapies = problemTherapies;
        }

        /**
         * Used for parts with no listed problems; passing EMPTY_ARRAY gives SimplePart zero-length
         * arrays instead of null references.
         */
        EarUrlParts(int partTitle, int partHeader, int partDesc, int partImage) {
            this(partTitle, partHeader, partDesc, partImage, EMPTY_ARRAY, EMPTY_ARRAY, EMPTY_ARRAY, EMPTY_ARRAY, EMPTY_ARRAY);
        }

        /**
         * Passes all nine stored values plus the context to SimplePart.getIntentForPart and starts
         * the returned intent on that context; the link handler passes the activity as the
         * context.
         */
        public void showActivity(Context c) {
            c.startActivity(SimplePart.getIntentForPart(partTitle, partHeader, partDesc, partImage, problemTitles, problemTypes,
                    problemCauses, problemSymptones, problemTherapies, c));
        }
    }

    /**
     * Runs after the generated subclass has set the content view and injected backbtn, which is
     * why backbtn can be styled here.
     */
    @AfterViews
    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // The button shows its label as glyphs from the Material Icons font asset; createFromAsset
        // throws a RuntimeException if that file is missing from assets.
        final Typeface icon_font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
        backbtn.setTypeface(icon_font);

        webView = (WebView) findViewById(R.id.earOverviewWebView);
        // The start URL comes from a string resource; the client set below handles the links
        // tapped on that page.
        webView.loadUrl(getString(R.string.internal_link_overview_ear));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            // Returning true for every URL stops the WebView from loading anything it is asked to
            // navigate to, matching or not. A matching link only launches a detail activity, and
            // the overview page stays on screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.matches(EXPECTED_URL_REGEX)) {
                    String[] urlParams = url.split("/");
                    // valueOf throws IllegalArgumentException when the matched segment names no
                    // constant, such as a lower-cased schnecke, and the exception is not caught in
                    // this method.
                    EarUrlParts.valueOf(urlParams[urlParams.length - 1]).showActivity(EarOverview.this);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

        });
    }


    /*
     * Button Presses.
     */
    @Click(R.id.backbtn)
    protected void onBackBtnClick(View v) {
        // Uses the activity's up navigation; the boolean result telling whether it succeeded is
        // ignored.
        onNavigateUp();
    }

}
