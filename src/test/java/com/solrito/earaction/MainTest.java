/*
 * Opens Main, taps each of its four tiles in turn and checks that each tap starts the expected
 * screen. Each started screen is then built from the intent that was recorded and torn down before
 * the next tile is tapped. The two arrays are parallel, so the tile at index i must lead to the
 * screen at index i.
 */
package com.solrito.earaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solrito.earaction.activities.Main;
import com.solrito.earaction.activities.sound.TheSound;
import com.solrito.earaction.activities.soundlevelmeter.SoundLevelMeter_;
import com.solrito.earaction.activities.yourear.YourEar;
import com.solrito.earaction.activities.yourhearing.YourHearing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Each of Main's four tiles opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void tilesOpenTheirScreens() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        int[] tiles = {R.id.menu_icon_ear, R.id.menu_icon_hearing, R.id.menu_icon_sound, R.id.menu_icon_soundlevelmeter};
        Class<?>[] screens = {YourEar.class, YourHearing.class, TheSound.class, SoundLevelMeter_.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // getNextStartedActivity removes the intent from the shadow's record, so each pass
            // sees only the intent its own click produced.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The screen itself starts.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
            // A screen that finishes itself while it is being set up fails here.
            assertFalse(screen.get().isFinishing());
            // Leaving stops what the screen started, such as the meter's recording thread.
            screen.pause().stop().destroy();
        }
    }
}
