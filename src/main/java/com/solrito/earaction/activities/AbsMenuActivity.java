/*
 * Provides the base for screens that share a toolbar and a navigation drawer with five fixed
 * entries, and sends a tap on an entry to the matching screen. onCreate reads the caller's menu
 * item id and title resource id from the intent extras. afterViews must run after the subclass has
 * set its content view, because it looks up the toolbar, the menu list and the drawer by id before
 * filling the list and checking the entry for this screen. A tap goes from onItemClick to
 * menuItemClicked, which starts a new activity only for an entry other than this screen's own,
 * then closes the drawer.
 */
package com.solrito.earaction.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrito.earaction.R;
import com.solrito.earaction.widgets.AppMenuItem;
import com.solrito.earaction.widgets.MenuListItemView;
import com.solrito.earaction.widgets.MenuListItemView_;

import de.belvonia.android.initlibrary.adapter.BaseResultListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Basisklasse aller Activities, die mit dem UNIFIED MENU or Navi-Drawer arbeiten.
 *
 * Jede Activity, die das NAVIGATIONSMENUE nutzen soll, muss daher von dieser Klasse erben.
 *
 */
public abstract class AbsMenuActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Extra key for the menu item id of the page being opened; onCreate copies it into
     * mMyMenuItemId so the new screen knows which entry it stands for.
     */
    public static final String PARAMETER_MENU_POSITION = "PARAMETER_MENU_POSITION";

    /**
     * Extra key for a string resource id that afterViews shows as the action bar title.
     */
    protected static final String PARAMETER_PAGE_NAME_ID = "PARAMETER_PAGE_NAME_ID";

    /**
     * These ids double as list positions, because fillNavigationDrawerMenu adds the entries in id
     * order 0 to 4. setMenuItemChecked(getMenuItemId(), ...) depends on that match.
     */
    protected static final int MENU_ITEM_HOME_ID = 0; // home
    protected static final int MENU_ITEM_HINTS_ID = 1; // hint page
    protected static final int MENU_ITEM_DISCLAIMER_ID = 2; // disclaimer
    protected static final int MENU_ITEM_PRIVACY_ID  = 3; // privacy

    protected static final int MENU_ITEM_IMPRINT_ID = 4; // imprint
    /**
     * No drawer entry is added for this id, so with this default every drawer entry counts as a
     * different page and navigates.
     */
    protected static final int MENU_ITEM_SETTINGS_ID = 5; // settings

    protected ListView mMenuListView;
    protected Toolbar toolbar;
    /**
     * These stay null only when the intent has no extras at all; otherwise getInt supplies 0 for a
     * missing key.
     */
    protected Integer mExtraMenuPosition;
    protected Integer mExtraPageNameId;
    protected DrawerLayout drawerLayout;
    /**
     * Id of the entry this screen represents; tapping that entry starts nothing and only closes
     * the drawer.
     */
    private int mMyMenuItemId = MENU_ITEM_SETTINGS_ID; // default

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // überprüfe Parameter
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A caller that omits this key still gets 0 here, so the screen then treats HOME as
            // its own entry.
            mExtraMenuPosition = extras.getInt(PARAMETER_MENU_POSITION);
            if (mExtraMenuPosition != null)
            {
                setMenuItemId(mExtraMenuPosition);
            }
            // Stored as a resource id, not text; afterViews passes it to setTitle(int).
            mExtraPageNameId = extras.getInt(PARAMETER_PAGE_NAME_ID);
        }

    }

    /**
     * Needs the current layout to contain toolbar, menu_items and drawer_layout, so call it only
     * after setContentView.
     */
    protected void afterViews() {


        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();

        // if caller send page name id ..
        if (actionBar != null) {
            if (mExtraPageNameId != null) {
                // setTitle(int) resolves the value as a string resource.
                actionBar.setTitle(mExtraPageNameId);
            }
        }

        mMenuListView = (ListView) findViewById(R.id.menu_items);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle connects the toolbar's drawer icon to the drawer; syncState makes the icon
        // match the drawer's present open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        // The list must be filled before an entry can be checked, since checking works on adapter
        // positions.
        fillNavigationDrawerMenu();

        setMenuItemChecked(getMenuItemId(), true);

    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TEST", "*** AbsMenuActivity.onResume()");

    }

    /**
     * Fill Navigation Drawer Menu
     *
     */
    private void fillNavigationDrawerMenu() {

        mMenuListView.setSelector(R.drawable.menu_selector);

        List<AppMenuItem> menuItems = new ArrayList<AppMenuItem>();

        // Insertion order fixes the positions: home 0, hints 1, disclaimer 2, privacy 3, imprint
        // 4, matching the id constants.
        menuItems.add(new AppMenuItem(MENU_ITEM_HOME_ID, null, getString(R.string.menu_item_home), false));
        menuItems.add(new AppMenuItem(MENU_ITEM_HINTS_ID, null, getString(R.string.txt_hints_title), false));
        menuItems.add(new AppMenuItem(MENU_ITEM_DISCLAIMER_ID, null, getString(R.string.txt_disclaimer_header1), false));
        menuItems.add(new AppMenuItem(MENU_ITEM_PRIVACY_ID, null, getString(R.string.txt_privacy_title), false));
        menuItems.add(new AppMenuItem(MENU_ITEM_IMPRINT_ID, null, getString(R.string.menu_item_imprint), false));

        // Each row is rendered with MenuListItemView_, so every real entry view is a
        // MenuListItemView, which onItemClick checks for.
        BaseResultListAdapter<AppMenuItem> adapter = new BaseResultListAdapter<AppMenuItem>(MenuListItemView_.class);

        adapter.updateData(menuItems);

        // set the adapter
        mMenuListView.setAdapter(adapter);

        mMenuListView.setOnItemClickListener(this);

        // set item "0" (HOME) to default
        mMenuListView.setItemChecked(0, true);
    }


    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {

        // is this the real menu item?
        if (view instanceof MenuListItemView) {

            menuItemClicked(position);
        }
    }

    /**
     * methode to mark a menu item as selected
     */
    public void setMenuItemChecked(int position, boolean selected) {
        mMenuListView.setItemChecked(position, selected);
        // setSelection also scrolls the list so the checked entry is in view.
        mMenuListView.setSelection(position);
    }

    /**
     * do stuff for a selected menu item
     */
    private void menuItemClicked(int position) {

        // The entry's id, not its position, decides the target, though the two coincide for this
        // list.
        AppMenuItem menuItem = (AppMenuItem) mMenuListView.getAdapter().getItem(position);

        mMenuListView.setSelection(position);

        Intent intent = null;

        int menuItemId = menuItem.getId();
        // Choosing the entry that is already shown leaves intent null, so nothing starts but the
        // drawer still closes.
        if (menuItemId != getMenuItemId()) {
            switch (menuItemId) {
                case MENU_ITEM_HINTS_ID:
                    // Hints, disclaimer, privacy and imprint all reuse SimpleMenuActivity with a
                    // different layout. NO_HISTORY keeps these pages off the back stack once the
                    // user leaves them, and the extras carry the entry id and title resource for
                    // the new screen.
                    intent = SimpleMenuActivity.getIntentForLayout(R.layout.app_bar_hints, this);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra(PARAMETER_MENU_POSITION, MENU_ITEM_HINTS_ID); // Id of item that has been clicked
                    intent.putExtra(PARAMETER_PAGE_NAME_ID, R.string.txt_hints_title);
                    break;
                case MENU_ITEM_DISCLAIMER_ID:
                    intent = SimpleMenuActivity.getIntentForLayout(R.layout.app_bar_disclaimer, this);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra(PARAMETER_MENU_POSITION, MENU_ITEM_DISCLAIMER_ID); // Id of item that has been clicked
                    intent.putExtra(PARAMETER_PAGE_NAME_ID, R.string.txt_disclaimer_header1);
                    break;
                case MENU_ITEM_PRIVACY_ID:
                    intent = SimpleMenuActivity.getIntentForLayout(R.layout.app_bar_privacy, this);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra(PARAMETER_MENU_POSITION, MENU_ITEM_PRIVACY_ID); // Id of item that has been clicked
                    intent.putExtra(PARAMETER_PAGE_NAME_ID, R.string.txt_privacy_title);
                    break;
                case MENU_ITEM_IMPRINT_ID:
                    intent = SimpleMenuActivity.getIntentForLayout(R.layout.app_bar_imprint, this);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra(PARAMETER_MENU_POSITION, MENU_ITEM_IMPRINT_ID); // Id of item that has been clicked
                    intent.putExtra(PARAMETER_PAGE_NAME_ID, R.string.txt_imprint_header1);
                    break;

                case MENU_ITEM_HOME_ID:
                    // setFlags replaces the flags; CLEAR_TOP returns to an existing Main and drops
                    // the activities above it, rather than stacking a new home screen.
                    intent = new Intent(this, Main.class);
                    intent.putExtra(PARAMETER_MENU_POSITION, MENU_ITEM_HOME_ID);  // HOME
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(PARAMETER_PAGE_NAME_ID, R.string.app_name); // Titel: appname
                    break;

                // Settings has no target screen, so intent stays null.
                case MENU_ITEM_SETTINGS_ID:
                    break;
            }
        }
        if (intent != null) {
            startActivity(intent);
        }
        // close drawer menu
        drawerLayout.closeDrawer(GravityCompat.START);
    }



    /**
     * Build Intent to start an html activity
     */
    private Intent buildHtmlActivityIntent(String pageName, String titleName, String htmlUrl, boolean showFavoriteMenu, boolean showbuttons) {

        // Packs the arguments under the keys that HtmlMenuActivity.onCreate reads back.
        Intent resultIntent = new Intent(this, HtmlMenuActivity_.class);
        resultIntent.putExtra(HtmlMenuActivity.PARAMETER_PAGE_NAME, pageName);
        resultIntent.putExtra(HtmlMenuActivity.PARAMETER_TITLE_NAME, titleName);
        resultIntent.putExtra(HtmlMenuActivity.PARAMETER_HTML_URL, htmlUrl);
        resultIntent.putExtra(HtmlMenuActivity.PARAMETER_SHOW_FAVORITE_MENU, showFavoriteMenu);
        resultIntent.putExtra(HtmlMenuActivity.PARAMETER_SHOW_BUTTONS, showbuttons);

        return resultIntent;
    }

    /**
     * respond to push button for system back key
     * close drawer menu (if open) instead of closing the application
     */
    @Override
    public void onBackPressed() {
        // The drawer is looked up by id here rather than through the field, so the current layout
        // must contain drawer_layout.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Subclasses call this after super.onCreate to replace the id taken from the extras, as
     * HtmlMenuActivity does.
     */
    protected void setMenuItemId(int menuItemId) {
        mMyMenuItemId = menuItemId;
    }

    protected int getMenuItemId() {
        return mMyMenuItemId;
    }
}
