/*
 * Robolectric test for the YourEar menu. It checks the orange header, then checks each of the
 * three list rows in order. For each row it checks the text, text colour and image, and that
 * clicking the row starts the matching screen. It finally checks that the home menu item navigates
 * up to Main through the UpNavigation shadow.
 */
package com.solrito.earaction.activities.yourear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.UpNavigation;
import com.solrito.earaction.activities.Main;
import com.solrito.earaction.activities.precaution.Precautions_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The "Your ear" menu as Main's tile opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpNavigation.class)
public class YourEarTest {

    @Test
    public void headerAndThreeRowsOpenTheirScreensAndUpGoesBack() {
        YourEar ear = Robolectric.buildActivity(YourEar.class).setup().get();
        // Context.getColor(int) resolves the colour resource to the packed ARGB int that
        // getCurrentTextColor returns.
        int orange = ear.getColor(R.color.ea_orange);
        TextView header = (TextView) ear.findViewById(R.id.header);
        assertEquals(ear.getString(R.string.txt_your_ear), header.getText().toString());
        assertEquals(orange, header.getCurrentTextColor());

        ListView list = (ListView) ear.findViewById(R.id.menu);
        // texts, images and screens are parallel arrays indexed by row position.
        int[] texts = {R.string.txt_structure_header, R.string.txt_problems_header, R.string.txt_prevention_header};
        int[] images = {R.drawable.menu_deinohr_aufbau, R.drawable.menu_deinohr_probleme, R.drawable.menu_deinohr_vorsorge};
        Class<?>[] screens = {EarOverview_.class, EarProblems_.class, Precautions_.class};
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.menu_item_header);
            assertEquals(ear.getString(texts[i]), text.getText().toString());
            assertEquals(orange, text.getCurrentTextColor());
            Drawable image = ((ImageView) row.findViewById(R.id.menu_item_image)).getDrawable();
            assertEquals(images[i], shadowOf(image).getCreatedFromResId());
            // Each click's intent is taken off the queue right away, so the next row's check sees
            // only its own intent.
            row.performClick();
            assertEquals(screens[i].getName(), shadowOf(ear).getNextStartedActivity().getComponent().getClassName());
        }

        // android.R.id.home is the action bar's up item. Clicking it inside upTo must lead to
        // Main.
        assertEquals(Main.class.getName(), UpNavigation.upTo(() -> shadowOf(ear).clickMenuItem(android.R.id.home)));
    }
}
