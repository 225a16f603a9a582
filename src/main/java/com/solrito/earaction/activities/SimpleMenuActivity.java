/*
 * Generic drawer screen whose layout the caller chooses: getIntentForLayout stores a layout
 * resource id in the extras, and onCreate inflates that layout and runs the base drawer setup. If
 * the layout contains a calibrate button, a click on it opens the sound level meter. Without a
 * usable layout id the activity finishes at once.
 */
package com.solrito.earaction.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.activities.soundlevelmeter.SoundLevelMeter_;

public class SimpleMenuActivity extends AbsMenuActivity implements View.OnClickListener {

    public static final String BUNDLE_EXTRAS_LAYOUT_ID_KEY = "BUNDLE_EXTRAS_LAYOUT_ID_TAG";

    private Intent intent;
    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        intent = getIntent();
        if(intent != null)
        {
            extras = intent.getExtras();
            if(extras != null)
            {
                // getInt yields 0 for a missing key, and 0 is never a valid resource id, so 0
                // means no layout was given.
                int layout = extras.getInt(BUNDLE_EXTRAS_LAYOUT_ID_KEY);
                if(layout != 0)
                {
                    setContentView(layout);

                    // Must follow setContentView, so every layout passed here needs the toolbar,
                    // menu_items and drawer_layout views.
                    afterViews();

                    // Only some layouts contain this button, hence the null check before wiring
                    // it.
                    TextView calibrateButton = (TextView) findViewById(R.id.button_hints_calibrate);
                    if(calibrateButton != null)
                    {
                        calibrateButton.setOnClickListener(this);
                    }
                    // Returning here skips the finish below, which is reached only when no layout
                    // could be shown.
                    return;
                }
            }
        }
        finish();
    }

    /**
     * open the web page in a browser
     */
    public void goWeb(View v) {
        // Opens the fixed site in whatever app handles a view intent for that URL.
        Log.i("Intent", "Opening Browser");
        String url = "http://www.hearing-info.example";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    public static Bundle getExtrasForLayout(int layoutId)
    {
        Bundle b = new Bundle();
        b.putInt(BUNDLE_EXTRAS_LAYOUT_ID_KEY, layoutId);
        return b;
    }

    /**
     * Returns an explicit intent to this class carrying only the layout id; callers such as
     * AbsMenuActivity add flags and other extras afterwards.
     */
    public static Intent getIntentForLayout(int layoutId, Context c)
    {
        Intent i = new Intent(c, SimpleMenuActivity.class);
        i.putExtras(getExtrasForLayout(layoutId));
        return i;
    }

    @Override
    public void onClick(View view) {
        // Only the calibrate button is handled; clicks on any other view do nothing.
        switch (view.getId())
        {
            case R.id.button_hints_calibrate:
                Intent intent = new Intent(this, SoundLevelMeter_.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
