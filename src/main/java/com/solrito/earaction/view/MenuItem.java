/*
 * A menu item that, on click, starts the activity class it was built with and passes any extras in
 * the intent. If it was built without an activity class, it shows a short toast instead.
 */
package com.solrito.earaction.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solrito.earaction.R;

public class MenuItem extends AbstractMenuItem implements IMenuItem {

    /** Intent to the next activity. */
    private final Class<? extends Activity> next;

    /** Extra information to be send to the next activity.  */
    private final Bundle extras;

    public MenuItem(int image, int headerResId, int headerTextColorResId,
        Class<? extends Activity> next, Bundle extras) {
        super(image, headerResId, headerTextColorResId);

        this.next = next;
        this.extras = extras;
    }

    public MenuItem(int image, int headerResId, int headerTextColorResId,
        Class<? extends Activity> next) {
        // Delegates with null extras, so onClick skips putExtras for items built this way.
        this(image, headerResId, headerTextColorResId, next, null);
    }

    @Override
    public void onClick(Context context) {
        // A missing target starts nothing and shows the R.string.NULL text as a short toast.
        if (null == this.next) {
            Toast.makeText(context, R.string.NULL, Toast.LENGTH_SHORT).show();
        } else {
            Intent nextIntent = new Intent(context, this.next);
            // Extras are added only when a bundle was given. The field keeps a reference to the
            // bundle, so changes made to it before the click show up in the intent.
            if(null != this.extras) {
                nextIntent.putExtras(this.extras);
            }
            context.startActivity(nextIntent);
        }
    }
}
