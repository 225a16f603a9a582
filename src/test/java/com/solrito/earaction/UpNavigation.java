package com.solrito.earaction;

import android.content.Intent;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands for the system, which carries out the up navigation Activity.onNavigateUp asks for. */
@Implements(className = "android.app.ActivityClient", isInAndroidSdk = false)
public class UpNavigation {
    private static Intent up;

    @Implementation
    protected static boolean navigateUpTo(IBinder token, Intent upIntent, String type, int code, Intent data) {
        up = upIntent;
        return true;
    }

    /** The class name of the screen the action navigates up to, or null. */
    public static String upTo(Runnable action) {
        up = null;
        action.run();
        return up == null ? null : up.getComponent().getClassName();
    }
}
