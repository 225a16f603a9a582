package com.solrito.earaction.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.solrito.earaction.R;

/**
 * Base of the app's screens. A screen whose content is set before onCreate (the menu screens of
 * AbstractMenuActivity) gets its toolbar as action bar, with the up arrow.
 */
public class EaractionBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
