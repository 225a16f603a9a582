/*
 * Defines the ear menu screen on top of AbstractMenuActivity. It supplies three entries, each in
 * the orange accent and each opening its own screen, and gives the header text and colour that the
 * base class uses.
 */
package com.solrito.earaction.activities.yourear;

import com.solrito.earaction.R;
import com.solrito.earaction.activities.AbstractMenuActivity;
import com.solrito.earaction.activities.precaution.Precautions_;
import com.solrito.earaction.view.IMenuItem;
import com.solrito.earaction.view.MenuItem;

import java.util.List;

/**
 *
 * @see com.solrito.earaction.activities.AbstractMenuActivity
 */

public class YourEar extends AbstractMenuActivity {

    @Override
    public void initMenuItems(List<IMenuItem> menuItemList) {
        // Each entry pairs an icon, a title string, the orange colour and the activity it opens;
        // the targets are the generated underscored classes.
        menuItemList.add(new MenuItem(R.drawable.menu_deinohr_aufbau, R.string.txt_structure_header, R.color.ea_orange, EarOverview_.class));
        menuItemList.add(new MenuItem(R.drawable.menu_deinohr_probleme, R.string.txt_problems_header, R.color.ea_orange, EarProblems_.class));
        menuItemList.add(new MenuItem(R.drawable.menu_deinohr_vorsorge, R.string.txt_prevention_header, R.color.ea_orange, Precautions_.class));
    }

    @Override
    public int getHeaderTextColorResId() {
        return R.color.ea_orange;
    }

    @Override
    public int getHeaderTextResId() {
        return R.string.txt_your_ear;
    }

}
