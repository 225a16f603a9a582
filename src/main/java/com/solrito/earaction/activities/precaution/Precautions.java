/*
 * Shows a screen of prevention advice. Once the layout's views are bound, it sets up the toolbar
 * and orange header, then has PrecautionsFactory append five sections to the main layout in a
 * fixed order.
 */
package com.solrito.earaction.activities.precaution;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.activities.yourear.PrecautionsFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Activity to display prevention explanation
 * The InsertDamping, insertDistance, .. are in PrecautionFactory
 */
@EActivity(R.layout.ear_precaution)
public class Precautions extends AppCompatActivity {

    @ViewById (R.id.ear_precaution_main_layout)
    protected LinearLayout mainLayout;

    @ViewById(R.id.header)
    TextView header;

    @AfterViews
    public void afterViews() {
        // The toolbar is looked up by hand, not injected. If it is missing, the header text,
        // colour and up navigation are all skipped, but the sections below are still added.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            header.setText(R.string.txt_prevention_header);
            header.setTextColor(ContextCompat.getColor(this, R.color.ea_orange));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Each call appends to mainLayout, so this call order is the top-to-bottom order of the
        // sections on screen.
        PrecautionsFactory.insertDamping(mainLayout, this);
        PrecautionsFactory.insertDistance(mainLayout, this);
        PrecautionsFactory.insertDoctor(mainLayout, this);
        PrecautionsFactory.insertDrink(mainLayout, this);
        PrecautionsFactory.insertAmbulance(mainLayout, this);
    }

}
