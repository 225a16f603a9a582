package com.solrito.earaction.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the layout passed by id in the extras, like SimpleMenuActivity but without the drawer.
 * Start it through getIntentForLayout.
 */
public class SimpleActivity extends EaractionBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getIntent().getIntExtra(SimpleMenuActivity.BUNDLE_EXTRAS_LAYOUT_ID_KEY, 0);
        // Without a layout there is nothing to show.
        if (layout == 0) {
            finish();
            return;
        }
        setContentView(layout);
    }

    public static Intent getIntentForLayout(int layoutId, Context c) {
        Intent i = new Intent(c, SimpleActivity.class);
        i.putExtras(SimpleMenuActivity.getExtrasForLayout(layoutId));
        return i;
    }
}
