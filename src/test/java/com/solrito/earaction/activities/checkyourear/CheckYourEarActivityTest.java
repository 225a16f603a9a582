/*
 * Opens the music player with equalizer through YourHearing's menu and checks its player,
 * equalizer, presets, play and loop buttons, music chooser, storage permission and up navigation.
 * setUp fakes the device: every media source lasts 4200 ms with no preparation delay, the last
 * player made is kept in the player field, the sample asset gets title and artist tags, and a
 * provider under the media store authority serves an audio table that tests may fill.
 * EqualizerShadow keeps the last equalizer made, so tests can read the band levels the screen
 * sets. open() stores the controller, and tearDown destroys it.
 */
package com.solrito.earaction.activities.checkyourear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrito.earaction.R;
import com.solrito.earaction.UpNavigation;
import com.solrito.earaction.activities.yourhearing.YourHearing;
import com.solrito.earaction.dialog.ChooseSampleMusicDialog;
import com.solrito.earaction.fragments.AssetsMusicListFragment_;
import com.solrito.earaction.fragments.MusicListFragment_;
import com.solrito.earaction.widgets.audioplayer.MyAudioPlayerTest;
import com.solrito.earaction.widgets.equalizer.EqualizerSeekBarVertical_;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** "Your hearing"'s music player with equalizer, opened from YourHearing's second row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CheckYourEarActivityTest.EqualizerShadow.class, MyAudioPlayerTest.TracksShadow.class,
        UpNavigation.class})
public class CheckYourEarActivityTest {

    /** The device's equalizer: five bands of -15..15 dB, all at 0 dB. Keeps the last one made. */
    @Implements(Equalizer.class)
    public static class EqualizerShadow extends ShadowEqualizer {
        /**
         * Millihertz, as Equalizer reports centre frequencies, indexed by band: 60000 is 60 Hz and
         * 1000000 is 1 kHz, which the screen labels "60 Hz" and "1 kHz".
         */
        static final int[] CENTRES_MILLIHERTZ = {60000, 999000, 1000000, 3600000, 14000000};
        static Equalizer last;
        static int lastSession;
        @RealObject Equalizer real;

        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            // real is the Equalizer being constructed; keeping it and its session lets tests read
            // its band levels and check which player it is attached to.
            last = real;
            lastSession = audioSession;
            // The real constructor still runs, so the rest of Equalizer's set-up reads the
            // parameters answered below.
            Shadow.invokeConstructor(Equalizer.class, real, ClassParameter.from(int.class, priority),
                    ClassParameter.from(int.class, audioSession));
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            // The key is read in native byte order, matching how the parameter code was written
            // into it.
            key.order(ByteOrder.nativeOrder());
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            switch (key.getInt(0)) {
                case 1: // level range
                    // Two shorts in millibels, -1500 to 1500, which is -15 to 15 dB.
                    return Optional.of(value.putShort(0, (short) -1500).putShort(2, (short) 1500));
                case 2: // band level
                    // Limiting the value to two bytes makes it one short, zero, so every band
                    // starts at 0 dB.
                    value.limit(2);
                    return Optional.of(value);
                case 3: // centre frequency
                    // The second int of the key is the band index; an index of 5 or more would
                    // throw ArrayIndexOutOfBoundsException.
                    return Optional.of(value.putInt(0, CENTRES_MILLIHERTZ[key.getInt(4)]));
                default:
                    // Every other parameter falls back to ShadowEqualizer's own answer.
                    return super.getDefaultParameter(key);
            }
        }
    }

    /** The media store's audio table. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Every query returns this cursor, whatever its arguments; it is static so setUp can
         * replace it and tests can add rows before the screen opens.
         */
        static MatrixCursor audio;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return audio; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ActivityController<CheckYourEarActivity_> controller;
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        // A 4200 ms duration gives a progress maximum of 4200 and an end time of 00:04.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4200, 0));
        // Called for every MediaPlayer that is created, so the field ends up holding the last one.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            player = created;
            // As on a device, a call in the wrong state puts the player into its error state.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        // The sample's tags, for the descriptor the app opens on it (told apart by its offset).
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Opens the same asset descriptor the app opens, so the DataSource built here matches the
        // app's and the tags below are returned for it.
        AssetFileDescriptor sample = RuntimeEnvironment.getApplication().getAssets().openFd("samples/sample.ogg");
        DataSource source = DataSource.toDataSource(sample.getFileDescriptor(), sample.getStartOffset(), sample.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Sample melody");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "EarAction");
        // The table starts with columns but no rows, so by default the own-music list is empty.
        MediaStoreProvider.audio = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST});
        // Registering under MediaStore.AUTHORITY routes the app's media store queries to this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // Releases the player and stops its progress timer.
        if (controller != null) {
            // controller is null when a test has already destroyed the screen itself.
            controller.destroy();
        }
    }

    private CheckYourEarActivity_ open() {
        // The second row of YourHearing's menu starts this screen, and the intent it records is
        // the one the screen is built from.
        YourHearing menu = Robolectric.buildActivity(YourHearing.class).setup().get();
        ((ListView) menu.findViewById(R.id.menu)).getChildAt(1).performClick();
        controller = Robolectric.buildActivity(CheckYourEarActivity_.class, shadowOf(menu).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static SeekBar bar(CheckYourEarActivity_ screen, int band) {
        // Each child of the equalizer layout is one band's view, and the slider sits inside it.
        return ((LinearLayout) screen.findViewById(R.id.equalizerLayoutVertical)).getChildAt(band).findViewById(R.id.equalizerSlider);
    }

    @Test
    public void opensWithTheDefaultSampleLoaded() {
        CheckYourEarActivity_ screen = open();
        View content = screen.findViewById(android.R.id.content);
        assertEquals("Sample melody", text(content, R.id.musictitle));
        assertEquals("EarAction", text(content, R.id.musicartist));
        SeekBar progress = screen.findViewById(R.id.musicProgressSeekBar);
        assertTrue(progress.isEnabled());
        // The 4200 ms piece shows 00:04 at its end because the seconds are cut off, not rounded.
        assertEquals(4200, progress.getMax());
        assertEquals("00:00", text(content, R.id.startText));
        assertEquals("00:04", text(content, R.id.endText));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.startText).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.endText).getVisibility());
    }

    @Test
    public void equalizerShowsALabelledBarPerBandAndMovingOneSetsItsLevel() {
        CheckYourEarActivity_ screen = open();
        Equalizer equalizer = EqualizerShadow.last;
        // The equalizer must be attached to the player's audio session for its levels to affect
        // that player.
        assertEquals(player.getAudioSessionId(), EqualizerShadow.lastSession);
        LinearLayout bars = screen.findViewById(R.id.equalizerLayoutVertical);
        assertEquals(equalizer.getNumberOfBands(), bars.getChildCount());
        String[] labels = {"60 Hz", "999 Hz", "1 kHz", "3.6 kHz", "14 kHz"};
        for (int band = 0; band < labels.length; band++) {
            assertTrue(bars.getChildAt(band) instanceof EqualizerSeekBarVertical_);
            assertEquals(labels[band], text(bars.getChildAt(band), R.id.equaliserFrequency));
            // 0 dB sits in the middle of the -15..15 dB slider.
            assertEquals(3000, bar(screen, band).getMax());
            // 1500 is the middle of the 0..3000 slider, i.e. 0 dB.
            assertEquals(1500, bar(screen, band).getProgress());
        }
        View content = screen.findViewById(android.R.id.content);
        assertEquals("0 dB", text(content, R.id.maxBandLevel));
        assertEquals("-15 dB", text(content, R.id.midBandLevel));
        assertEquals("-30 dB", text(content, R.id.minBandLevel));

        // Progress 2400 on the 0..3000 slider is 2400 - 1500 = 900 millibels, +9 dB, for band 3.
        bar(screen, 3).setProgress(2400);
        assertEquals(900, equalizer.getBandLevel((short) 3));
    }

    @Test
    public void presetsShowTheFirstSelectedAndApplyTheTappedOneAlone() {
        CheckYourEarActivity_ screen = open();
        // Band 0 is moved to the bottom before the first preset is applied, so the checks below
        // show that the preset overwrote it.
        bar(screen, 0).setProgress(0);
        // The first preset is applied 300 ms after start and the bars take 500 ms to move.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one second the preset has brought the bar back to 1500 and band 0 back to 0 dB.
        assertEquals(1500, bar(screen, 0).getProgress());
        assertEquals(0, EqualizerShadow.last.getBandLevel((short) 0));

        String[] icons = screen.getResources().getStringArray(R.array.array_preset_icons);
        int[] titles = {R.string.equalizer_preset_1, R.string.equalizer_preset_2, R.string.equalizer_preset_3};
        int[] logos = {R.id.preset_logo1, R.id.preset_logo2, R.id.preset_logo3};
        int[] titleViews = {R.id.preset_title1, R.id.preset_title2, R.id.preset_title3};
        View content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < 3; i++) {
            assertEquals(screen.getString(titles[i]), text(content, titleViews[i]));
            assertEquals(icons[i], text(content, logos[i]));
        }
        int white = ContextCompat.getColor(screen, R.color.white);
        int green = ContextCompat.getColor(screen, R.color.ea_green);
        // Preset 1 is the one selected at start, so its logo is white.
        assertEquals(white, ((TextView) screen.findViewById(R.id.preset_logo1)).getCurrentTextColor());

        // Tapping preset 3 applies it alone: its logo turns white and the other two turn green.
        screen.findViewById(R.id.preset3).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Preset values are thousandths of the slider: 500 is 0 dB, 1000 is +15 dB.
        int[] preset = screen.getResources().getIntArray(R.array.preset_3);
        for (short band = 0; band < 5; band++) {
            // Worked through: a preset value of 750 gives -1500 + 2250 = 750 millibels, +7.5 dB;
            // the delta of 1 allows for rounding.
            assertEquals(-1500 + preset[band] * 3, EqualizerShadow.last.getBandLevel(band), 1);
        }
        int[] colors = {green, green, white};
        for (int i = 0; i < 3; i++) {
            assertEquals(colors[i], ((TextView) screen.findViewById(logos[i])).getCurrentTextColor());
        }
    }

    @Test
    public void leavingBeforeThePresetIsAppliedEndsCleanly() {
        open();
        // The screen is torn down within the 300 ms before the first preset is applied, and the
        // test passes if nothing throws.
        controller.pause().stop().destroy();
        controller = null;
        // Runs the steps still queued for the destroyed screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void playPausesAndContinuesAndLeavingPauses() {
        CheckYourEarActivity_ screen = open();
        ToggleButton play = screen.findViewById(R.id.play_pause_btn);
        // The first click plays.
        play.performClick();
        assertTrue(player.isPlaying());
        // Idling for one second advances the player's emulated clock by the same amount.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        play.performClick();
        assertFalse(player.isPlaying());
        int stoppedAt = player.getCurrentPosition();
        // The pause must come after at least one second of play.
        assertTrue(stoppedAt >= 1000);
        play.performClick();
        assertTrue(player.isPlaying());
        // Resuming continues from where the player paused, not from 0.
        assertEquals(stoppedAt, player.getCurrentPosition());

        // Pausing the activity must also pause the player and uncheck the play button.
        controller.pause();
        assertFalse(player.isPlaying());
        assertFalse(play.isChecked());
    }

    @Test
    public void loopToggleSetsLoopingAndTheEndTurnsTheButtonBackToPlay() throws InterruptedException {
        CheckYourEarActivity_ screen = open();
        ToggleButton loop = screen.findViewById(R.id.looping);
        loop.performClick();
        assertTrue(player.isLooping());
        loop.performClick();
        assertFalse(player.isLooping());

        ToggleButton play = screen.findViewById(R.id.play_pause_btn);
        play.performClick();
        assertTrue(play.isChecked());
        // Five seconds run past the 4200 ms end, and with looping off playback stops there.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
        assertFalse(play.isChecked());

        // The next tap plays the piece again from its start, and the progress bar follows it.
        play.performClick();
        assertTrue(play.isChecked());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(player.isPlaying());
        int position = player.getCurrentPosition();
        // The player restarted at 0, so one second later it sits between 1000 and 1099 ms, not
        // near 4200.
        assertTrue(position >= 1000 && position < 1100);
        SeekBar progress = screen.findViewById(R.id.musicProgressSeekBar);
        // The loop sleeps instead of idling the looper because the bar is updated from another
        // thread; it waits up to 300 polls of 10 ms.
        for (int i = 0; i < 300 && progress.getProgress() != position; i++) {
            Thread.sleep(10);
        }
        assertEquals(position, progress.getProgress());
        // The bar tells its listener on the main thread.
        ShadowLooper.idleMainLooper();
        assertEquals("00:01", text(screen.findViewById(android.R.id.content), R.id.startText));
    }

    /** Taps "Choose music" and waits for the chooser, which is added from a background thread. */
    private static ChooseSampleMusicDialog chooseMusic(CheckYourEarActivity_ screen) throws InterruptedException {
        screen.findViewById(R.id.showMusiclistDialog).performClick();
        // Polls for up to 2 s, idling the main looper each time so the posted fragment transaction
        // runs; a back stack entry shows that the chooser was added.
        for (int i = 0; i < 200 && screen.getSupportFragmentManager().getBackStackEntryCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Another second lets the chooser's contents settle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The chooser sits in the content container and is found by that container's id.
        return (ChooseSampleMusicDialog) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static RecyclerView list(CheckYourEarActivity_ screen, Class<? extends Fragment> page) {
        // Returns the first fragment of exactly the given class, since subclasses do not match, or
        // null when there is none.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == page) {
                return fragment.getView().findViewById(R.id.musicList);
            }
        }
        return null;
    }

    @Test
    public void chooseMusicListsSamplesAndOwnMusicAndPlaysTheChosenEntry() throws Exception {
        // Granted before opening, so tapping Choose music opens the chooser instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // One own song, in the column order set in setUp: id 7, path, file name, size 1000, title,
        // artist.
        MediaStoreProvider.audio.addRow(new Object[]{7, "/sdcard/Music/own.ogg", "own.ogg", 1000, "Own song", "Me"});
        CheckYourEarActivity_ screen = open();
        ChooseSampleMusicDialog dialog = chooseMusic(screen);
        TabLayout tabs = dialog.getView().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(screen.getString(R.string.samplemusic), tabs.getTabAt(0).getText().toString());
        assertEquals(screen.getString(R.string.ownmusic), tabs.getTabAt(1).getText().toString());

        RecyclerView samples = list(screen, AssetsMusicListFragment_.class);
        // The sample tab has one entry per file in assets/samples.
        assertEquals(screen.getAssets().list("samples").length, samples.getAdapter().getItemCount());
        assertEquals("Sample melody", text(samples.getChildAt(0), R.id.musictitle));
        RecyclerView own = list(screen, MusicListFragment_.class);
        assertEquals(1, own.getAdapter().getItemCount());
        assertEquals("Me", text(own.getChildAt(0), R.id.musicartist));

        // Tapping the own song loads its path, starts playback, checks the play button and
        // dismisses the chooser.
        own.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Own song", text(screen.findViewById(android.R.id.content), R.id.musictitle));
        // The player's source is the path from the DATA column.
        assertEquals(DataSource.toDataSource("/sdcard/Music/own.ogg"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(((ToggleButton) screen.findViewById(R.id.play_pause_btn)).isChecked());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void chooserShowsTheEmptyViewWithoutOwnMusicAndCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CheckYourEarActivity_ screen = open();
        ChooseSampleMusicDialog dialog = chooseMusic(screen);
        RecyclerView own = list(screen, MusicListFragment_.class);
        // With the audio table empty, the list is hidden and the empty view is shown in its place.
        assertEquals(View.GONE, own.getVisibility());
        assertEquals(View.VISIBLE, ((View) own.getParent()).findViewById(R.id.emptyView).getVisibility());

        // The x button closes the chooser.
        dialog.getView().findViewById(R.id.xbtn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void withoutStoragePermissionAsksAndExplainsANeverAskAgainDenial() {
        // Nothing is granted here, so tapping Choose music asks for storage permission instead of
        // opening the chooser.
        CheckYourEarActivity_ screen = open();
        screen.findViewById(R.id.showMusiclistDialog).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The denial leads to the explanation dialog, and no chooser is put on the back stack.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.dialog_neverstoragepermission), text(dialog.getWindow().getDecorView(), android.R.id.message));
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backButtonGoesUpToYourHearing() {
        CheckYourEarActivity_ screen = open();
        // UpNavigation records the up intent that the back button asks for, and upTo returns that
        // intent's class name.
        assertEquals(YourHearing.class.getName(), UpNavigation.upTo(() -> screen.findViewById(R.id.backbtn).performClick()));
    }
}
