/*
 * Opens TheSound and checks its header text and that the header is drawn in the ea_pink colour. It
 * then checks the list's two rows: their labels and colour, and that tapping each row starts its
 * screen, SoundDefinitions and then SoundRisk.
 */
package com.solrito.earaction.activities.sound;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.ContextCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.solrito.earaction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sound's menu: a pink header and a pink row each for SoundDefinitions and SoundRisk. */
@RunWith(RobolectricTestRunner.class)
public class TheSoundTest {

    @Test
    public void pinkHeaderAndRowsOpenDefinitionsAndRisk() {
        TheSound menu = Robolectric.buildActivity(TheSound.class).setup().get();
        int pink = ContextCompat.getColor(menu, R.color.ea_pink);
        TextView header = (TextView) menu.findViewById(R.id.header);
        assertEquals("The sound", header.getText().toString());
        assertEquals(pink, header.getCurrentTextColor());

        ListView rows = (ListView) menu.findViewById(R.id.menu);
        // The list's child count is its laid-out row views, so exactly two rows must be shown.
        assertEquals(2, rows.getChildCount());
        String[] texts = {"What is sound?", "Decibel and risk"};
        Class<?>[] screens = {SoundDefinitions.class, SoundRisk.class};
        for (int i = 0; i < 2; i++) {
            TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.menu_item_header);
            assertEquals(texts[i], text.getText().toString());
            assertEquals(pink, text.getCurrentTextColor());
            rows.getChildAt(i).performClick();
            // getNextStartedActivity consumes the intent it returns, so each loop pass sees only
            // the activity started by its own tap.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
