/*
 * Builds the hearing-section menu with two entries, one opening the Volume loudness comparison and
 * one opening CheckYourEarActivity_, and sets the header text and color from the green resource.
 */
package com.solrito.earaction.activities.yourhearing;

import com.solrito.earaction.R;
import com.solrito.earaction.activities.AbstractMenuActivity;
import com.solrito.earaction.activities.checkyourear.CheckYourEarActivity_;
import com.solrito.earaction.view.IMenuItem;
import com.solrito.earaction.view.MenuItem;

import java.util.List;

public class YourHearing extends AbstractMenuActivity {
    @Override
    public void initMenuItems(List<IMenuItem> menuItemList) {
        // Each entry pairs an icon, a title string, a color and the activity class it targets.
        menuItemList.add(new MenuItem(R.drawable.menu_deingehoer_lautstaerke, R.string.txt_loudness_header, R.color.ea_green, Volume.class));
        menuItemList.add(new MenuItem(R.drawable.menu_deingehoer_probleme, R.string.txt_hearingloss_header, R.color.ea_green, CheckYourEarActivity_.class));
    }

    @Override
    public int getHeaderTextColorResId() {
        return R.color.ea_green;
    }

    @Override
    public int getHeaderTextResId() {
        return R.string.txt_hearing;
    }
}
