/*
 * Drives the old sound level meter through the Mic rule, which opens the activity and hands it
 * chosen sample blocks in place of recorded audio. With no calibration stored, levels are shown as
 * "approx. N dB", counted as 110 dB at full scale. One test checks the colour bands of the bar.
 * Another checks the fast, one-second and five-second modes, and a third the calibration dialog,
 * which stores an offset in shared preferences, can be cancelled, and can delete that offset. The
 * last checks that How it works opens the explanation page.
 */
package com.solrito.earaction.activities.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.activities.SimpleActivity;
import com.solrito.earaction.activities.SimpleMenuActivity;
import com.solrito.earaction.widgets.audiorecorder.Mic;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The old sound level meter, started by intent, fed by a microphone of known samples: a square
 * wave of amplitude a reads as 110 + 20 log10(a / 32767) dB.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solrito.earaction.activities.sound.SoundLevelMeter_old$AudioRecordThread")
public class SoundLevelMeter_oldTest {

    private SoundLevelMeter_old meter;
    @Rule
    public final Mic mic = new Mic();

    private void open() {
        // The Mic rule builds the activity, so every test calls open() first and all readings come
        // from later feed calls.
        meter = mic.open(SoundLevelMeter_old.class);
    }

    /** One read of a square wave of amplitude a (1 above zero, as the meter skips a zero sum). */
    private void level(int a, int reads) {
        // The two samples sit a either side of 1, so each read has an amplitude of a; for example,
        // a = 328 gives 20 log10(328/32767) ≈ -40.0, read as 70.0 dB.
        mic.feed(new short[] {(short) (a + 1), (short) (1 - a)}, 2, reads);
    }

    private String text() {
        return ((TextView) meter.findViewById(R.id.txt_db)).getText().toString();
    }

    /**
     * Takes the progress layer of the bar's LayerDrawable, unwraps the ClipDrawable and returns
     * the GradientDrawable's default colour. Bars are therefore compared by colour, through the
     * same path for the live bar and for the band drawables.
     */
    private static int color(Drawable bar) {
        Drawable progress = ((LayerDrawable) bar).findDrawableByLayerId(android.R.id.progress);
        return ((GradientDrawable) ((ClipDrawable) progress).getDrawable()).getColor().getDefaultColor();
    }

    private int barColor() {
        return color(((ProgressBar) meter.findViewById(R.id.bar_db)).getProgressDrawable());
    }

    private int color(int drawable) {
        return color(meter.getResources().getDrawable(drawable));
    }

    /** The layout's last row: Calibrate, then How it works. */
    private void tapButton(int index) {
        // The button row is taken to be the last child of the layout root, with Calibrate at index
        // 0; moving that row breaks tapButton.
        ViewGroup root = (ViewGroup) ((ViewGroup) meter.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(index).performClick();
    }

    private SharedPreferences prefs() {
        // The calibration is stored in this preference file under the key
        // "SoundLevelMeter_old.calibration".
        return meter.getSharedPreferences("com.xinfo.earaction.PREFERENCES", Context.MODE_PRIVATE);
    }

    @Test
    public void barAndTextFollowTheLevelInItsColourBand() {
        open();
        // With no calibration stored, opening shows a warning dialog whose content's first child
        // is the note text.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        TextView note = (TextView) ((ViewGroup) warning.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(meter.getString(R.string.meter_no_calibration_text), note.getText().toString());
        // Until the first read arrives, the level text shows the initializing message.
        assertEquals(meter.getString(R.string.txt_soundlevelmeter_initializing), text());

        // Each pair of amplitudes straddles a band edge. 1024 reads as 79.9 dB (green) and 1048 as
        // 80.1 dB (yellow); 1820 reads as 84.9 dB (yellow) and 1863 as 85.1 dB (red).
        int[] amplitudes = {1024, 1048, 1820, 1863};
        String[] texts = {"approx. 79.9 dB", "approx. 80.1 dB", "approx. 84.9 dB", "approx. 85.1 dB"};
        int[] bars = {R.drawable.progress_bar_green, R.drawable.progress_bar_yellow,
                R.drawable.progress_bar_yellow, R.drawable.progress_bar_red};
        for (int i = 0; i < amplitudes.length; i++) {
            level(amplitudes[i], 1);
            assertEquals(texts[i], text());
            // texts[i] is used as the assertion message, so a failure names the level that gave
            // the wrong colour.
            assertEquals(texts[i], color(bars[i]), barColor());
            if (i == 0) {
                // The bar drops the decimal instead of rounding: 79.9 dB gives a progress of 79.
                assertEquals(79, ((ProgressBar) meter.findViewById(R.id.bar_db)).getProgress());
            }
        }
        // Within 3 dB of full scale.
        level(32000, 1);
        // 32000 is about -0.2 dBFS, which is within the 3 dB of full scale that the meter shows as
        // "over".
        assertEquals("over", text());
    }

    @Test
    public void modesAverageOneAndFiveSecondsOnceHeardAndShowTheLatestLevelBefore() {
        open();
        meter.findViewById(R.id.radio_onesek).performClick();
        // Before a full second has been read, the latest level is shown; the eighth read below
        // completes a second of eight 70 dB reads, whose average is still 70.0.
        level(328, 7);
        assertEquals("approx. 70.0 dB", text());
        level(328, 1);
        assertEquals("approx. 70.0 dB", text());
        // 5 s: 32 reads at 80 dB and the 8 at 70 dB before them, averaged by energy.
        meter.findViewById(R.id.radio_fivesek).performClick();
        // The energy average over 40 reads is 10 log10((32·10^8 + 8·10^7)/40) = 10 log10(8.2·10^7)
        // ≈ 79.1 dB; 1036 reads as 80.0 dB.
        level(1036, 32);
        assertEquals("approx. 79.1 dB", text());
        // Fast mode goes back to showing each single read.
        meter.findViewById(R.id.radio_fast).performClick();
        level(328, 1);
        assertEquals("approx. 70.0 dB", text());
    }

    @Test
    public void calibrationDialogStoresCancelsAndDeletes() {
        open();
        level(328, 1);
        tapButton(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the current relative level and pre-fills the input with its number,
        // here 70.0.
        assertEquals("approx. 70.0 dB", ((TextView) dialog.findViewById(R.id.txt_relDb)).getText().toString());
        EditText input = (EditText) dialog.findViewById(R.id.txt_absDb);
        assertEquals("70.0", input.getText().toString());

        // Input that is not a number sets an error on the field, keeps the dialog open and stores
        // nothing.
        input.setText("loud");
        dialog.findViewById(R.id.btn_doCalibrate).performClick();
        assertEquals(meter.getString(R.string.txt_soundlevelmeter_calibrate_error), input.getError().toString());
        assertTrue(dialog.isShowing());
        assertFalse(prefs().contains("SoundLevelMeter_old.calibration"));

        // A comma is accepted as the decimal sign. Entering 72.5 while the read is at -40 dBFS
        // stores 72.5 + 40 = 112.5, and the next 328 read then shows 112.5 - 40 = 72.5 without
        // "approx.".
        input.setText("72,5");
        dialog.findViewById(R.id.btn_doCalibrate).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(72.5 + 40, prefs().getFloat("SoundLevelMeter_old.calibration", 0), 0.01);
        level(328, 1);
        assertEquals("72.5 dB", text());

        // Calibrated, a new start shows no warning.
        ShadowDialog.reset();
        // The warning dialog seen earlier is cleared by reset, so a null latest dialog proves that
        // the stored calibration suppressed the warning on this start.
        open();
        assertNull(ShadowDialog.getLatestDialog());
        level(328, 1);
        tapButton(0);
        dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves the calibrated reading unchanged.
        dialog.findViewById(R.id.btn_cancelCalibrate).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("72.5 dB", text());

        tapButton(0);
        dialog.findViewById(R.id.btn_deleteCalibrate).performClick();
        assertFalse(dialog.isShowing());
        // Deleting removes the stored key, so the reading returns to the uncalibrated "approx."
        // form.
        assertFalse(prefs().contains("SoundLevelMeter_old.calibration"));
        level(328, 1);
        assertEquals("approx. 70.0 dB", text());
    }

    @Test
    public void howItWorksOpensTheExplanation() {
        open();
        tapButton(1);
        // How it works starts an intent carrying the explanation layout id under
        // SimpleMenuActivity's key; building a SimpleActivity from it and seeing it not finishing
        // shows the page opens.
        Intent page = shadowOf(meter).getNextStartedActivity();
        assertEquals(R.layout.soundlevelmeter_explanation,
                page.getIntExtra(SimpleMenuActivity.BUNDLE_EXTRAS_LAYOUT_ID_KEY, 0));
        assertFalse(Robolectric.buildActivity(SimpleActivity.class, page).setup().get().isFinishing());
    }
}
