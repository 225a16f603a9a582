/*
 * Exercises SoundDefinitions with SoundPool replaced by ShadowStreams, so each tone's playing
 * state and left volume can be read by raw resource id. Before every test, start() stores the
 * default threshold and loads both tones through ofPlayer, and only then builds the activity. The
 * tests tap the two wave checkboxes and check the picture, which tones play and at what volume.
 * Other tests check that the sound animation follows window focus, that the back button goes up to
 * TheSound and that destroying the activity stops both tones.
 */
package com.solrito.earaction.activities.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.R;
import com.solrito.earaction.UpNavigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** SoundDefinitions as TheSound opens it: the two waves shown and heard, the animation, back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStreams.class, UpNavigation.class})
public class SoundDefinitionsTest {
    // These are raw resource ids, and ShadowStreams keys its state and volume maps by resource
    // rather than by stream, so the assertions look the tones up by these constants.
    private static final int LOW = R.raw.sound_definition_250hz_louder;
    private static final int HIGH = R.raw.sound_definition_1000hz_quieter;

    private ActivityController<SoundDefinitions> controller;
    private SoundDefinitions activity;
    private ShadowStreams pool;

    @Before
    public void start() {
        // The pool is prepared before the activity is built, because ofPlayer loads the sounds and
        // returns the shadow of the pool that the later playback goes through.
        pool = ShadowStreams.ofPlayer(LOW, HIGH);
        controller = Robolectric.buildActivity(SoundDefinitions.class).setup();
        activity = controller.get();
    }

    private void tap(int checkBox) {
        activity.findViewById(checkBox).performClick();
    }

    // Identifies the shown picture by the drawable resource it was created from, which is how the
    // four checkbox combinations are told apart.
    private int picture() {
        ImageView waves = (ImageView) activity.findViewById(R.id.imageOverviewWaves);
        return shadowOf(waves.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void checkBoxesPickThePictureAndPlayTheCheckedTones() {
        // With nothing checked, no tone has been played yet, so neither resource has any entry in
        // the state map.
        assertEquals(R.drawable.definition_sound_nothing, picture());
        assertNull(pool.state.get(LOW));
        assertNull(pool.state.get(HIGH));

        tap(R.id.checkBoxWave1);
        assertEquals(R.drawable.definition_sound_1, picture());
        assertEquals("playing", pool.state.get(LOW));
        // A delta of 0 means the recorded left volume must equal dbToRatio(89) exactly; the high
        // tone is checked the same way at 65 dB below.
        assertEquals(AbsoluteDbPlayer.dbToRatio(89), pool.volume.get(LOW), 0f);
        assertNull(pool.state.get(HIGH));

        tap(R.id.checkBoxWave2);
        assertEquals(R.drawable.overview_definition_sound, picture());
        assertEquals("playing", pool.state.get(LOW));
        assertEquals("playing", pool.state.get(HIGH));
        assertEquals(AbsoluteDbPlayer.dbToRatio(65), pool.volume.get(HIGH), 0f);

        // Unchecking a wave silences its tone only.
        tap(R.id.checkBoxWave1);
        // Expected pictures by checked boxes: none gives definition_sound_nothing, wave 1 alone
        // gives definition_sound_1, both give overview_definition_sound, and wave 2 alone gives
        // definition_sound_2.
        assertEquals(R.drawable.definition_sound_2, picture());
        // Unchecking pauses the tone's stream rather than stopping it, which ShadowStreams records
        // as "paused".
        assertEquals("paused", pool.state.get(LOW));
        assertEquals("playing", pool.state.get(HIGH));

        tap(R.id.checkBoxWave2);
        assertEquals(R.drawable.definition_sound_nothing, picture());
        assertEquals("paused", pool.state.get(HIGH));
    }

    @Test
    public void theSoundAnimationRunsWhileTheWindowHasFocus() {
        AnimationDrawable animation = (AnimationDrawable) activity.findViewById(R.id.imageAnimationSound).getBackground();
        assertEquals(3, animation.getNumberOfFrames());
        // The animation must run only while the window has focus: it starts when focus is gained
        // and stops when focus is lost.
        controller.windowFocusChanged(true);
        assertTrue(animation.isRunning());
        controller.windowFocusChanged(false);
        assertFalse(animation.isRunning());
    }

    @Test
    public void backButtonGoesBackAndLeavingStopsBothTones() {
        tap(R.id.checkBoxWave1);
        tap(R.id.checkBoxWave2);
        // upTo performs the click and returns the class name of the screen navigated up to, which
        // here must be TheSound.
        assertEquals(TheSound.class.getName(), UpNavigation.upTo(() -> activity.findViewById(R.id.backbtn).performClick()));

        // The lifecycle is driven in its real order; after destroy, both tones (both checked
        // above) must have been stopped, not just paused.
        controller.pause().stop().destroy();
        assertEquals("stopped", pool.state.get(LOW));
        assertEquals("stopped", pool.state.get(HIGH));
    }
}
