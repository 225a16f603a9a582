/*
 * Runs the start path through SplashScreen and checks what it leaves behind: the stored volume
 * threshold, a sound handle for every raw resource and an intent to Main. Main is then built from
 * that intent so its toolbar title can be checked. awaitNextActivity polls because the hand-over
 * comes from the splash's own thread, and StartApp reuses it. Both tests use the application's
 * preference file, so the second test writes its value before the splash starts.
 */
package com.solrito.earaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;

import com.solrito.earaction.activities.Main;
import com.solrito.earaction.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The start path: SplashScreen stores the default threshold, prefetches the sounds, opens Main. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** Waits for the splash thread (2 s) to start the next screen. */
    static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        // 100 polls of 100 ms give up after about 10 s, five times the splash delay, and then fail
        // the test.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no screen started");
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(EarAction.PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    @Test
    public void splashStoresDefaultPrefetchesSoundsAndOpensMainWithAppTitle() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = awaitNextActivity(splash);

        // With nothing stored, the splash must write exactly 0.0005; the 0f fallback and the zero
        // delta make a missing or rounded value fail.
        assertEquals(0.0005f, preferences().getFloat(EarAction.PREFERENCE_VOLUME, 0f), 0f);
        assertTrue(splash.isFinishing());
        // A sound that was not prefetched has no sound id, and asking for its handle throws.
        for (Field field : R.raw.class.getFields()) {
            assertNotNull(AbsoluteDbPlayer.getSoundHandle(field.getInt(null)));
        }
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.app_name), toolbar.getTitle());
    }

    @Test
    public void splashKeepsAStoredThreshold() throws Exception {
        // commit writes synchronously, so the stored 0.02 is in place before the splash starts and
        // must survive it unchanged.
        preferences().edit().putFloat(EarAction.PREFERENCE_VOLUME, 0.02f).commit();
        awaitNextActivity(Robolectric.buildActivity(SplashScreen.class).setup().get());
        assertEquals(0.02f, preferences().getFloat(EarAction.PREFERENCE_VOLUME, 0f), 0f);
    }
}
