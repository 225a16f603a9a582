package com.solrito.earaction.activities.yourhearing;

import static com.solrito.earaction.activities.yourhearing.AudiometrySetupTest.click;
import static com.solrito.earaction.activities.yourhearing.AudiometrySetupTest.field;
import static com.solrito.earaction.activities.yourhearing.AudiometrySetupTest.playbacks;
import static com.solrito.earaction.activities.yourhearing.AudiometrySetupTest.storeVolume;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudiometryBeforeTest {

    @Before
    public void initPlayer() {
        // EarAction.onTerminate releases the player after each test; the splash loads the sounds.
        AbsoluteDbPlayer.init();
        AbsoluteDbPlayer.prefetchResource(R.raw.hz1000);
    }

    @Test
    public void playsTheToneAtTheStoredVolumeAndForwardStopsItAndOpensTheTest() throws Exception {
        storeVolume(0.002f);
        AudiometryBefore before = Robolectric.buildActivity(AudiometryBefore.class).setup().get();
        assertEquals(0.002f, playbacks(R.raw.hz1000).get(0).leftVolume, 0);
        assertEquals(0.002f, playbacks(R.raw.hz1000).get(0).rightVolume, 0);

        click(before, R.string.hearing_continue);
        assertNull(field(before, "soundHandle"));
        assertTrue(before.isFinishing());
        assertEquals(Audiometry.class.getName(), shadowOf(before).getNextStartedActivity().getComponent().getClassName());
    }
}
