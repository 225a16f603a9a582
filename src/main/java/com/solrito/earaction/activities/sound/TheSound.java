/*
 * Fills a menu screen with two entries, one opening SoundDefinitions and one opening SoundRisk. It
 * also supplies the header text and color resources, and initMenuItems adds to whatever list it is
 * handed.
 */
package com.solrito.earaction.activities.sound;

import com.solrito.earaction.R;
import com.solrito.earaction.activities.AbstractMenuActivity;
import com.solrito.earaction.view.IMenuItem;
import com.solrito.earaction.view.MenuItem;

import java.util.List;

public class TheSound extends AbstractMenuActivity {
    @Override
    public void initMenuItems(List<IMenuItem> menuItemList) {
        menuItemList.add(new MenuItem(R.drawable.menu_derschall_definition, R.string.txt_definitions_header, R.color.ea_pink, SoundDefinitions.class));
        menuItemList.add(new MenuItem(R.drawable.menu_derschall_dezibelundrisiko, R.string.txt_decibel_risk_header, R.color.ea_pink, SoundRisk.class));
    }

    @Override
    public int getHeaderTextColorResId() {
        // This is the same color resource given to both menu items above, so the header and the
        // entries share one color.
        return R.color.ea_pink;
    }

    @Override
    public int getHeaderTextResId() {
        return R.string.txt_sound;
    }
}
