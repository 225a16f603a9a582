/*
 * Robolectric tests for AudiometrySetup, where the test tone's volume is set. The package-visible
 * helpers store and read the volume preference and find and click views by their visible text, and
 * AudiometryBeforeTest and AudiometryResultTest use them too. The tests check how the seek bar
 * maps to the stored volume, how the plus, minus and reset buttons step it, and which screen the
 * button opens in each mode. They also check that the tone is stopped when the screen is left.
 */
package com.solrito.earaction.activities.yourhearing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.EarAction;
import com.solrito.earaction.R;
import com.solrito.earaction.activities.Main;
import com.solrito.earaction.activities.sound.ShadowStreams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** AudiometrySetup, where the volume of the test tone is set; with helpers for the hearing test's tests. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStreams.class)
public class AudiometrySetupTest {

    /**
     * A fresh ShadowStreams is created before each test for the 1000 Hz tone. Its recorded
     * playbacks, calls and state are what the assertions read.
     */
    private ShadowStreams pool;

    @Before
    public void initPlayer() {
        pool = ShadowStreams.ofPlayer(R.raw.hz1000);
    }

    /**
     * commit writes synchronously, so an activity built right after this call sees the value.
     */
    static void storeVolume(float volume) {
        RuntimeEnvironment.getApplication().getSharedPreferences(EarAction.PREFERENCE_FILE, Context.MODE_PRIVATE)
                .edit().putFloat(EarAction.PREFERENCE_VOLUME, volume).commit();
    }

    /**
     * A return of -1 means nothing is stored.
     */
    static float storedVolume() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(EarAction.PREFERENCE_FILE, Context.MODE_PRIVATE)
                .getFloat(EarAction.PREFERENCE_VOLUME, -1);
    }

    /** The view of the activity that shows the given text, or null. */
    static View find(Activity activity, int textId) {
        // The search starts at the content root, so views outside the layout set by the activity
        // are not searched.
        return find(activity.findViewById(android.R.id.content), activity.getString(textId));
    }

    private static View find(View view, String text) {
        // The first match in depth-first order wins. The text must be equal to the whole string,
        // not just contain it.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(Activity activity, int textId) {
        // performClick returns true only when a click listener ran. A text with no view fails
        // earlier with an exception.
        assertTrue(find(activity, textId).performClick());
    }

    private static AudiometrySetup start(boolean forHearingTest) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudiometrySetup.class);
        if (forHearingTest) {
            // Without this extra, the screen behaves as the setup for the main app.
            intent.putExtra(AudiometrySetup.BUNDLE_KEY_IS_SETUP_FOR_HEARTEST, true);
        }
        return Robolectric.buildActivity(AudiometrySetup.class, intent).setup().get();
    }

    private static SeekBar bar(Activity activity) {
        return (SeekBar) activity.findViewById(R.id.sek_volume);
    }

    @Test
    public void barShowsTheStoredVolumeAndMovingItPlaysStoresAndHandsItOn() {
        // The stored 0.001 shows as progress 20, and 50 below maps to 0.0025. Both pairs fit
        // volume = progress × 0.00005.
        storeVolume(0.001f);
        AudiometrySetup setup = start(false);
        assertEquals(5, ((ListView) setup.findViewById(R.id.menu_items)).getCount());
        assertEquals(20, bar(setup).getProgress());
        assertEquals("20 %", ((TextView) setup.findViewById(R.id.txt_volume)).getText().toString());
        assertEquals(0.001f, pool.getResourcePlaybacks(R.raw.hz1000).get(0).leftVolume, 0);
        assertEquals(0.001f, pool.getResourcePlaybacks(R.raw.hz1000).get(0).rightVolume, 0);

        bar(setup).setProgress(50);
        assertEquals("50 %", ((TextView) setup.findViewById(R.id.txt_volume)).getText().toString());
        // The last call recorded on the player must set 0.0025 on the left and on the right.
        assertEquals("0.0025 : 0.0025", pool.calls.get(pool.calls.size() - 1));
        assertEquals(0.0025f, storedVolume(), 1e-9);
        // The tone at the reference level now plays at the new volume.
        assertEquals(0.0025f, AbsoluteDbPlayer.dbToRatio(AbsoluteDbPlayer.REFERENCE_DB), 1e-9);
    }

    @Test
    public void withNothingStoredTheBarStartsAtTheDefault() {
        // Removing the key ensures that the default path is taken, and not a value left by an
        // earlier test.
        RuntimeEnvironment.getApplication().getSharedPreferences(EarAction.PREFERENCE_FILE, Context.MODE_PRIVATE)
                .edit().remove(EarAction.PREFERENCE_VOLUME).commit();
        assertEquals(10, bar(start(false)).getProgress());
        // Opening the screen also stores the default, so the preference is no longer missing
        // afterwards.
        assertEquals(AudiometrySetup.DEFAULT_VOLUME, storedVolume(), 1e-9);
    }

    @Test
    public void plusAndMinusStepByAboutATenthAndResetGoesBackToTheDefault() {
        // A stored 0 starts the bar at progress 0.
        storeVolume(0);
        AudiometrySetup setup = start(false);
        // The recorded sequence rises by 1 up to 9 and then by 2, to 11 and 13.
        int[] louder = {1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 13};
        for (int expected : louder) {
            click(setup, R.string.hearing_louder);
            assertEquals(expected, bar(setup).getProgress());
        }
        // One step quieter from 13 gives 10. After a reset to 10, one step quieter gives 8.
        click(setup, R.string.hearing_quieter);
        assertEquals(10, bar(setup).getProgress());
        click(setup, R.string.hearing_reset);
        assertEquals(10, bar(setup).getProgress());
        assertEquals(AudiometrySetup.DEFAULT_VOLUME, storedVolume(), 1e-9);
        click(setup, R.string.hearing_quieter);
        assertEquals(8, bar(setup).getProgress());
    }

    @Test
    public void buttonStartsTheHearingTestOrTheAppAndStopsTheTone() {
        int[] texts = {R.string.txt_heartest_button, R.string.txt_mainapp_button};
        Class<?>[] next = {Audiometry.class, Main.class};
        // Pass 0 carries the hearing-test extra and must open Audiometry. Pass 1 carries no extra
        // and must open Main.
        for (int i = 0; i < 2; i++) {
            AudiometrySetup setup = start(i == 0);
            Button button = (Button) setup.findViewById(R.id.button1);
            assertEquals(setup.getString(texts[i]), button.getText().toString());
            button.performClick();
            assertEquals(next[i].getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
            assertTrue(setup.isFinishing());
            // The pool is shared by both passes, so the tone's state is checked after each button
            // press.
            assertEquals("stopped", pool.state.get(R.raw.hz1000));
        }
    }
}
