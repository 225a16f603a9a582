/*
 * Plays one of three sample recordings so the user can compare normal hearing with damaged
 * hearing. Only one MediaPlayer is kept at a time. Each click stops and releases any current
 * player before creating a new one, and clicking the clip that is still playing stops it instead.
 * The player is also released on pause and destroy.
 */
package com.solrito.earaction.activities.yourhearing;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.EarAction;
import com.solrito.earaction.R;
import com.solrito.earaction.activities.EaractionBaseActivity;

public class HearDamage extends EaractionBaseActivity implements View.OnClickListener {
    SoundFiles currentsound = null;
    private MediaPlayer player;
    /**
     * Fixed left and right volume for every clip.
     */
    private float VOLUME = 0.6f;

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        if (v.getId() == R.id.backbtn) {
            onNavigateUp();
        }
    }

    private enum SoundFiles {
        NO_DAMAGE(R.raw.no_damage), GRANNY_SOUND(R.raw.granny_sound), HEAR_DAMAGE(R.raw.hear_damage);
        private final int resource;

        SoundFiles(int resource) {
            this.resource = resource;
        }

        public int getResourceId() {
            return resource;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hear_damage);
        Button backbtn = (Button) findViewById(R.id.backbtn);
        backbtn.setOnClickListener(this);
        Typeface icon_font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
        backbtn.setTypeface(icon_font);
        player = null;
        AbsoluteDbPlayer.setMainVolume(EarAction.getDefaultMainVolume() / 2);
     }

    public void onClickPlayNormalSound(View v){
        clickSound(SoundFiles.NO_DAMAGE);
    }
    public void onClickPlayOmaSound(View v){
        clickSound(SoundFiles.GRANNY_SOUND);
    }
    public void onClickPlayHearDamage(View v){
        clickSound(SoundFiles.HEAR_DAMAGE);
    }

    /**
     * Example: while NO_DAMAGE plays, clicking it again stops it and clears currentsound; clicking
     * HEAR_DAMAGE instead stops it and starts the new clip. After a clip ends, isPlaying is false,
     * so any click starts a clip again.
     */
    private void clickSound(SoundFiles file) {
        if (player != null && player.isPlaying()) {
            stopSoundHandle();
            if(file==currentsound) {
                currentsound=null;
                return;
            }
        }
        currentsound=file;
        playSound(file);
    }

    private void playSound(SoundFiles file) {
        stopSoundHandle();
        player = MediaPlayer.create(this,file.getResourceId());
        player.setVolume(VOLUME, VOLUME);
        // Without looping the clip plays once; the player is kept until the next click, pause or
        // destroy.
        player.setLooping(false);
        player.start();
    }

    /**
     * Setting player to null after release lets the isPlaying check in clickSound and repeat calls
     * here skip the released player.
     */
    private void stopSoundHandle() {
        if(player!=null) {
            player.stop();
            player.release();
            player=null;
        }
    }

    /**
     * Stops and releases the current player before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        stopSoundHandle();
        super.onDestroy();
    }

    /**
     * Stops and releases the current player when the activity goes into the
     * background.
     */
    @Override
    protected void onPause() {
        stopSoundHandle();
        super.onPause();
    }

}
