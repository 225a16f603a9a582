/*
 * Robolectric tests of HearDamage's three sample sound buttons and its back button. setUp makes
 * every MediaPlayer source playable and collects each player the activity creates, in creation
 * order, so assertPlayed can check which sound each one had and that only the newest is still
 * playing. The back button test runs the click through UpNavigation and checks the screen it
 * navigates up to.
 */
package com.solrito.earaction.activities.yourhearing;

import static com.solrito.earaction.activities.yourhearing.AudiometrySetupTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.solrito.earaction.R;
import com.solrito.earaction.UpNavigation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** HearDamage's three sample sounds, one at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpNavigation.class)
public class HearDamageTest {

    /**
     * One entry per MediaPlayer the activity creates, in creation order; JUnit builds a new test
     * instance per test, so each test starts with an empty list.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Robolectric's MediaPlayer plays only sources it is told about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The players made so far played these sounds; only the last one still plays. */
    private void assertPlayed(int... rawIds) {
        // The count must match exactly, so an extra player, or one too few, fails the check.
        assertEquals(rawIds.length, players.size());
        for (int i = 0; i < rawIds.length; i++) {
            assertEquals(rawIds[i], shadowOf(players.get(i)).getSourceResId());
            // Earlier players must have reached END, the state after release, not merely paused.
            assertEquals(i == rawIds.length - 1 ? State.STARTED : State.END, shadowOf(players.get(i)).getState());
        }
    }

    @Test
    public void buttonsPlayOneSoundAtATimeAndLeavingStopsIt() {
        ActivityController<HearDamage> controller = Robolectric.buildActivity(HearDamage.class).setup();
        HearDamage activity = controller.get();
        click(activity, R.string.hearing_normal);
        assertPlayed(R.raw.no_damage);
        click(activity, R.string.hearing_old_age);
        assertPlayed(R.raw.no_damage, R.raw.granny_sound);
        click(activity, R.string.hearing_noise_damage);
        assertPlayed(R.raw.no_damage, R.raw.granny_sound, R.raw.hear_damage);

        // The playing sound's button stops it; pressed again, it plays anew.
        click(activity, R.string.hearing_noise_damage);
        assertEquals(State.END, shadowOf(players.get(2)).getState());
        click(activity, R.string.hearing_noise_damage);
        assertPlayed(R.raw.no_damage, R.raw.granny_sound, R.raw.hear_damage, R.raw.hear_damage);

        // Pausing the activity releases the player that is still playing.
        controller.pause();
        assertEquals(State.END, shadowOf(players.get(3)).getState());
    }

    @Test
    public void backButtonNavigatesUpToYourHearing() {
        HearDamage activity = Robolectric.buildActivity(HearDamage.class).setup().get();
        // upTo runs the click and returns the class name of the screen navigated up to.
        assertEquals(YourHearing.class.getName(), UpNavigation.upTo(() -> activity.findViewById(R.id.backbtn).performClick()));
    }
}
