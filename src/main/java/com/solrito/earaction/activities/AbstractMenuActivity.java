/*
 * Base for list screens whose entries, header text and header colour come from the subclass
 * through three abstract hooks. onCreate sets the scroll_menu layout, collects the entries through
 * initMenuItems, shows them via MenuItemListAdapter and styles the header. The action bar home
 * button navigates up.
 */
package com.solrito.earaction.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.view.IMenuItem;
import com.solrito.earaction.view.MenuItemListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMenuActivity extends EaractionBaseActivity {

    private ListView menuListView;
    private TextView title;
    private MenuItemListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the abstract hooks are called before any subclass code
        // that follows its own super.onCreate call; initMenuItems must not rely on fields set
        // there.
        setContentView(R.layout.scroll_menu);

        menuListView = (ListView) findViewById(R.id.menu);
        title = (TextView) findViewById(R.id.header);

        List<IMenuItem> menuItemList = new ArrayList<IMenuItem>();
        initMenuItems(menuItemList);
        adapter = new MenuItemListAdapter(this, menuItemList);
        menuListView.setAdapter(adapter);
        menuListView.setDivider(null);

        title.setText(getString(getHeaderTextResId()));
        // Both hooks return resource ids, a string and a colour, which are resolved here.
        title.setTextColor(getResources().getColor(getHeaderTextColorResId()));

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for the home button, which is handled here; any other item's result comes
        // from the superclass.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onNavigateUp();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public abstract void initMenuItems(List<IMenuItem> itemList);
    public abstract int getHeaderTextResId();
    public abstract int getHeaderTextColorResId();

}
