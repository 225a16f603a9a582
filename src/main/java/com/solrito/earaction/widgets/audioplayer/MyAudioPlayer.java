/*
 * Wraps a MediaPlayer and keeps optional views in step with it. A volume seek bar follows the
 * music stream through a settings ContentObserver. A progress seek bar and two time texts show
 * position and length. An Equalizer gets one widget per band, built by reflection. Callers load a
 * source with setAudioFileToPlayer, or let startPlayer load it, then start, pause, continue, stop,
 * reset or release. While playing, a java.util.Timer copies the position into the progress bar,
 * and that bar's change callback rewrites the start text. The object is itself the error,
 * completion, seek bar and equalizer listener, so these paths all share its fields.
 */
package com.solrito.earaction.widgets.audioplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.listener.OnAudioPlayerCompletionListener;
import com.solrito.earaction.widgets.equalizer.AbsEqualizerSeekBar;
import com.solrito.earaction.widgets.equalizer.EqualizerCallBack;
import com.solrito.earaction.widgets.equalizer.EqualizerData;
import com.solrito.earaction.widgets.visualizer.AbsVisualizer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// =================================================================================================================
// === MyAudioPlayer ===============================================================================================
// =================================================================================================================

public class MyAudioPlayer implements  MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener,
        EqualizerCallBack {

    /**
     * Told only when a non-looping piece ends; when null, nobody is told.
     */
    private OnAudioPlayerCompletionListener mOnAudioPlayerCompletionListener;


    /**
     * Milliseconds before the first progress update, then between updates.
     */
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;
    private static final long PROGRESS_UPDATE_INTERNAL =  1000;


    private MediaPlayer mMediaPlayer;
    private Timer mTimer;
    /**
     * Kept here because reset clears the player's own looping flag, so it is reapplied after each
     * load and before each start.
     */
    private boolean mIsLooping = false;
    /**
     * True from a successful load until resetPlayer; while false, startPlayer loads the given
     * source first.
     */
    private boolean mIsPrepared = false;

    private Context mContext;
    private SeekBar mVolumeSeekBar;
    private SeekBar mMusicProgressSeekBar;

    private AudioManager mAudioManager;
    private SettingsContentObserver mAudioObserver;
    private TextView mStartText;
    private TextView mEndText;

    private Equalizer mEqualizer;
    /**
     * One widget per band whose factory call succeeded, in band order; null when no equalizer was
     * built.
     */
    private List<AbsEqualizerSeekBar> mEqualizerList;

    private Visualizer mVisualizer;
    private List<AbsVisualizer> mVisualizerList;


    /**
     * Every view argument may be null, and its setup is then skipped. The equalizer is built last
     * because it attaches to the audio session of the player created just before it.
     */
    public MyAudioPlayer(Context context,
                         SeekBar volumeSeekBar,
                         SeekBar musicProgressSeekBar,
                         TextView startText,
                         TextView endText,
                         LinearLayout equalizerLayout,
                         Class equalizerWidgetClass,
                         List<AbsVisualizer> visualizerList) {


        mContext = context;
        mVolumeSeekBar = volumeSeekBar;
        mMusicProgressSeekBar = musicProgressSeekBar;
        mStartText = startText;
        mEndText = endText;

        mVisualizerList = visualizerList;


        // Both texts read 0:00 and stay hidden until a source is loaded.
        if (mStartText != null)
        {
            mStartText.setText(DateUtils.formatElapsedTime(0));
            mStartText.setVisibility(View.INVISIBLE);
        }

        if (mEndText != null)
        {
            mEndText.setText(DateUtils.formatElapsedTime(0));
            mEndText.setVisibility(View.INVISIBLE);
        }



        if (mVolumeSeekBar != null)
        {
            // Fetched only when a volume bar exists, and onProgressChanged uses it only for that
            // bar.
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

            // The bar range equals the stream's volume steps; with a maximum of 15, progress 0 to
            // 15 maps one to one onto volume indices.
            mVolumeSeekBar.setMax(mAudioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC)); // Get the max volume and set maximum in SeekBar
            mVolumeSeekBar.setProgress(mAudioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));  // Set progress according to current volume

            mVolumeSeekBar.setOnSeekBarChangeListener(this);

            // Watches all system settings, descendants included, so a volume change made elsewhere
            // also moves the bar.
            mAudioObserver = new SettingsContentObserver(getContext(), null);
            getContext().getContentResolver().registerContentObserver(
                    android.provider.Settings.System.CONTENT_URI, true,
                    mAudioObserver);
        }

        if (mMusicProgressSeekBar != null)
        {
            mMusicProgressSeekBar.setOnSeekBarChangeListener(this);
            mMusicProgressSeekBar.setContentDescription(getContext().getResources().getString(R.string.musicprogress_seekbar_description));
            // Disabled until a source is loaded, so the user cannot seek in an empty player.
            mMusicProgressSeekBar.setEnabled(false);
        }

        //
        // init Media player
        //

        mMediaPlayer = createMediaPlayer();



        if (equalizerLayout != null && equalizerWidgetClass != null)
        {
            buildEqualizer(equalizerLayout, equalizerWidgetClass);
        }
    }


    /**
     * Used by the constructor and again by setAudioFileToPlayer after releasePlayer. Each player
     * plays on the music stream and reports errors and completion back to this object.
     */
    private MediaPlayer createMediaPlayer()
    {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);

        return mediaPlayer;
    }


    public void setOnAudioPlayerCompletionListener(OnAudioPlayerCompletionListener onAudioPlayerCompletionListener)
    {
        mOnAudioPlayerCompletionListener = onAudioPlayerCompletionListener;
    }

    private void notifyOnAudioPlayerCompletionListener()
    {
        if(mOnAudioPlayerCompletionListener != null) {
            mOnAudioPlayerCompletionListener.onAudioPlayerCompletion();
        }
    }

    /**
     * Also stored, so later loads and starts apply the same setting.
     */
    public void setLooping(boolean isLooping)
    {
        mIsLooping = isLooping;
        mMediaPlayer.setLooping(isLooping);
    }


    /**
     * False after releasePlayer, since there is then no player.
     */
    public boolean isPlayerPlaying() {
        return (mMediaPlayer != null) ? mMediaPlayer.isPlaying() : false;
    }


    /**
     * Counts as paused only with track info present, playback stopped, a position past 1 ms and a
     * positive duration. A piece just loaded at position 0, or rewound after completion, is
     * therefore not paused.
     */
    public boolean isPlayerPaused()
    {
        boolean isPaused = false;

        int trackLength = 0;
        MediaPlayer.TrackInfo[] trackInfo = null;

        try {
            trackInfo = mMediaPlayer.getTrackInfo();
        } catch (Throwable e) {
            // No track information available (e.g. incomplete setup of the MediaPlayer),
            // so the player is not considered paused

            isPaused = (mMediaPlayer != null) && (trackLength > 0) && (trackInfo.length > 0)
                    && (!mMediaPlayer.isPlaying())
                    && (mMediaPlayer.getCurrentPosition() > 1)
                    && (mMediaPlayer.getDuration() > 0);

            return isPaused;
        }


        isPaused = (mMediaPlayer != null) && (trackInfo != null) && (trackInfo.length > 0)
                            && (!mMediaPlayer.isPlaying())
                            && (mMediaPlayer.getCurrentPosition() > 1)
                            && (mMediaPlayer.getDuration() > 0);

        return isPaused;
    }

    private Context getContext() {
        return mContext;
    }


    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }


    /**
     * Returns whether the source could be opened and prepared.
     */
    private boolean setAudioFileToPlayer(Integer audioResourceId, String path, Uri uri, AssetFileDescriptor assetFileDescriptor)
    {


        // Happens after releasePlayer; the new player has a new audio session, and the equalizer
        // is not rebuilt for it.
        if(mMediaPlayer == null)
        {
            mMediaPlayer = createMediaPlayer();
        }


        // Returns the player to the idle state, so setDataSource is allowed whatever state it was
        // in before.
        mMediaPlayer.reset();

        if(mVisualizer != null)
        {
            mVisualizer.setEnabled(true);
        }


        try
        {

            // Only the first non-null source is used, in the order resource id, path, uri,
            // descriptor.
            if (audioResourceId != null) {
                // The resource uri is built from the package name and the id, and resolved through
                // the context.
                mMediaPlayer.setDataSource(getContext(), Uri.parse("android.resource://com.solrito.earaction/" + audioResourceId));

                // prepare is synchronous and blocks the calling thread until the source is ready.
                mMediaPlayer.prepare();

            }
            else if (path != null) {
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.prepare();
            }
            else if (uri != null) {
                mMediaPlayer.setDataSource(getContext(), uri);
                mMediaPlayer.prepare();
            }
            else if (assetFileDescriptor != null) {
                try {
                    mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                } finally {
                    // The descriptor is closed right after setDataSource, also when it fails, and
                    // before prepare; the player no longer needs the caller's copy.
                    assetFileDescriptor.close();
                }
                mMediaPlayer.prepare();
            }

        } catch (IOException io) {
            // Only IOException is handled here; any other exception from setDataSource or prepare
            // leaves this method.
            Log.d("TEST", "Exception e=" + io);

            // On failure the player stays unprepared, and the seek bar and time texts are reset
            // so they show no piece.
            resetPlayer();
            return false;
        }

        if (mMusicProgressSeekBar != null)
        {
            mMusicProgressSeekBar.setProgress(0);
            // The bar works in milliseconds, like getCurrentPosition, so updateProgress can pass
            // positions to it unchanged.
            mMusicProgressSeekBar.setMax(mMediaPlayer.getDuration());
            mMusicProgressSeekBar.setEnabled(true);
        }

        if (mStartText != null)
        {
            mStartText.setText(DateUtils.formatElapsedTime(0));
            mStartText.setVisibility(View.VISIBLE);
        }

        if (mEndText != null)
        {
            // Integer division drops the remainder: 185400 ms gives 185 s, shown as 3:05.
            mEndText.setText(DateUtils.formatElapsedTime(mMediaPlayer.getDuration() / 1000)); // Covert time to seconds
            mEndText.setVisibility(View.VISIBLE);
        }

        // reset cleared the looping flag, so it is set again for the new source.
        mMediaPlayer.setLooping(mIsLooping);
        mIsPrepared = true;
        return true;
    }


    public boolean setAudioFileToPlayer(Integer audioResourceId)
    {
        return setAudioFileToPlayer(audioResourceId, null, null, null);
    }


    public boolean setAudioFileToPlayer(String path)
    {
        return setAudioFileToPlayer(null, path, null, null);
    }


    public boolean setAudioFileToPlayer(Uri uri)
    {
        return setAudioFileToPlayer(null, null, uri, null);
    }


    public boolean setAudioFileToPlayer(AssetFileDescriptor assetFileDescriptor)
    {
        return setAudioFileToPlayer(null, null, null, assetFileDescriptor);
    }



    /**
     * Plays the source prepared with setAudioFileToPlayer. A player that was reset or released
     * first prepares the given source, and plays nothing when it cannot.
     */
    private void startPlayer(Integer audioResourceId, String path, Uri uri, AssetFileDescriptor assetFileDescriptor)
    {
        // While a source is prepared, the arguments are ignored. For example, startPlayer(path)
        // after a piece has completed replays the old piece, because completion keeps it prepared.
        if ((mMediaPlayer == null || !mIsPrepared)
                && !setAudioFileToPlayer(audioResourceId, path, uri, assetFileDescriptor)) {
            return;
        }
        // Cancels any running timer so that only one updates the bar.
        stopTimer();
        mTimer = startTimer(PROGRESS_UPDATE_INITIAL_INTERVAL, PROGRESS_UPDATE_INTERNAL);
        mMediaPlayer.setLooping(mIsLooping);
        // The first position update comes 100 ms after start, then one every second.
        mMediaPlayer.start();

    }


    public void startPlayer(String path)
    {
        startPlayer(null, path, null, null);
    }


    public void startPlayer(Uri uri)
    {
        startPlayer(null, null, uri, null);
    }


    public void startPlayer(AssetFileDescriptor assetFileDescriptor)
    {
        startPlayer(null, null, null, assetFileDescriptor);
    }

    public void startPlayer(int audioResourceId)
    {
        startPlayer(audioResourceId, null, null, null);
    }


    /**
     * Unlike startPlayer, this never loads a source; it only resumes the current one.
     */
    public void continuePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            // A running timer is cancelled first, so only one updates the progress bar.
            stopTimer();
            mTimer = startTimer(PROGRESS_UPDATE_INITIAL_INTERVAL, PROGRESS_UPDATE_INTERNAL);
        }
    }


    /**
     * The timer stops, so the bar stays at the position where playback paused.
     */
    public void pausePlayer() {
        Log.d("TEST", "pausePlayer");
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }

        stopTimer();
    }

    // Stop timer and playback
    public void stopPlayer() {
        Log.d("TEST", "stopPlayer");
        try {
            stopTimer();

            // Only a playing player is stopped; a paused one keeps its state and position.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

            if (mMusicProgressSeekBar != null) {
                mMusicProgressSeekBar.setEnabled(false);
            }

        }
        // catch illegal state exception
        catch (IllegalStateException e) {}
    }

    /**
     * Keeps the player object for reuse but drops its source, then clears and hides the progress
     * views.
     */
    public void resetPlayer()
    {
        Log.d("TEST", "resetPlayer");
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mIsPrepared = false;
            // After reset isPlaying is false, so this call only cancels the timer and disables the
            // bar.
            stopPlayer();
        }

        if (mMusicProgressSeekBar != null)
        {
            mMusicProgressSeekBar.setProgress(0);
        }

        if (mStartText != null) {
            mStartText.setText(DateUtils.formatElapsedTime(0));
            mStartText.setVisibility(View.INVISIBLE);
        }

        if (mEndText != null) {
            mEndText.setText(DateUtils.formatElapsedTime(0));
            mEndText.setVisibility(View.INVISIBLE);
        }

        if (mMusicProgressSeekBar != null) {
            mMusicProgressSeekBar.setEnabled(false);
        }

    }


    /**
     * Final teardown. A later load or start creates a new player, but the volume observer and the
     * equalizer are not set up again.
     */
    public void releasePlayer()
    {
        Log.d("TEST", "releasePlayer");
        if (mAudioObserver != null) {
            // Unregistering stops the resolver from holding the observer, and through it this
            // object.
            getContext().getContentResolver().unregisterContentObserver(mAudioObserver);
            mAudioObserver = null;
        }

        if (mEqualizer != null) {
            // Released before the player whose audio session it is attached to, and dropped.
            mEqualizer.release();
            mEqualizer = null;
        }



        if (mMediaPlayer != null) {
            stopPlayer();
            // Frees the player's native resources; the null field tells the other methods there is
            // no player.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mMusicProgressSeekBar != null) {
            mMusicProgressSeekBar.setProgress(0);
            mMusicProgressSeekBar.setEnabled(false);
        }

        if (mStartText != null) {
            mStartText.setText(DateUtils.formatElapsedTime(0));
            mStartText.setVisibility(View.INVISIBLE);
        }

        if (mEndText != null) {
            mEndText.setText(DateUtils.formatElapsedTime(0));
            mEndText.setVisibility(View.INVISIBLE);
        }

    }


    ///////////////////////////////////////////////////////////////////////////
    // Timer
    ///////////////////////////////////////////////////////////////////////////

    private void stopTimer() {
        // A cancelled Timer cannot be scheduled again, so startTimer always makes a new one.
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }


    /**
     * Each Timer runs its tasks on its own background thread, not the UI thread.
     */
    private Timer startTimer(final long initalInterval, final long interval) {

        final Timer timer = new Timer();
        // Fixed rate, so with the constants above the ticks fall about 100, 1100 and 2100 ms after
        // start.
        timer.scheduleAtFixedRate(new UpdateTimeTask(), initalInterval, interval);

        return timer;
    }


    /**
     * Update the progress bar with
     * the current playback position of the current media item
     */
    private class UpdateTimeTask extends TimerTask {


        /**
         * Runs on the timer thread.
         */
        @Override
        public void run() {

            Log.d("TEST", "UpdateTimeTask run");
            updateProgress();

        }
    }



    /**
     * Sets the bar to the player position. The bar then calls onProgressChanged with fromUser
     * false, which updates the start text.
     */
    private void updateProgress() {

        try {


            // Read once: releasePlayer may clear the field on the UI thread meanwhile.
            MediaPlayer mediaPlayer = mMediaPlayer;
            if(mediaPlayer != null)
            {

                // set seekbar progress
                long currentDuration = mediaPlayer.getCurrentPosition();


                if (mMusicProgressSeekBar != null) {

                    // The position in milliseconds is cast to int to match the bar's range.
                    mMusicProgressSeekBar.setProgress((int) currentDuration);

                }
            }
        }
        catch (IllegalStateException e)
        {
        }
    }





    /**
     * Returning false makes MediaPlayer also call onCompletion, which then handles the failed
     * player.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        stopTimer();
        return false;
    }



    ///////////////////////////////////////////////////////////////////////////
    // OnCompletionListener
    ///////////////////////////////////////////////////////////////////////////


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("TEST", "onAudioPlayerCompletion");

        // Looping pieces are skipped here, so their timer keeps running.
        if (!mediaPlayer.isLooping()) {
            stopTimer();
            try {
                // The piece stays prepared, back at its start, so the next start plays it again.
                mediaPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                // After an error the player cannot seek and is reset.
                resetPlayer();
            }
            // The listener is told after the rewind or the reset, whichever happened.
            notifyOnAudioPlayerCompletionListener();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // OnSeekBarChangeListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Serves both the progress bar and the volume bar, told apart by view id, for user moves
        // and programmatic changes alike. Equalizer widgets use their own callback.
        try {


            if(mMediaPlayer != null)
            {
                Log.d("TEST", "onEqualizerProgressChanged");

                /*
                    Position
                 */
                if (mMusicProgressSeekBar != null && seekBar.getId() == mMusicProgressSeekBar.getId()) {
                    Log.d("TEST", "--> mMusicProgressSeekBar changed");

                    if (mStartText != null) {
                        // Shows the player position, not the bar's progress. While the user drags,
                        // the text stays where playback is until the seek. For example, 65400 ms
                        // gives 65 s, shown as 1:05.
                        if (mMediaPlayer.getCurrentPosition() <= mMediaPlayer.getDuration()) {
                            mStartText.setText(DateUtils.formatElapsedTime(mMediaPlayer.getCurrentPosition() / 1000));
                        }
                    }


                }
                else if (mVolumeSeekBar != null && seekBar.getId() == mVolumeSeekBar.getId()) {
                    Log.d("TEST", "--> mVolumeSeekBar changed");
                    // Flags 0 show no system volume UI. The change then reaches the
                    // ContentObserver, which sets the bar to the same value.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

        }
        catch (IllegalStateException e)
        {
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d("TEST", "onStartTrackingTouch");
        // The bars are matched by view id, so the progress and volume bars need different ids.
        if (mMusicProgressSeekBar != null && seekBar.getId() == mMusicProgressSeekBar.getId()) {
            // stop updating the progress bar while the user drags it
            if (mMediaPlayer.isPlaying()) {

                stopTimer();

            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d("TEST", "onStopTrackingTouch");

        if (mMusicProgressSeekBar != null && seekBar.getId() == mMusicProgressSeekBar.getId()) {


            // Seeks only on release, to the bar value in milliseconds.
            mMediaPlayer.seekTo(seekBar.getProgress());

            if (mMediaPlayer.isPlaying()) {
                // Restarted only while playing; the timer was cancelled when the drag began, so no
                // second timer runs. A paused player stays paused at the new position.
                mTimer = startTimer(PROGRESS_UPDATE_INITIAL_INTERVAL, PROGRESS_UPDATE_INTERNAL);
            }
        }
    }




    ///////////////////////////////////////////////////////////////////////////
    // Audio Manager
    ///////////////////////////////////////////////////////////////////////////


    public class SettingsContentObserver extends ContentObserver {
        /**
         * Its own AudioManager, taken from the context given to the constructor.
         */
        private AudioManager audioManager;

        public SettingsContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        }

        /**
         * Returns false, so the observer is not notified of changes it makes itself.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        /**
         * Runs for any system setting change, not only volume, and sets the bar to the current
         * music volume. Setting the bar calls onProgressChanged, which writes the same volume
         * back.
         */
        @Override
        public void onChange(boolean selfChange) {

            if (mVolumeSeekBar != null) {
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mVolumeSeekBar.setProgress(currentVolume);

                Log.d("TEST", "Volume now " + currentVolume);
            }

        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Equalizer
    ///////////////////////////////////////////////////////////////////////////


    private void buildEqualizer(LinearLayout equalizerLayout, Class equalizerWidgetClass) {

        // Priority 0, attached to this player's audio session, so it affects only this player
        // instance.
        mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());

        mEqualizer.setEnabled(true);
        short bands = mEqualizer.getNumberOfBands();


        // The band level range is in millibels; both ends are reused for every band.
        short minEQLevel = mEqualizer.getBandLevelRange()[0];
        short maxEQLevel = mEqualizer.getBandLevelRange()[1];



        // The layout weight sum is 10 per band.
        equalizerLayout.setWeightSum(bands*10);
        mEqualizerList = new ArrayList<AbsEqualizerSeekBar>(bands);


        for (short i = 0; i < bands; i++) {

            final short band = i;

            try {
                // the widget class provides a static build(Context) factory method
                Method method = null;
                // getDeclaredMethod finds only a build method declared on that exact class. When
                // the lookup or the call fails, the band is logged and skipped, so the widget list
                // can hold fewer entries than there are bands.
                method = equalizerWidgetClass.getDeclaredMethod("build", Context.class);
                AbsEqualizerSeekBar equalizerSeekBar = null;
                equalizerSeekBar = (AbsEqualizerSeekBar) method.invoke(equalizerWidgetClass, getContext());

                equalizerLayout.addView(equalizerSeekBar);


               EqualizerData equalizerData = new EqualizerData();
                equalizerData.setBand(band);
                // getCenterFreq returns milliHertz. 60000 gives 60 Hz; 3600000 gives 3600, which
                // is 3.6 kHz; 14000000 gives 14 kHz, since the #.# format drops a zero decimal.
                int freq = mEqualizer.getCenterFreq(band);
                int freqDividerForHertz = 1000;
                String  format = "#.#";

                int frequency = freq / freqDividerForHertz;
                if(frequency < freqDividerForHertz)
                {
                    equalizerData.setLabel(frequency + " Hz");
                }
                else
                {
                    double higherFreq = frequency / (double) freqDividerForHertz;
                    equalizerData.setLabel(new DecimalFormat(format).format(higherFreq) + " kHz");
                }


                equalizerData.setMin(mEqualizer.getBandLevelRange()[0]);


                equalizerData.setMax(mEqualizer.getBandLevelRange()[1]);

                // Progress is the offset from the minimum; with a range of -1500 to 1500 and a
                // level of 0, progress is 1500.
                equalizerData.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);

                equalizerData.setColorId(R.color.ea_green);
                // Registers this object, so moving the widget calls onEqualizerProgressChanged.
                equalizerSeekBar.bind(equalizerData, this);

                mEqualizerList.add(equalizerSeekBar);


            } catch (NoSuchMethodException e) {
                Log.e("BaseResultRecyclerList", "e=" +e);
            } catch (InvocationTargetException e) {
                Log.e("BaseResultRecyclerList", "e=" + e);
            } catch (IllegalAccessException e) {
                Log.e("BaseResultRecyclerList", "e=" + e);
            }


        }
    }


    /**
     * The progress value is passed to setBandLevel unchanged, as a level in millibels.
     */
    @Override
    public void onEqualizerProgressChanged(short band, short progress) {
        try {
            // After releasePlayer there is no equalizer and the change is ignored.
            if (mEqualizer != null)
                mEqualizer.setBandLevel(band, progress);
        }
        catch (IllegalStateException e)
        {

        }
    }


    /**
     * Entries are matched by list position, so the preset needs at least as many entries as there
     * are widgets.
     */
    public void setEqualizerPreset(int[] preset) {

        //applying equalizer levels to the seekBars
        if(mEqualizerList != null) {
            for (int i = 0; i < mEqualizerList.size(); i++) {
                AbsEqualizerSeekBar equalizerSeekBar = mEqualizerList.get(i);
                equalizerSeekBar.setEqualizerSliderProgress(preset[i]);
            }
        }
    }



    public short getMinBandLevel()
    {
        // Returns -1 when no equalizer was built, that is when no layout or widget class was
        // given, or after releasePlayer.
        return (mEqualizer == null) ? -1 : mEqualizer.getBandLevelRange()[0];
    }

    /**
     * Returns -1 in the same cases as getMinBandLevel.
     */
    public short getMaxBandLevel()
    {
        return (mEqualizer == null) ? -1 : mEqualizer.getBandLevelRange()[1];
    }

}
