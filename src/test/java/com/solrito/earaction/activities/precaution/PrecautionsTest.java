/*
 * Builds the Precautions_ activity under Robolectric and checks its header text. It also checks
 * that its main layout holds exactly five sections, each showing a title and then a body text, in
 * a fixed order.
 */
package com.solrito.earaction.activities.precaution;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrito.earaction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Precautions_ as the "Prevention" row opens it. */
@RunWith(RobolectricTestRunner.class)
public class PrecautionsTest {

    @Test
    public void showsTheFiveSectionsInOrder() {
        Precautions_ precautions = Robolectric.buildActivity(Precautions_.class).setup().get();
        assertEquals(precautions.getString(R.string.txt_prevention_header),
                ((TextView) precautions.findViewById(R.id.header)).getText().toString());
        // Row i pairs the title and body strings expected in the i-th child of the main layout, so
        // reordering the layout's sections means reordering these rows.
        int[][] expected = {
                {R.string.ear_precautions_damping_title, R.string.ear_precautions_damping_text},
                {R.string.ear_precautions_distance_pause_title, R.string.ear_precautions_distance_pause_text},
                {R.string.ear_precautions_doctor_title, R.string.ear_precautions_doctor_text},
                {R.string.ear_precautions_drink_title, R.string.ear_precautions_drink_text},
                {R.string.ear_precautions_earambulance_title, R.string.ear_precautions_earambulance_text}};
        LinearLayout main = (LinearLayout) precautions.findViewById(R.id.ear_precaution_main_layout);
        // The count is checked before the loop so that a missing or extra section fails here on
        // the count, not later as a null child or a cast error.
        assertEquals(5, main.getChildCount());
        for (int i = 0; i < 5; i++) {
            ViewGroup section = (ViewGroup) main.getChildAt(i);
            // Each section is expected to hold its title at child 0 and its text at child 1; any
            // further children in a section are not checked.
            assertEquals(precautions.getString(expected[i][0]), ((TextView) section.getChildAt(0)).getText().toString());
            assertEquals(precautions.getString(expected[i][1]), ((TextView) section.getChildAt(1)).getText().toString());
        }
    }
}
