package com.solrito.earaction.activities.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.EarAction;
import com.solrito.earaction.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** SoundDefinitions as TheSound opens it: the two waves shown and heard, the animation, back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStreams.class)
public class SoundDefinitionsTest {
    private static final int LOW = R.raw.sound_definition_250hz_louder;
    private static final int HIGH = R.raw.sound_definition_1000hz_quieter;

    private ActivityController<SoundDefinitions> controller;
    private SoundDefinitions activity;
    private ShadowStreams pool;

    @Before
    public void start() throws Exception {
        // What SplashScreen does: store the threshold, init the player, prefetch the sounds.
        EarAction.get().getSharedPreferences(EarAction.PREFERENCE_FILE, 0).edit()
                .putFloat(EarAction.PREFERENCE_VOLUME, 0.0005f).commit();
        AbsoluteDbPlayer.init();
        AbsoluteDbPlayer.prefetchResource(LOW);
        AbsoluteDbPlayer.prefetchResource(HIGH);
        pool = ShadowStreams.ofPlayer();
        controller = Robolectric.buildActivity(SoundDefinitions.class,
                new Intent(RuntimeEnvironment.getApplication(), SoundDefinitions.class)).setup();
        activity = controller.get();
    }

    private void tap(int checkBox) {
        activity.findViewById(checkBox).performClick();
    }

    private int picture() {
        ImageView waves = (ImageView) activity.findViewById(R.id.imageOverviewWaves);
        return shadowOf(waves.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void checkBoxesPickThePictureAndPlayTheCheckedTones() {
        assertEquals(R.drawable.definition_sound_nothing, picture());
        assertNull(pool.state.get(LOW));
        assertNull(pool.state.get(HIGH));

        tap(R.id.checkBoxWave1);
        assertEquals(R.drawable.definition_sound_1, picture());
        assertEquals("playing", pool.state.get(LOW));
        assertEquals(AbsoluteDbPlayer.dbToRatio(89), pool.volume.get(LOW), 0f);
        assertNull(pool.state.get(HIGH));

        tap(R.id.checkBoxWave2);
        assertEquals(R.drawable.overview_definition_sound, picture());
        assertEquals("playing", pool.state.get(LOW));
        assertEquals("playing", pool.state.get(HIGH));
        assertEquals(AbsoluteDbPlayer.dbToRatio(65), pool.volume.get(HIGH), 0f);

        // Unchecking a wave silences its tone only.
        tap(R.id.checkBoxWave1);
        assertEquals(R.drawable.definition_sound_2, picture());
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
        controller.windowFocusChanged(true);
        assertTrue(animation.isRunning());
        controller.windowFocusChanged(false);
        assertFalse(animation.isRunning());
    }

    @Test
    public void backButtonGoesBackAndLeavingStopsBothTones() throws Exception {
        tap(R.id.checkBoxWave1);
        tap(R.id.checkBoxWave2);
        UpRecorder.install();
        activity.findViewById(R.id.backbtn).performClick();
        UpRecorder.uninstall();
        assertEquals(TheSound.class.getName(), UpRecorder.upTo.getComponent().getClassName());

        controller.pause().stop().destroy();
        assertEquals("stopped", pool.state.get(LOW));
        assertEquals("stopped", pool.state.get(HIGH));
    }
}
