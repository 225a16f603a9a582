/*
 * Shows one part of the ear as a screen built from resource ids passed in the launching intent: a
 * title, a header, a description, an image and a set of parallel arrays that describe problems.
 * Callers build the intent with getIntentForPart, which packs every value through getExtrasForPart
 * under the same keys the @Extra fields read. It targets SimplePart_, the subclass
 * AndroidAnnotations generates to inject the views and extras. After injection, afterViews sets up
 * the toolbar, fills the text and image views, and hands each problem to ProblemFactory to be
 * added to the main layout.
 */
package com.solrito.earaction.activities.yourear;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrito.earaction.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.template_ear_overview_part)
public class SimplePart extends AppCompatActivity {

    public static final String BUNDLE_EXTRAS_PART_TITLE_KEY = "BUNDLE_EXTRAS_PART_TITLE_KEY";
    public static final String BUNDLE_EXTRAS_PART_HEADER_KEY = "BUNDLE_EXTRAS_PART_HEADER_KEY";
    public static final String BUNDLE_EXTRAS_PART_DESCRIPTION_KEY = "BUNDLE_EXTRAS_PART_DESCRIPTION_KEY";
    public static final String BUNDLE_EXTRAS_PART_IMAGE_KEY = "BUNDLE_EXTRAS_PART_IMAGE_KEY";
    public static final String BUNDLE_EXTRAS_PART_PROBLEM_TITLES_KEY = "BUNDLE_EXTRAS_PART_PROBLEM_TITLES_KEY";
    public static final String BUNDLE_EXTRAS_PART_PROBLEM_TYPES_KEY = "BUNDLE_EXTRAS_PART_PROBLEM_TYPES_KEY";
    public static final String BUNDLE_EXTRAS_PART_PROBLEM_CAUSES_KEY = "BUNDLE_EXTRAS_PART_PROBLEM_CAUSES_KEY";
    public static final String BUNDLE_EXTRAS_PART_PROBLEM_SYMPTONES_KEY = "BUNDLE_EXTRAS_PART_PROBLEM_SYMPTONES_KEY";
    public static final String BUNDLE_EXTRAS_PART_PROBLEM_THERAPIES_KEY = "BUNDLE_EXTRAS_PART_PROBLEM_THERAPIES_KEY";

    @ViewById
    protected TextView header;
    @ViewById
    protected TextView earOverviewPartHeader;
    @ViewById
    protected TextView earOverviewPartTitle;
    @ViewById
    protected TextView earOverviewPartDescription;
    @ViewById
    protected ImageView earOverviewPartImage;
    @ViewById
    protected LinearLayout earOverviewPartMainLayout;

    @Extra(BUNDLE_EXTRAS_PART_TITLE_KEY)
    protected int resTitle;
    @Extra(BUNDLE_EXTRAS_PART_HEADER_KEY)
    protected int resHeader;
    @Extra(BUNDLE_EXTRAS_PART_DESCRIPTION_KEY)
    protected int resDescription;
    /**
     * This id is boxed, unlike the other ids, and afterViews unboxes it for setImageResource, so
     * the intent must carry an image id.
     */
    @Extra(BUNDLE_EXTRAS_PART_IMAGE_KEY)
    protected Integer resImage;
    /**
     * These are parallel arrays: entry i of each one describes the same problem. The loop in
     * afterViews reads every array at each index of problemTypes, so none may be shorter than
     * problemTypes.
     */
    @Extra(BUNDLE_EXTRAS_PART_PROBLEM_TITLES_KEY)
    protected int[] problemTitles;
    @Extra(BUNDLE_EXTRAS_PART_PROBLEM_TYPES_KEY)
    protected int[] problemTypes;
    @Extra(BUNDLE_EXTRAS_PART_PROBLEM_CAUSES_KEY)
    protected int[] problemCauses;
    @Extra(BUNDLE_EXTRAS_PART_PROBLEM_SYMPTONES_KEY)
    protected int[] problemSymptones;
    @Extra(BUNDLE_EXTRAS_PART_PROBLEM_THERAPIES_KEY)
    protected int[] problemTherapies;

    /**
     * Runs once the views and extras are bound. The toolbar block runs only when the layout
     * contains R.id.toolbar; it installs the toolbar as the action bar with an up arrow and sets
     * the header text and colour.
     */
    @AfterViews
    protected void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            header.setText(R.string.txt_your_ear);
            header.setTextColor(ContextCompat.getColor(this, R.color.ea_orange));
        }

        this.earOverviewPartHeader.setText(resTitle);
        this.earOverviewPartTitle.setText(resHeader);
        this.earOverviewPartDescription.setText(resDescription);
        this.earOverviewPartImage.setImageResource(resImage);

        // Makes one addProblem call per problem, passing a fixed 0 as the second argument plus the
        // layout to add into and this activity; an empty problemTypes array adds nothing.
        for (int i = 0; i < problemTypes.length; i++) {
            ProblemFactory.addProblem(problemTitles[i], 0, problemTypes[i], problemCauses[i], problemSymptones[i], problemTherapies[i], earOverviewPartMainLayout, this);
        }
    }

    /**
     * The up arrow enabled in afterViews arrives as android.R.id.home and goes to onNavigateUp,
     * which consumes the event; any other item gets the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                this.onNavigateUp();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Puts every argument, arrays included, under its key. No array lengths are checked here, so
     * the caller must keep the arrays the same length for afterViews.
     */
    public static Bundle getExtrasForPart(int resTitle, int resHeader, int resDescription, int resImage, int[] resProblemTitles, int[] resProblemTypes, int[] resProblemCauses, int[] resProblemSymptones, int[] resProblemTherapies) {
        Bundle extras = new Bundle();
        extras.putInt(BUNDLE_EXTRAS_PART_TITLE_KEY, resTitle);
        extras.putInt(BUNDLE_EXTRAS_PART_HEADER_KEY, resHeader);
        extras.putInt(BUNDLE_EXTRAS_PART_DESCRIPTION_KEY, resDescription);
        extras.putInt(BUNDLE_EXTRAS_PART_IMAGE_KEY, resImage);
        extras.putIntArray(BUNDLE_EXTRAS_PART_PROBLEM_TITLES_KEY, resProblemTitles);
        extras.putIntArray(BUNDLE_EXTRAS_PART_PROBLEM_TYPES_KEY, resProblemTypes);
        extras.putIntArray(BUNDLE_EXTRAS_PART_PROBLEM_CAUSES_KEY, resProblemCauses);
        extras.putIntArray(BUNDLE_EXTRAS_PART_PROBLEM_SYMPTONES_KEY, resProblemSymptones);
        extras.putIntArray(BUNDLE_EXTRAS_PART_PROBLEM_THERAPIES_KEY, resProblemTherapies);

        return extras;
    }

    /**
     * Targets SimplePart_ because only that generated subclass performs the view and extra
     * injection.
     */
    public static Intent getIntentForPart(int resTitle, int resHeader, int resDescription, int resImage, int[] resProblemTitles, int[] resProblemTypes, int[] resProblemCauses, int[] resProblemSymptones, int[] resProblemTherapies, Context context) {
        Intent i = new Intent(context, SimplePart_.class);
        i.putExtras(getExtrasForPart(resTitle, resHeader, resDescription, resImage, resProblemTitles, resProblemTypes, resProblemCauses, resProblemSymptones, resProblemTherapies));
        return i;
    }

}
