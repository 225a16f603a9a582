/*
 * Robolectric tests that reach SimplePart_ the way a user does, by handing a part link to the ear
 * overview's WebView client and starting the activity from the intent this produces. One test
 * checks the auricle screen in full. The other walks every part name from
 * EarOverviewTest.partNames. For each part it checks that the five problem arrays in the intent
 * have equal lengths and that each problem appears as one card whose five texts come from those
 * arrays.
 */
package com.solrito.earaction.activities.yourear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrito.earaction.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SimplePart_ as a link of the ear overview opens it. */
@RunWith(RobolectricTestRunner.class)
public class SimplePartTest {

    /**
     * CARD_TEXTS and ARRAYS are parallel. The text view at CARD_TEXTS[k] must show the string
     * whose resource id sits in the intent's array ARRAYS[k].
     */
    private static final int[] CARD_TEXTS = {R.id.ear_overview_problem_header, R.id.ear_overview_problem_type,
            R.id.ear_overview_problem_cause, R.id.ear_overview_problem_symptons, R.id.ear_overview_problem_therapy};
    private static final String[] ARRAYS = {SimplePart.BUNDLE_EXTRAS_PART_PROBLEM_TITLES_KEY,
            SimplePart.BUNDLE_EXTRAS_PART_PROBLEM_TYPES_KEY, SimplePart.BUNDLE_EXTRAS_PART_PROBLEM_CAUSES_KEY,
            SimplePart.BUNDLE_EXTRAS_PART_PROBLEM_SYMPTONES_KEY, SimplePart.BUNDLE_EXTRAS_PART_PROBLEM_THERAPIES_KEY};

    /**
     * Rebuilt before each test, so intents left over from one test cannot leak into the next.
     */
    private EarOverview_ overview;

    @Before
    public void openOverview() {
        overview = Robolectric.buildActivity(EarOverview_.class).setup().get();
    }

    /**
     * Mimics a tap on a link for the given part and returns the intent the overview started. The
     * result is null if nothing was started.
     */
    private Intent tap(String part) {
        WebView view = (WebView) overview.findViewById(R.id.earOverviewWebView);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "solrito://earaction/ear/" + part);
        return shadowOf(overview).getNextStartedActivity();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void auricleShowsItsTextsImageAndProblemCard() {
        SimplePart_ part = Robolectric.buildActivity(SimplePart_.class, tap("Ohrmuschel")).setup().get();
        assertEquals(part.getString(R.string.txt_your_ear), text(part.getWindow().getDecorView(), R.id.header));
        // These assertions compare against literal English text, so they depend on the resources
        // the test run resolves.
        assertEquals("Auricle", text(part.getWindow().getDecorView(), R.id.earOverviewPartHeader));
        assertEquals("Part of the outer ear", text(part.getWindow().getDecorView(), R.id.earOverviewPartTitle));
        assertEquals(part.getString(R.string.txt_ear_overview_auricle), text(part.getWindow().getDecorView(), R.id.earOverviewPartDescription));
        ImageView image = (ImageView) part.findViewById(R.id.earOverviewPartImage);
        assertEquals(R.drawable.ear_overview_auricle, shadowOf(image.getDrawable()).getCreatedFromResId());

        LinearLayout main = (LinearLayout) part.findViewById(R.id.earOverviewPartMainLayout);
        // Five children are four fixed views followed by the auricle's single problem card at
        // index 4.
        assertEquals(5, main.getChildCount());
        View card = main.getChildAt(4);
        assertEquals("Cauliflower ear", text(card, R.id.ear_overview_problem_header));
        assertEquals(part.getString(R.string.txt_ear_overview_auricle_problem_type), text(card, R.id.ear_overview_problem_type));
        assertEquals(part.getString(R.string.txt_ear_overview_auricle_problem_cause), text(card, R.id.ear_overview_problem_cause));
        assertEquals(part.getString(R.string.txt_ear_overview_auricle_problem_symptons), text(card, R.id.ear_overview_problem_symptons));
        assertEquals(part.getString(R.string.txt_ear_overview_auricle_problem_therapy), text(card, R.id.ear_overview_problem_therapy));
    }

    @Test
    public void everyPartShowsOneCardPerProblemOfItsArrays() throws Exception {
        int cards = 0;
        for (String name : EarOverviewTest.partNames()) {
            Intent intent = tap(name);
            int[][] arrays = new int[ARRAYS.length][];
            for (int k = 0; k < ARRAYS.length; k++) {
                // Every array must be as long as the titles array at index 0. A missing extra
                // yields null and fails with an exception.
                arrays[k] = intent.getIntArrayExtra(ARRAYS[k]);
                assertEquals(name, arrays[0].length, arrays[k].length);
            }
            SimplePart_ part = Robolectric.buildActivity(SimplePart_.class, intent).setup().get();
            LinearLayout main = (LinearLayout) part.findViewById(R.id.earOverviewPartMainLayout);
            // For example, a part whose arrays hold one problem must produce 4 + 1 = 5 children,
            // as the auricle does above.
            assertEquals(name, 4 + arrays[0].length, main.getChildCount());
            for (int i = 0; i < arrays[0].length; i++) {
                for (int k = 0; k < ARRAYS.length; k++) {
                    // Card i sits at child 4 + i. Its k-th text view must show the string for
                    // resource id arrays[k][i].
                    assertEquals(name, part.getString(arrays[k][i]), text(main.getChildAt(4 + i), CARD_TEXTS[k]));
                }
            }
            cards += arrays[0].length;
        }
        // Bogengaenge and the three overview entries have none.
        assertEquals(16, cards);
    }
}
