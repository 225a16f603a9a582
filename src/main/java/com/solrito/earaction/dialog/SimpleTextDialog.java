/*
 * An AppCompat dialog fragment with a no-argument constructor whose onCreateDialog only returns
 * the base dialog, adding no content or behavior.
 */
package com.solrito.earaction.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

public class SimpleTextDialog extends AppCompatDialogFragment {


    public SimpleTextDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }
}
