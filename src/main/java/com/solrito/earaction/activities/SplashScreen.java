package com.solrito.earaction.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.R;
import com.solrito.earaction.activities.yourhearing.AudiometrySetup;

import java.lang.reflect.Field;

public class SplashScreen extends EaractionBaseActivity {
	
	protected boolean _active = true;
	protected int _splashTime = 2000; // time to display the splash screen in ms

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		// check if we got the preference stored to set volume range
		// if not, set default for earaction
		final SharedPreferences sp = getSharedPreferences("com.xinfo.earaction.PREFERENCES", MODE_PRIVATE);
        // The default is written only when no value is stored, so a saved value is never
        // overwritten.
        if (!sp.contains("Audiometry.volume")) {
            SharedPreferences.Editor spEditor = sp.edit();
            spEditor.putFloat("Audiometry.volume", AudiometrySetup.DEFAULT_VOLUME);
            spEditor.commit();
        }
		
		// Thread for displaying the SplashScreen
		Thread splashTread = new Thread() {
			@Override
			public void run() {
                // Runs on the splash thread, so loading does not block the UI. init has to come
                // before any prefetch.
                AbsoluteDbPlayer.init();

                // Walks every generated R.raw field, so raw resources added later are prefetched
                // too. A failing entry is skipped.
                for(Field field: R.raw.class.getFields()) {
                    try {
                        final int resId = (Integer) field.get(null);
                        AbsoluteDbPlayer.prefetchResource(resId);
                    } catch (Exception e) {

                    }
                }
				try {
					int waited = 0;
					// Waits in 100 ms steps up to _splashTime (2000 ms, so 20 steps). Clearing
					// _active ends the wait early.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited = waited + 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {

					// This is in finally, so Main starts even when the wait is interrupted. The
					// extras match the drawer's HOME entry.
					finish();
					Intent i = new Intent(SplashScreen.this, Main.class);
                    i.putExtra(AbsMenuActivity.PARAMETER_PAGE_NAME_ID, R.string.app_name); // Titel: appname
                    i.putExtra(AbsMenuActivity.PARAMETER_MENU_POSITION, AbsMenuActivity.MENU_ITEM_HOME_ID); // HOME
					startActivity(i);
				}
			}
		};
		splashTread.start();
	}

}
