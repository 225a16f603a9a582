/*
 * Lists six hearing problems on one screen, each as a card appended to mainLayout by
 * ProblemFactory with a header string, a background image and cause, symptom and therapy texts.
 * afterViews first sets up the toolbar and the orange header. It then adds the cards in a fixed
 * order, which becomes their top-to-bottom order. The toolbar's up button, handled in
 * onOptionsItemSelected, leads back through onNavigateUp.
 */
package com.solrito.earaction.activities.yourear;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrito.earaction.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.ear_problems)
public class EarProblems extends AppCompatActivity {

    @ViewById(R.id.header)
    TextView header;
    @ViewById(R.id.ear_problems_main_layout)
    LinearLayout mainLayout;
    @AfterViews
    public void afterViews() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The header text, its colour and the up button are all set only when the layout has a
        // toolbar; without one the header keeps its layout defaults, and the problem cards are
        // still added.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            header.setText(R.string.txt_problems_header);
            header.setTextColor(ContextCompat.getColor(this, R.color.ea_orange));
            // getSupportActionBar is non-null here because the toolbar was just set as the action
            // bar; these two calls make the home icon show and respond as up.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Seven arguments select the ProblemFactory overload that uses template_ear_problem_1,
        // which has no type field; the first two ids set the card's header text and background.
        // The calls depend on order because addView appends each card after the previous one.
        ProblemFactory.addProblem(
                R.string.txt_ear_problems_tinnitus_problem_header, R.drawable.deinohr_tinnitus,
                R.string.txt_ear_problems_tinnitus_problem_cause, R.string.txt_ear_problems_tinnitus_problem_symptons,
                R.string.txt_ear_problems_tinnitus_problem_therapy,
                mainLayout,
                this
        );
        ProblemFactory.addProblem(
                R.string.txt_ear_problems_otitismedia_problem_header, R.drawable.deinohr_mittelohrentzuendung,
                R.string.txt_ear_problems_otitismedia_problem_cause, R.string.txt_ear_problems_otitismedia_problem_symptons,
                R.string.txt_ear_problems_otitismedia_problem_therapy,
                mainLayout,
                this
        );
        ProblemFactory.addProblem(
                R.string.txt_ear_problems_hearingloss_problem_header, R.drawable.deinohr_hoersturz,
                R.string.txt_ear_problems_hearingloss_problem_cause, R.string.txt_ear_problems_hearingloss_problem_symptons,
                R.string.txt_ear_problems_hearingloss_problem_therapy,
                mainLayout,
                this
        );
        ProblemFactory.addProblem(
                R.string.txt_ear_problems_blasttrauma_problem_header, R.drawable.deinohr_knalltrauma,
                R.string.txt_ear_problems_blasttrauma_problem_cause, R.string.txt_ear_problems_blasttrauma_problem_symptons,
                R.string.txt_ear_problems_blasttrauma_problem_therapy,
                mainLayout,
                this
        );
        ProblemFactory.addProblem(
                R.string.txt_ear_problems_partysyndrom_problem_header, R.drawable.deinohr_partysyndrom,
                R.string.txt_ear_problems_partysyndrom_problem_cause, R.string.txt_ear_problems_partysyndrom_problem_symptons,
                R.string.txt_ear_problems_partysyndrom_problem_therapy,
                mainLayout,
                this
        );
        ProblemFactory.addProblem(
                R.string.txt_ear_problems_vertaubung_problem_header, R.drawable.deinohr_vertaeubung,
                R.string.txt_ear_problems_vertaubung_problem_cause, R.string.txt_ear_problems_vertaubung_problem_symptons,
                R.string.txt_ear_problems_vertaubung_problem_therapy,
                mainLayout,
                this
        );
    }

    /**
     * The home item is the toolbar's up arrow enabled in afterViews. It is consumed here by
     * navigating up, and every other item is left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onNavigateUp();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
