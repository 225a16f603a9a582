package com.solrito.earaction.activities.sound;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import org.androidannotations.annotations.EActivity;

/**
 * Base Activity handling the record audio permission request
 */

@EActivity
public class SoundLevelActivity extends AppCompatActivity {

    /**
     * A final field with a constant initializer, which is why it can be used as a case label
     * below.
     */
    public final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;

    /**
     * Does nothing here; it is the hook the permission result switches on or off.
     */
    public void enableVisualizer(boolean enable) {
    }

    /**
     * Returns true when the permission is already usable. False means a request was started and
     * the answer arrives in onRequestPermissionsResult with requestCode.
     */
    public boolean requestAppPermission(final String requestedPermission, final int requestCode) {
        // check if the device runs on marshmallow or above then check for permission
        // if permission is not granted request it
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // Before API 23 permissions are granted at install time, so no runtime check is made.
            return true;
        }

        if (ContextCompat.checkSelfPermission(this, requestedPermission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        ActivityCompat.requestPermissions(this, new String[]{requestedPermission}, requestCode);
        return false;
    }

    /**
     * method executed on return from requesting permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PERMISSIONS_REQUEST_RECORD_AUDIO is handled; other request codes are ignored.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_RECORD_AUDIO:
                // Results with any other length, such as an empty array, leave the visualizer
                // unchanged.
                if (grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // start the visualizer again
                        enableVisualizer(true);
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // TODO send some toast
                        enableVisualizer(false);
                    } else {
                        enableVisualizer(false);
                    }
                }

                break;
        }
    }
}
