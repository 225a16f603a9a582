/*
 * Robolectric test for AudiometryBefore, with the ShadowStreams shadow playing the 1000 Hz tone.
 * It stores a volume before the activity starts, checks that the tone's first playback uses that
 * volume on both channels, and then presses Continue. It expects the tone to be stopped, the
 * activity to finish and Audiometry to be started.
 */
package com.solrito.earaction.activities.yourhearing;

import static com.solrito.earaction.activities.yourhearing.AudiometrySetupTest.click;
import static com.solrito.earaction.activities.yourhearing.AudiometrySetupTest.storeVolume;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solrito.earaction.R;
import com.solrito.earaction.activities.sound.ShadowStreams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStreams.class)
public class AudiometryBeforeTest {

    @Test
    public void playsTheToneAtTheStoredVolumeAndForwardStopsItAndOpensTheTest() {
        ShadowStreams pool = ShadowStreams.ofPlayer(R.raw.hz1000);
        // The volume is stored before the activity is built so that its setup reads this value.
        storeVolume(0.002f);
        AudiometryBefore before = Robolectric.buildActivity(AudiometryBefore.class).setup().get();
        // A delta of 0 demands the exact float on both the left and the right channel.
        assertEquals(0.002f, pool.getResourcePlaybacks(R.raw.hz1000).get(0).leftVolume, 0);
        assertEquals(0.002f, pool.getResourcePlaybacks(R.raw.hz1000).get(0).rightVolume, 0);

        // The button is found by its visible text through the helper in AudiometrySetupTest.
        click(before, R.string.hearing_continue);
        assertEquals("stopped", pool.state.get(R.raw.hz1000));
        assertTrue(before.isFinishing());
        assertEquals(Audiometry.class.getName(), shadowOf(before).getNextStartedActivity().getComponent().getClassName());
    }
}
