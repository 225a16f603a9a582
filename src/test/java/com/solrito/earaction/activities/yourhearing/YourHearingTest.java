/*
 * A single Robolectric test that clicks Main's hearing tile, builds YourHearing from the intent
 * that click started, and checks the header's text and green colour, then that each list row, in
 * order, has its title in the same green and opens its screen.
 */
package com.solrito.earaction.activities.yourhearing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.activities.Main;
import com.solrito.earaction.activities.checkyourear.CheckYourEarActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "Your hearing" menu as Main's tile opens it. */
@RunWith(RobolectricTestRunner.class)
public class YourHearingTest {

    @Test
    public void greenHeaderAndRowsOpenVolumeAndCheckYourEar() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.menu_icon_hearing).performClick();
        // The menu is built from the intent Main started, so the tile's target is checked along
        // the way.
        YourHearing menu = Robolectric.buildActivity(YourHearing.class, shadowOf(main).getNextStartedActivity()).setup().get();
        int green = menu.getResources().getColor(R.color.ea_green);
        TextView header = (TextView) menu.findViewById(R.id.header);
        assertEquals("Your hearing", header.getText().toString());
        assertEquals(green, header.getCurrentTextColor());

        ListView rows = (ListView) menu.findViewById(R.id.menu);
        String[] texts = {"Loudness perception", "Hearing loss"};
        Class<?>[] screens = {Volume.class, CheckYourEarActivity_.class};
        // Texts and screens are paired with the rows by index; getNextStartedActivity takes each
        // intent off the queue, so every turn checks only its own row's click.
        for (int i = 0; i < texts.length; i++) {
            TextView row = (TextView) rows.getChildAt(i).findViewById(R.id.menu_item_header);
            assertEquals(texts[i], row.getText().toString());
            assertEquals(green, row.getCurrentTextColor());
            rows.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
