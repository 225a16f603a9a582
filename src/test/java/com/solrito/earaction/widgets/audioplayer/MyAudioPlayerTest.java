/*
 * Tests MyAudioPlayer's playing and paused flags through start, pause, continue and completion. It
 * also covers a source that fails to open and a restart after release. TracksShadow lets the
 * player find one audio track once prepared. setUp gives each source a 3000 ms duration with no
 * preparation delay, so advancing the main looper's clock is what moves playback forward. The
 * Config installs both shadows for every test, including the equalizer shadow from
 * CheckYourEarActivityTest.
 */
package com.solrito.earaction.widgets.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrito.earaction.activities.checkyourear.CheckYourEarActivityTest;
import com.solrito.earaction.widgets.equalizer.EqualizerSeekBarVertical_;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The playing and paused states the play/pause button acts on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MyAudioPlayerTest.TracksShadow.class, CheckYourEarActivityTest.EqualizerShadow.class})
public class MyAudioPlayerTest {

    /** Robolectric's player reports no tracks; a prepared file here has one audio track, as on a device. */
    @Implements(MediaPlayer.class)
    public static class TracksShadow extends ShadowMediaPlayer {
        @Implementation
        public TrackInfo[] getTrackInfo() throws Exception {
            // The IllegalStateException before preparation matches how the platform behaves, so
            // the player cannot read tracks too early.
            if (!isPrepared()) {
                throw new IllegalStateException();
            }
            // TrackInfo's (int, MediaFormat) constructor is not public, so reflection is used to
            // build a track.
            Constructor<TrackInfo> track = TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
            track.setAccessible(true);
            return new TrackInfo[]{track.newInstance(TrackInfo.MEDIA_TRACK_TYPE_AUDIO, new MediaFormat())};
        }
    }

    @Before
    public void setUp() {
        // MediaInfo(3000, 0) is a 3000 ms duration with zero preparation delay; the provider
        // applies to every data source the tests set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void pausedOnlyWhenStoppedPartWayAndNeitherAfterTheEnd() {
        // The test passes no views, equalizer layout or listeners, so only the player's state
        // flags are checked.
        MyAudioPlayer player = new MyAudioPlayer(RuntimeEnvironment.getApplication(), null, null, null, null, null, null, null);
        player.setAudioFileToPlayer("/music/song.ogg");
        assertFalse(player.isPlayerPlaying());
        assertFalse(player.isPlayerPaused());

        player.startPlayer("/music/song.ogg");
        assertTrue(player.isPlayerPlaying());
        assertFalse(player.isPlayerPaused());

        // Playing 1 s of the 3000 ms track makes the pause land part-way, which is the only case
        // in which isPlayerPaused is true.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        player.pausePlayer();
        assertFalse(player.isPlayerPlaying());
        assertTrue(player.isPlayerPaused());

        player.continuePlayer();
        assertTrue(player.isPlayerPlaying());
        assertFalse(player.isPlayerPaused());

        // At the end the player is back at its start: neither playing nor paused.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // After 1 s played plus 3 s idled, 4 s is past the 3 s length, so completion has run.
        assertFalse(player.isPlayerPlaying());
        assertFalse(player.isPlayerPaused());
        player.releasePlayer();
    }

    @Test
    public void aSourceThatCannotBeOpenedShowsNoPieceAndStartPlaysNothing() {
        // Setting this path as a data source now throws IOException, which simulates a file that
        // cannot be opened.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/gone.ogg"), new IOException());
        Context context = RuntimeEnvironment.getApplication();
        SeekBar progress = new SeekBar(context);
        TextView end = new TextView(context);
        // The SeekBar goes in the third slot as the progress bar and the TextView in the fifth as
        // the end time.
        MyAudioPlayer player = new MyAudioPlayer(context, null, progress, null, end, null, null, null);
        player.setAudioFileToPlayer("/music/song.ogg");
        // A source that opens enables the progress bar; this baseline shows that the later false
        // comes from the failed source.
        assertTrue(progress.isEnabled());

        player.setAudioFileToPlayer("/music/gone.ogg");
        assertFalse(progress.isEnabled());
        assertEquals(View.INVISIBLE, end.getVisibility());
        // Starting with the failing path must not leave the player playing.
        player.startPlayer("/music/gone.ogg");
        assertFalse(player.isPlayerPlaying());
        player.releasePlayer();
    }

    @Test
    public void afterReleaseStartPlaysTheGivenSourceAndTheEqualizerIsGone() {
        Context context = RuntimeEnvironment.getApplication();
        // A LinearLayout and EqualizerSeekBarVertical_ give the player an equalizer to build; the
        // Config's equalizer shadow stands behind it.
        MyAudioPlayer player = new MyAudioPlayer(context, null, null, null, null, new LinearLayout(context),
                EqualizerSeekBarVertical_.class, null);
        player.setAudioFileToPlayer("/music/song.ogg");
        player.releasePlayer();
        // The test reads -1 from getMinBandLevel as the equalizer being gone after release.
        assertEquals(-1, player.getMinBandLevel());

        // The path differs from the one loaded before release, so the check below shows that start
        // uses its argument.
        player.startPlayer("/music/other.ogg");
        assertTrue(player.isPlayerPlaying());
        // The shadow records the data source actually set on the underlying MediaPlayer.
        assertEquals(DataSource.toDataSource("/music/other.ogg"), shadowOf(player.getMediaPlayer()).getDataSource());
        player.releasePlayer();
    }
}
