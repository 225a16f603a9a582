/*
 * Runs the screen where the user plays a music sample through MyAudioPlayer, shapes it with
 * equalizer band sliders and presets, and can swap in another file after the storage permission is
 * granted. afterViews wires everything once the views are bound: it builds the player, labels the
 * band scale from the player's levels, fills the preset pager and loads the default asset. Preset
 * and navigation clicks travel from each page fragment to EqualizerPresetsAdapter, which forwards
 * them here and mirrors the selection on every added page. Playback state is held by the player,
 * and each code path that changes playPauseBtn detaches its listener first so that the UI update
 * does not toggle playback again.
 */
package com.solrito.earaction.activities.checkyourear;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrito.earaction.R;
import com.solrito.earaction.data.AudioItem;
import com.solrito.earaction.data.EqualizerPresetData;
import com.solrito.earaction.dialog.ChooseSampleMusicDialog;
import com.solrito.earaction.dialog.ChooseSampleMusicDialog_;
import com.solrito.earaction.fragments.EqualizerPresetFragment;
import com.solrito.earaction.fragments.EqualizerPresetFragment_;
import com.solrito.earaction.listener.OnAudioPlayerCompletionListener;
import com.solrito.earaction.listener.OnMusicChoosenListener;
import com.solrito.earaction.listener.OnNavClickListener;
import com.solrito.earaction.listener.OnPresetClickListener;
import com.solrito.earaction.widgets.audioplayer.MyAudioPlayer;
import com.solrito.earaction.widgets.equalizer.EqualizerSeekBarVertical_;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * This activity holds all logic for the check your ear screen.
 */
@EActivity(R.layout.activity_checkyourear)
public class CheckYourEarActivity extends AppCompatActivity
        implements  OnPresetClickListener,
        OnNavClickListener,
        CompoundButton.OnCheckedChangeListener,
        OnAudioPlayerCompletionListener,
        OnMusicChoosenListener{

    /**
     * Request codes passed to ActivityCompat.requestPermissions; onRequestPermissionsResult
     * switches on them to tell which request has returned.
     */
    private final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    private final int PERMISSIONS_REQUEST_STORAGE = 2;

    private boolean  mIsLargeLayout;

    @ViewById(R.id.viewpager_preselector)
    protected ViewPager mPreselectorViewPager;

    @ViewById protected ToggleButton playPauseBtn;
    @ViewById protected ToggleButton looping;

    @ViewById protected TextView musictitle;
    @ViewById protected TextView musicartist;
    @ViewById protected SeekBar musicProgressSeekBar;

    @ViewById protected LinearLayout equalizerLayoutVertical;

    @ViewById protected TextView startText;
    @ViewById protected TextView endText;

    @ViewById protected TextView maxBandLevel;
    @ViewById protected TextView midBandLevel;
    @ViewById protected TextView minBandLevel;

    @ViewById protected Button backbtn;
    @ViewById protected Button showMusiclistDialog;

    protected EqualizerPresetsAdapter mPagerAdapter;
    /**
     * Outer list has one entry per pager page and each inner list holds that page's presets;
     * getItem reads the first three entries of every inner list.
     */
    private List<List<EqualizerPresetData>> mEqualizerPresetDataPackageList;
    /**
     * Created in afterViews; all playback, equalizer and looping calls go through it, and
     * onDestroy releases it.
     */
    private MyAudioPlayer mAudioPlayer;
    /**
     * The item whose source startPlayer plays; it stays null until setCurrentAudioFile runs.
     */
    private AudioItem mCurrentAudioItem = null;

    @AfterViews
    protected void afterViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mIsLargeLayout = getResources().getBoolean(R.bool.large_layout);

        // The four buttons show their labels as glyphs of this icon font, so each one gets the
        // typeface.
        Typeface icon_font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");

        // setze die Icons für die Obdere Buttonleiste
        backbtn.setTypeface(icon_font);
        looping.setTypeface(icon_font);
        showMusiclistDialog.setTypeface(icon_font);
        playPauseBtn.setTypeface(icon_font);

        // Tints the progress track and the thumb with the primary colour; SRC_IN keeps each
        // drawable's shape but replaces its colour.
        musicProgressSeekBar.getProgressDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        musicProgressSeekBar.getThumb().setColorFilter(
                ContextCompat.getColor(this, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);

        // The player receives the progress bar, the start and end time labels and the layout that
        // hosts the equalizer bands, along with the seek bar class to use for those bands.
        mAudioPlayer = new MyAudioPlayer(
                this,
                null,
                musicProgressSeekBar,
                startText,
                endText,
                equalizerLayoutVertical,
                EqualizerSeekBarVertical_.class,
                null);
        mAudioPlayer.setOnAudioPlayerCompletionListener(this);

        // Copies the toggle's initial state into the player so that looping matches the button
        // before the first checked change arrives.
        mAudioPlayer.setLooping(looping.isChecked());

        // Set levelbundles depends of retrieved band levels
        int minLeveldB =  (Math.abs(mAudioPlayer.getMaxBandLevel() / 100) + Math.abs(mAudioPlayer.getMinBandLevel() / 100)) * -1;
        int maxLeveldB = 0;
        // The player's band levels are divided by 100 and their magnitudes are added to give the
        // bottom of the scale; e.g. max 1500 and min -1500 give 15 + 15 = 30, so the labels read
        // 0, -15 and -30 (integer division truncates each bound on its own, so 1550 counts as 15).
        int midLeveldB = minLeveldB / 2;

        maxBandLevel.setText(maxLeveldB + " " + getString(R.string.dezibel));
        midBandLevel.setText(midLeveldB + " " + getString(R.string.dezibel));
        minBandLevel.setText(minLeveldB + " " + getString(R.string.dezibel));

        minBandLevel.setText(minLeveldB + " " + getString(R.string.dezibel));
        midBandLevel.setText(midLeveldB + " " + getString(R.string.dezibel));
        maxBandLevel.setText(maxLeveldB + " " + getString(R.string.dezibel));

        // Build the preset data for the PresetViewPager
        mEqualizerPresetDataPackageList = buildPreselectorList();

        // Setup the PresetViewPager und his PagerAdapter
        mPagerAdapter = new EqualizerPresetsAdapter(getSupportFragmentManager());
        // The adapter is attached before setData, and setData calls notifyDataSetChanged so that
        // the pager picks up the page count.
        mPreselectorViewPager.setAdapter(mPagerAdapter);
        // With the limit equal to the number of pages, no page fragment is destroyed while paging,
        // so they stay added and onPresetClicked can update them all.
        mPreselectorViewPager.setOffscreenPageLimit(mEqualizerPresetDataPackageList.size());
        mPagerAdapter.setData(mEqualizerPresetDataPackageList);
        mPagerAdapter.setOnPresetClickListener(this);
        mPagerAdapter.setOnNavClickListener(this);


        // Attached only after setup, so no earlier programmatic state change on the button can
        // reach onCheckedChanged.
        playPauseBtn.setOnCheckedChangeListener(this);

        // Set initial musicfile
        setCurrentAudioFile(buildDefaultAudioItem());

    }

    /**
     * Builds an AudioItem for the bundled asset named by R.string.defaultSample; the asset may sit
     * inside the package at an offset, so the metadata reader is given the descriptor together
     * with its start offset and length. Returns null when the asset cannot be opened.
     */
    private AudioItem buildDefaultAudioItem(){

        AudioItem audioItem = null;

        try {
            // Set initial musicfile
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(getString(R.string.defaultSample));

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());

            audioItem = new AudioItem();
            // Path and Uri are set to null so that setCurrentAudioFile and startPlayer fall
            // through to the asset descriptor branch.
            audioItem.setId("1");
            audioItem.setDataPath(null);
            audioItem.setDataUri(null);
            audioItem.setAssetFileDescriptor(assetFileDescriptor);
            audioItem.setDisplayName(getString(R.string.defaultSample));
            // The size is stored as text, holding the asset's length in bytes.
            audioItem.setSize("" + assetFileDescriptor.getLength());
            // Title and artist can be null when the file carries no such tags.
            audioItem.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            audioItem.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            // Only the retriever is released; the descriptor stays open because the item keeps it
            // for the player.
            retriever.release();

        } catch (IOException e) {
            // An IOException from opening the asset or reading its metadata makes the method
            // return null.
            audioItem = null;
        }

        return audioItem;
    }

    @Click(R.id.backbtn)
    protected void onBackBtnClick(View v){
        onNavigateUp();
        return;
    }

    /**
     * Builds a single pager page with three presets, each pairing an id, icon and title resource
     * with an int array of band values; the first is marked selected, so the page starts with it
     * highlighted. getItem needs at least three presets per page.
     */
    private List<List<EqualizerPresetData>> buildPreselectorList(){

        List<List<EqualizerPresetData>> preselectorList = new ArrayList<List<EqualizerPresetData>>();

        List<EqualizerPresetData> equalizerPresetDataList = new ArrayList<EqualizerPresetData>(3);

        EqualizerPresetData item = new EqualizerPresetData();
        item.setSelected(true);
        item.setPresetId(getResources().getInteger(R.integer.preset_id1));
        item.setPresetIconId(R.array.array_preset_icons);
        item.setPresetIconSelectedId(R.array.array_preset_icons_selected);
        item.setPresetTitleId(R.string.equalizer_preset_1);
        item.setPreset(getResources().getIntArray(R.array.preset_1));
        equalizerPresetDataList.add(item);

        EqualizerPresetData item1 = new EqualizerPresetData();
        item1.setPresetId(getResources().getInteger(R.integer.preset_id2));
        item1.setPresetIconId(R.string.preset2icon);
        item1.setPresetIconSelectedId(R.string.preset2icon_selected);
        item1.setPresetTitleId(R.string.equalizer_preset_2);
        item1.setPreset(getResources().getIntArray(R.array.preset_2));
        equalizerPresetDataList.add(item1);

        EqualizerPresetData item2 = new EqualizerPresetData();
        item2.setPresetId(getResources().getInteger(R.integer.preset_id3));
        item2.setPresetIconId(R.string.preset3icon);
        item2.setPresetIconSelectedId(R.string.preset3icon_selected);
        item2.setPresetTitleId(R.string.equalizer_preset_3);
        item2.setPreset(getResources().getIntArray(R.array.preset_3));
        equalizerPresetDataList.add(item2);

        preselectorList.add(equalizerPresetDataList);

        return preselectorList;
    }

    /**
     * Pauses audio whenever the screen leaves the foreground and resets the button to its play
     * state; the listener is detached around setChecked so that the reset does not reach
     * onCheckedChanged and start playback again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Update PlayPause Button
        playPauseBtn.setOnCheckedChangeListener(null);
        playPauseBtn.setChecked(false);
        playPauseBtn.setContentDescription(getResources().getString(R.string.play_btn_description));
        playPauseBtn.setOnCheckedChangeListener(this);

        mAudioPlayer.pausePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the player's resources after the activity is destroyed.
        mAudioPlayer.releasePlayer();
    }

    /**
     * Stores the item, shows its title and artist, then hands the player the first non-null source
     * in this order: resource id, data path, Uri, asset descriptor. An item with none of them
     * leaves the player's previous source in place. The item must be non-null.
     */
    private void  setCurrentAudioFile(AudioItem audioItem){

        mCurrentAudioItem = audioItem;

        musictitle.setText(mCurrentAudioItem.getTitle());
        musicartist.setText(mCurrentAudioItem.getArtist());

        if(audioItem.getRessourceId() != null)
            mAudioPlayer.setAudioFileToPlayer(audioItem.getRessourceId());
        else if(audioItem.getDataPath() != null)
            mAudioPlayer.setAudioFileToPlayer(audioItem.getDataPath());
        else if(audioItem.getDataUri() != null)
            mAudioPlayer.setAudioFileToPlayer(audioItem.getDataUri());
        else if(audioItem.getAssetFileDescriptor() != null)
            mAudioPlayer.setAudioFileToPlayer(audioItem.getAssetFileDescriptor());

    }

    /**
     * Starts the source held by mCurrentAudioItem, using the same precedence as
     * setCurrentAudioFile, then shows the button as pressed with the pause description. The
     * listener is detached so that setChecked(true) does not come back as a pause.
     */
    private void startPlayer(final AudioItem audioItem){
        if(mCurrentAudioItem.getRessourceId() != null)
            mAudioPlayer.startPlayer(mCurrentAudioItem.getRessourceId());
        else if(mCurrentAudioItem.getDataPath() != null)
            mAudioPlayer.startPlayer(mCurrentAudioItem.getDataPath());
        else if(mCurrentAudioItem.getDataUri() != null)
            mAudioPlayer.startPlayer(mCurrentAudioItem.getDataUri());
        else if(mCurrentAudioItem.getAssetFileDescriptor() != null)
            mAudioPlayer.startPlayer(mCurrentAudioItem.getAssetFileDescriptor());

        // Update PlayPause Button
        playPauseBtn.setOnCheckedChangeListener(null);
        playPauseBtn.setEnabled(true);
        playPauseBtn.setChecked(true);
        playPauseBtn.setContentDescription(getResources().getString(R.string.pause_btn_description));
        playPauseBtn.setOnCheckedChangeListener(this);
    }

    /**
     * The action depends on the player's state, not on isChecked: a playing player is paused, a
     * paused one continues, and otherwise the current item is started if there is one.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.getId() == R.id.play_pause_btn) {

            // Handle play and pause
            if (mAudioPlayer.isPlayerPlaying()) {
                mAudioPlayer.pausePlayer();

            }else if (mAudioPlayer.isPlayerPaused()) {
                 mAudioPlayer.continuePlayer();

            }else if (mCurrentAudioItem != null) {
                startPlayer(mCurrentAudioItem);
            }
        }
    }

    @Click(R.id.showMusiclistDialog)
    protected void onSelectMusicFileClick(View v){

        // The chooser opens at once only when the permission is already held; otherwise it opens
        // from onRequestPermissionsResult once the user grants it.
        if (requestAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_STORAGE))
            selectMusicFile();
    }

    /**
     * Adds the chooser fragment over the activity's content with a back stack entry, so Back
     * removes it; the activity is registered as its listener, so a picked file arrives in
     * onMusicChoosen.
     */
    protected void selectMusicFile(){
        // Show the music chooser on top of the content in its own transaction
        new Thread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                ChooseSampleMusicDialog newFragment = ChooseSampleMusicDialog_.builder().build();
                newFragment.setOnMusicChoosenListener(CheckYourEarActivity.this);
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.add(android.R.id.content,newFragment).addToBackStack(null).commit();
            }
        }).start();
    }

    /**
     * Returns true when the permission is already held or the device is below API 23, where
     * runtime checks do not apply. Otherwise it asks for the permission, showing an explanation
     * first where the system advises one, and returns false; the answer arrives later in
     * onRequestPermissionsResult with the given request code.
     */
    public boolean requestAppPermission(final String appPermission, final int requestCode){

        boolean permissionGranted = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, appPermission) != PackageManager.PERMISSION_GRANTED){

            // The explanation dialog's retry button issues the same request again, and its close
            // button only dismisses the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.dialog_nostoragepermission)
                        .setTitle(R.string.dialog_nostoragepermission_title);
                builder.setPositiveButton(R.string.tryagain, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(CheckYourEarActivity.this, new String[]{appPermission}, requestCode);
                    }
                });
                builder.setNegativeButton(R.string.close, null);
                AlertDialog dialog = builder.create();
                dialog.show();

            } else {
                ActivityCompat.requestPermissions(this, new String[]{appPermission}, requestCode);
            }
            permissionGranted = false;
        }

        return  permissionGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the storage request is handled. Since a single permission is requested, exactly one
        // result is expected; a cancelled request gives an empty array and is ignored.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_STORAGE:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1 ) {
                    // A grant opens the chooser right away, so the user does not need to press the
                    // button a second time.
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Open the music chooser
                        selectMusicFile();

                    }else if(grantResults[0] == PackageManager.PERMISSION_DENIED){

                        // If user has check 'Never ask again' show a dialog ti enalble permission in settings
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE)){
                            // After a denial, a false rationale result means the user chose not to
                            // be asked again, so this dialog is shown only then.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(R.string.dialog_neverstoragepermission)
                                    .setTitle(R.string.dialog_nostoragepermission_title);
                            builder.setPositiveButton(R.string.close, null);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                }
                break;
        }
    }


    /**
     * ########
     * # SET ONCLICK listener for presetviewpager !!!!
     * ########
     */
    @Override
    public void onPresetClicked(View v, EqualizerPresetData presetData) {
        // The clicked preset's int array of band values is applied to the player's equalizer.
        mAudioPlayer.setEqualizerPreset(presetData.getPreset());
    }

    /**
     * ########
     * # SET ONCLICK listener for presetviewpager !!!!
     * ########
     */
    @Override
    public void onNavClicked(View v, boolean toBack) {
        // Moves the pager one page back or forward with animation; ViewPager clamps indexes
        // outside its page range.
        if(toBack)
            mPreselectorViewPager.setCurrentItem(mPreselectorViewPager.getCurrentItem() -1, true);
        else mPreselectorViewPager.setCurrentItem(mPreselectorViewPager.getCurrentItem() +1, true);
    }

    @CheckedChange(R.id.looping)
    void checkedChangedLoopingBtn(ToggleButton v, boolean isChecked) {
        // Looping changes take effect on the player right away, including during playback.
        mAudioPlayer.setLooping(isChecked);
    }

    /**
     * Called by the player at the end of playback; it resets the button to play without triggering
     * onCheckedChanged, which would start the track again.
     */
    @Override
    public void onAudioPlayerCompletion() {
        // Update PlayPause Button
        playPauseBtn.setOnCheckedChangeListener(null);
        playPauseBtn.setChecked(false);
        playPauseBtn.setContentDescription(getResources().getString(R.string.play_btn_description));
        playPauseBtn.setOnCheckedChangeListener(this);
    }

    @Override
    public void onMusicChoosen(AudioItem audioItem) {
        // setCurrentAudioFile first makes audioItem the current item, and startPlayer then plays
        // that item.
        setCurrentAudioFile(audioItem);
        startPlayer(audioItem);
    }

    /**
     * ########
     * # The PagerAdapter for the EqualizerPresets
     * ########
     */
    public static class EqualizerPresetsAdapter extends FragmentPagerAdapter implements OnPresetClickListener, OnNavClickListener {

        /**
         * Every fragment that getItem creates is appended here in creation order; onPresetClicked
         * walks it by index up to getCount.
         */
        private List<Fragment> fragmentList = new ArrayList<>();
        /**
         * The adapter keeps its own list, so setData replaces the contents without sharing the
         * caller's list.
         */
        private List<List<EqualizerPresetData>> mPresetDataPackageList = new ArrayList<List<EqualizerPresetData>>();
        private OnPresetClickListener mOnPresetClickListener;
        private OnNavClickListener mOnNavClickListener;


        public EqualizerPresetsAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setOnPresetClickListener(OnPresetClickListener onPresetClickListener){
            this.mOnPresetClickListener = onPresetClickListener;
        }

        /**
         * Does nothing when no listener is set; the same holds for notifyOnNavClickListener.
         */
        public void notifyOnPresetClickListener(View v, EqualizerPresetData presetData){
            if(mOnPresetClickListener != null)
                mOnPresetClickListener.onPresetClicked(v, presetData);
        }

        public void setOnNavClickListener(OnNavClickListener onNavClickListener){
            this.mOnNavClickListener = onNavClickListener;
        }

        public void notifyOnNavClickListener(View v, boolean toBack){
            if(mOnNavClickListener != null)
                mOnNavClickListener.onNavClicked(v, toBack);
        }

        /**
         * Replaces all pages and tells the pager to rebuild them.
         */
        public void setData(List<List<EqualizerPresetData>> presetDataPackageList){
            mPresetDataPackageList.clear();
            mPresetDataPackageList.addAll(presetDataPackageList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One pager page per inner preset list.
            return (mPresetDataPackageList != null) ? mPresetDataPackageList.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {

            EqualizerPresetFragment fragment = EqualizerPresetFragment_.builder()
                    .parameterShowNavBack(false)
                    .parameterShowNavForward(false)
                    .parameterDataPreset1(mPresetDataPackageList.get(position).get(0))
                    .parameterDataPreset2(mPresetDataPackageList.get(position).get(1))
                    .parameterDataPreset3(mPresetDataPackageList.get(position).get(2))
                    .build();
            fragment.setOnPresetClickListener(this);
            fragment.setOnNavClickListener(this);
            fragmentList.add(fragment);
            return fragment;
        }

        @Override
        public void onPresetClicked(View v, EqualizerPresetData presetData) {

            // The activity is told first, then each page's selection is synced.
            notifyOnPresetClickListener(v, presetData);

            // Set selected the same preset in all other pages
            // also to pressed fragment
            for (int i = 0; i < getCount(); i++) {

                // Every added page has all of its presets cleared and then only the clicked preset
                // id selected, so all pages show the same choice.
                EqualizerPresetFragment equalizerPresetFragment = (EqualizerPresetFragment) fragmentList.get(i);
                if(equalizerPresetFragment.isAdded()){
                    equalizerPresetFragment.deselectAllPresets();
                    equalizerPresetFragment.setPresetSelected(presetData.getPresetId(), true);
                }
            }
        }

        @Override
        public void onNavClicked(View v, boolean toBack) {
            // Navigation clicks are passed on unchanged; the activity does the paging.
            notifyOnNavClickListener(v, toBack);
        }
    }
}
