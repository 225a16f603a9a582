/*
 * Shows a dialog for calibrating a sound level: it displays an estimated dB value and takes a
 * reference dB typed by the user. Callers set the estimate, the previous calibration and a
 * listener before the views are bound, and afterViews then shows both values as whole numbers.
 * Apply or the keyboard Done action parse the typed text and pass the number to
 * CalibrateDialogListener, while Reset fires the reset callback. Both buttons and any editor
 * action close the dialog.
 */
package com.solrito.earaction.dialog;

import android.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solrito.earaction.R;

import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_sound_level_calibrate)
public class CalibrateDialog extends DialogFragment {

    @ViewById
    protected EditText inputDb;
    @ViewById
    protected TextView estimatedDb;

    /**
     * mCalibrateValue fills the estimate text and mCalibratedValue prefills the input field; when
     * either is null, its view is left as it is.
     */
    private Double mCalibrateValue;
    private Double mCalibratedValue;

    public void setCalibrateValue(Double calibrateValue) {
        this.mCalibrateValue = calibrateValue;
    }

    public void setCalibratedValue(Double calibratedValue) {
        mCalibratedValue = calibratedValue;
    }

    @AfterViews
    protected void afterViews() {

        // The pattern "#" prints no decimals, so an estimate of 85.6 shows as "86".
        DecimalFormat formatter = new DecimalFormat("#");
        if (mCalibrateValue != null) {
            estimatedDb.setText(String.format(getString(R.string.textEstimatedDb), formatter.format(mCalibrateValue)));
        }

        if (mCalibratedValue != null) {
            inputDb.setText(formatter.format(mCalibratedValue));
        }

        // Done with non-empty text sends the parsed value; the action is reported as handled only
        // in that case.
        inputDb.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE
                        && inputDb.getText() != null && inputDb.getText().length() > 0) {
                    notifyCalibrateDialogListener(inputDb.getText());

                    handled = true;
                }

                // Runs for every editor action, not only Done, so an action such as Next also
                // closes the dialog without applying anything.
                dismiss();

                return handled;
            }
        });

    }

    private CalibrateDialogListener mCalibrateDialogListener;

    public void setCalibrateDialogListener(CalibrateDialogListener calibrateDialogListener) {
        mCalibrateDialogListener = calibrateDialogListener;
    }

    /**
     * Only reached after parsing succeeds, so the listener always receives a non-null number.
     */
    private void notifyCalibrateDialogListener(Double calibrateDb) {
        if (mCalibrateDialogListener != null) {
            mCalibrateDialogListener.onCalibrateDialogPositiveClick(calibrateDb);
        }
    }

    /**
     * Comma is mapped to a dot so input like 85,5 parses; other non-numeric text is not applied.
     */
    private void notifyCalibrateDialogListener(CharSequence input) {
        try {
            notifyCalibrateDialogListener(Double.parseDouble(input.toString().replace(',', '.')));
        } catch (NumberFormatException e) {
        }
    }

    private void notifyCalibrateDialogCancelListener() {
        if (mCalibrateDialogListener != null) {
            mCalibrateDialogListener.onCalibrateDialogCancelClick();
        }
    }

    private void notifyCalibrateDialogResetListener() {
        if (mCalibrateDialogListener != null) {
            mCalibrateDialogListener.onCalibrateDialogResetClick();
        }
    }

    /**
     * Reset notifies the listener without reading the input; Apply sends the value only when the
     * field holds text.
     */
    @Click({R.id.buttonReset, R.id.buttonApply})
    protected void onButtonClick(View view) {

        switch (view.getId()) {
            case R.id.buttonReset:

                notifyCalibrateDialogResetListener();

                break;
            case R.id.buttonApply:


                if (inputDb.getText() != null && inputDb.getText().length() > 0) {
                    notifyCalibrateDialogListener(inputDb.getText());
                }

                break;
        }

        // Both buttons close the dialog; Apply with empty or non-numeric input closes without
        // notifying the listener.
        dismiss();
    }

    /**
     * Implemented by the caller to receive the parsed dB value or a reset; callbacks are skipped
     * when no listener is set.
     */
    public static interface CalibrateDialogListener {
        public void onCalibrateDialogPositiveClick(Double dbVal);

        public void onCalibrateDialogCancelClick();

        public void onCalibrateDialogResetClick();
    }
}
