/*
 * Robolectric test for EarProblems_. It checks the screen header and then checks, in order, each
 * of the six cards in the main layout against expected header text, header background drawable and
 * therapy text. It also checks that none of these cards has a type view.
 */
package com.solrito.earaction.activities.yourear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrito.earaction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** EarProblems_ as the "Ear problems" row opens it. */
@RunWith(RobolectricTestRunner.class)
public class EarProblemsTest {

    /**
     * Looks up a TextView under the given parent by id and returns its text as a String. A missing
     * id or a view that is not a TextView fails the test with an exception.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSixProblemCardsInOrder() {
        EarProblems_ problems = Robolectric.buildActivity(EarProblems_.class).setup().get();
        // The header is looked up from the window's decor view, so the search covers the whole
        // window and not only a card.
        assertEquals(problems.getString(R.string.txt_problems_header), text(problems.getWindow().getDecorView(), R.id.header));
        // Each row gives one card's header string, header background drawable and therapy string,
        // in the order the cards must appear.
        int[][] expected = {
                {R.string.txt_ear_problems_tinnitus_problem_header, R.drawable.deinohr_tinnitus, R.string.txt_ear_problems_tinnitus_problem_therapy},
                {R.string.txt_ear_problems_otitismedia_problem_header, R.drawable.deinohr_mittelohrentzuendung, R.string.txt_ear_problems_otitismedia_problem_therapy},
                {R.string.txt_ear_problems_hearingloss_problem_header, R.drawable.deinohr_hoersturz, R.string.txt_ear_problems_hearingloss_problem_therapy},
                {R.string.txt_ear_problems_blasttrauma_problem_header, R.drawable.deinohr_knalltrauma, R.string.txt_ear_problems_blasttrauma_problem_therapy},
                {R.string.txt_ear_problems_partysyndrom_problem_header, R.drawable.deinohr_partysyndrom, R.string.txt_ear_problems_partysyndrom_problem_therapy},
                {R.string.txt_ear_problems_vertaubung_problem_header, R.drawable.deinohr_vertaeubung, R.string.txt_ear_problems_vertaubung_problem_therapy}};
        LinearLayout main = (LinearLayout) problems.findViewById(R.id.ear_problems_main_layout);
        assertEquals(6, main.getChildCount());
        for (int i = 0; i < 6; i++) {
            View card = main.getChildAt(i);
            assertEquals(problems.getString(expected[i][0]), text(card, R.id.ear_overview_problem_header));
            View background = card.findViewById(R.id.ear_overview_problem_header_background);
            // The Robolectric drawable shadow records the resource id a drawable was created from,
            // which identifies the background image.
            assertEquals(expected[i][1], shadowOf(background.getBackground()).getCreatedFromResId());
            assertEquals(problems.getString(expected[i][2]), text(card, R.id.ear_overview_problem_therapy));
            // template_ear_problem_1: cause, symptoms and therapy, no type.
            assertNull(card.findViewById(R.id.ear_overview_problem_type));
        }
    }
}
