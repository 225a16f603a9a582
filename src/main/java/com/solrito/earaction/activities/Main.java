/*
 * Home screen of four colored icon tiles, each opening one feature screen. onCreate sets the
 * activity_main layout, draws the tile glyphs with a bundled icon font, tints each tile's
 * background, and then calls afterViews itself to set up the drawer. The tile handlers are public
 * methods taking a View, the signature android:onClick handlers need.
 */
package com.solrito.earaction.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.activities.sound.TheSound;
import com.solrito.earaction.activities.soundlevelmeter.SoundLevelMeter_;
import com.solrito.earaction.activities.yourear.YourEar;
import com.solrito.earaction.activities.yourhearing.YourHearing;
import com.solrito.earaction.widgets.SquareTextView;

public class Main extends AbsMenuActivity implements AdapterView.OnItemClickListener {

    /**
     * These hide the same-named fields of AbsMenuActivity; afterViews fills the base class's
     * fields, not these.
     */
    protected ListView mMenuListView;
    protected Toolbar toolbar;
    protected DrawerLayout drawerLayout;

    SquareTextView menuIconEar;
    TextView menuIconHearing;
    TextView menuIconSound;
    TextView menuIconSoundlevelmeter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before afterViews, which looks up the toolbar and drawer in it.
        setContentView(R.layout.activity_main);

        menuIconEar = (SquareTextView) findViewById(R.id.menu_icon_ear);
        menuIconHearing = (TextView) findViewById(R.id.menu_icon_hearing);
        menuIconSound = (TextView) findViewById(R.id.menu_icon_sound);
        menuIconSoundlevelmeter = (TextView) findViewById(R.id.menu_icon_soundlevelmeter);

        // The tile texts are glyphs in this asset font, so they only display correctly after
        // setTypeface.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/Earaction-Iconfont.ttf");

        menuIconEar.setTypeface(iconFont);
        menuIconHearing.setTypeface(iconFont);
        menuIconSound.setTypeface(iconFont);
        menuIconSoundlevelmeter.setTypeface(iconFont);

        // SRC_IN paints the color only where the background drawable has pixels, keeping its
        // shape.
        menuIconEar.getBackground().setColorFilter(getResources().getColor(R.color.main_menu_ear), PorterDuff.Mode.SRC_IN);
        menuIconHearing.getBackground().setColorFilter(getResources().getColor(R.color.main_menu_hearing), PorterDuff.Mode.SRC_IN);

        menuIconSound.getBackground().setColorFilter(getResources().getColor(R.color.main_menu_sound), PorterDuff.Mode.SRC_IN);
        menuIconSoundlevelmeter.getBackground().setColorFilter(getResources().getColor(R.color.main_menu_soundlevelmeter), PorterDuff.Mode.SRC_IN);

        // Called by hand because this class, unlike HtmlMenuActivity, has no @AfterViews
        // annotation.
        afterViews();
    }

    protected void onResume() {
        super.onResume();
        // Position 0 is the Home entry; it is re-checked on every resume, for example after
        // returning here through CLEAR_TOP.
        setMenuItemChecked(0, true);
    }

    public void menuYourEar(View v) {
        Intent intent = new Intent(this, YourEar.class);
        startActivity(intent);
    }

    public void menuYourHearing(View v) {
        Intent intent = new Intent(this, YourHearing.class);
        startActivity(intent);
    }

    public void menuSound(View v) {
        Intent intent = new Intent(this, TheSound.class);
        startActivity(intent);
    }

    /**
     * Opens SoundLevelMeter_, despite the handler's name.
     */
    public void menuAudiometry(View v) {
        Intent intent = new Intent(this, SoundLevelMeter_.class);
        startActivity(intent);
    }

}
