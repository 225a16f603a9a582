/*
 * Drives the newer sound level meter through the Mic rule, feeding sample blocks as reads, each of
 * which counts as 125 ms. Uncalibrated, levels are shown as 110 dB plus the dBFS of the read, and
 * the colour turns orange above 60 dB and red above 90 dB. The tests check the five-second
 * average, the maximum, and the daily time, which is 480 minutes at 85 dB and halves with every 3
 * dB. They also check the calibration offset stored in "dB_prefs", the 30-second chart started by
 * play, the info page, back navigation, and a denied microphone permission.
 */
package com.solrito.earaction.activities.soundlevelmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.solrito.earaction.R;
import com.solrito.earaction.UpNavigation;
import com.solrito.earaction.activities.Main;
import com.solrito.earaction.activities.SimpleActivity;
import com.solrito.earaction.activities.SimpleMenuActivity;
import com.solrito.earaction.widgets.audiorecorder.Mic;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The sound level meter Main's fourth tile opens, fed by a microphone of known samples. Its
 * recording thread reads the clock Robolectric moves, so feeding a read takes no 125 ms wait.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpNavigation.class, instrumentedPackages = "com.solrito.earaction.activities.soundlevelmeter.SoundLevelMeter$AudioRecordThread")
public class SoundLevelMeterTest {

    /**
     * Each visualizer has eleven steps; lit() reports them by their index in this array, from 0 to
     * 10.
     */
    private static final int[] STEPS = {R.id.levelLayout0, R.id.levelLayout1, R.id.levelLayout2,
            R.id.levelLayout3, R.id.levelLayout4, R.id.levelLayout5, R.id.levelLayout6, R.id.levelLayout7,
            R.id.levelLayout8, R.id.levelLayout9, R.id.levelLayout10};

    private SoundLevelMeter_ meter;
    @Rule
    public final Mic mic = new Mic();

    private void open() {
        meter = mic.open(SoundLevelMeter_.class);
    }

    private String text(int id) {
        return ((TextView) meter.findViewById(id)).getText().toString();
    }

    private int levelColor() {
        return ((TextView) meter.findViewById(R.id.txtCurrentDb)).getCurrentTextColor();
    }

    private int color(int id) {
        return meter.getResources().getColor(id);
    }

    /** The steps of a meter that show their picture. */
    private String lit(int visualizer) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < STEPS.length; i++) {
            View step = meter.findViewById(visualizer).findViewById(STEPS[i]);
            if (((ImageView) step.findViewById(R.id.level)).getDrawable() != null) {
                s.append(i).append(' ');
            }
        }
        return s.toString().trim();
    }

    private int icon(int id) {
        return shadowOf(meter.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private SharedPreferences prefs() {
        return meter.getSharedPreferences("dB_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The dialog belongs to a DialogFragment looked up by tag; idling the main looper first lets
     * the fragment be added before the lookup.
     */
    private Dialog calibrateDialog() {
        meter.findViewById(R.id.buttonCalibrate).performClick();
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) meter.getFragmentManager().findFragmentByTag("CalibrateDialogFragment")).getDialog();
    }

    @Test
    public void showsLevelAverageMaxAndDailyTime() {
        open();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(meter.getString(R.string.levelmeter_dialog_nocalibration_message),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());

        // A sine at a tenth of full scale: -23 dBFS, shown as 110 - 23.
        mic.feed(Mic.sine(3277), 1);
        assertEquals("87", text(R.id.txtCurrentDb));
        // 87 dB lies above 60 and not above 90, so it is shown orange.
        assertEquals(color(R.color.levelorange), levelColor());
        Mic.draw(meter);
        assertEquals("0 1 2 3 4 5 6 7 8", lit(R.id.levelMeterVisualizer));
        // The average spreads one reading over 5 s: 87 - 16 dB.
        assertEquals("7", lit(R.id.triangleAverageLevelVisualizer));
        assertEquals("8", lit(R.id.triangleMaxLevelVisualizer));
        assertEquals("71", text(R.id.txtAverageDb));
        assertEquals("87", text(R.id.txtMaxDb));
        // At 71 dB the daily time shows the nomax text followed by " min".
        assertEquals(meter.getString(R.string.nomax) + " min", text(R.id.txtDailyTime));

        // 5 s of the same level: the texts follow 5 s after the last refresh.
        mic.feed(Mic.sine(3277), 39);
        Mic.draw(meter);
        assertEquals("71", text(R.id.txtAverageDb));
        // The average and daily texts refresh only after 5 s of main-looper time; until then they
        // keep their earlier values.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("87", text(R.id.txtAverageDb));
        // 480 min / 2^((87-85)/3) ≈ 302 min, shown as 5 h 2 min.
        assertEquals("5 h 2 min", text(R.id.txtDailyTime));
        assertEquals("8", lit(R.id.triangleAverageLevelVisualizer));
    }

    @Test
    public void calibrationIsStoredAppliedAndReset() {
        open();
        mic.feed(Mic.sine(3277), 1);
        Dialog dialog = calibrateDialog();
        assertEquals(meter.getString(R.string.textEstimatedDb, "87"),
                ((TextView) dialog.findViewById(R.id.estimatedDb)).getText().toString());
        ((EditText) dialog.findViewById(R.id.inputDb)).setText("80");
        dialog.findViewById(R.id.buttonApply).performClick();
        assertFalse(dialog.isShowing());
        // The stored offset is the entered value minus the read's dBFS: 80 - (-23.01) = 103.01.
        assertEquals(80 + 23.01, prefs().getFloat("soundLevelMeterCalibration", 0), 0.01);

        // A new start uses the stored offset and warns no more.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
        // A sine at 0.2 of full scale is about -17.0 dBFS, so 103.01 - 16.99 ≈ 86.
        mic.feed(Mic.sine(6554), 1);
        assertEquals("86", text(R.id.txtCurrentDb));

        // The keyboard's Done applies as well; the field shows the last value entered.
        dialog = calibrateDialog();
        EditText input = (EditText) dialog.findViewById(R.id.inputDb);
        assertEquals("80", input.getText().toString());
        input.setText("70");
        // Done stores 70 + 16.99, so the same read now shows 70.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        mic.feed(Mic.sine(6554), 1);
        assertEquals("70", text(R.id.txtCurrentDb));

        // Text that is no number applies nothing, by button or key.
        dialog = calibrateDialog();
        ((EditText) dialog.findViewById(R.id.inputDb)).setText(".");
        dialog.findViewById(R.id.buttonApply).performClick();
        input = (EditText) calibrateDialog().findViewById(R.id.inputDb);
        input.setText("-");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        mic.feed(Mic.sine(6554), 1);
        // Neither "." nor "-" parses as a number, so the offset from the last valid entry still
        // applies.
        assertEquals("70", text(R.id.txtCurrentDb));

        // Reset removes the key, and the read falls back to 110 - 16.99 ≈ 93.
        calibrateDialog().findViewById(R.id.buttonReset).performClick();
        assertFalse(prefs().contains("soundLevelMeterCalibration"));
        mic.feed(Mic.sine(6554), 1);
        assertEquals("93", text(R.id.txtCurrentDb));
    }

    @Test
    public void playFeedsTheChartForThirtySecondsPauseStopsResetClears() {
        open();
        LineChart chart = (LineChart) meter.findViewById(R.id.lineChart);
        View play = meter.findViewById(R.id.playBtn);
        play.performClick();
        assertEquals(R.drawable.ic_pause_black_24dp, icon(R.id.playBtn));
        mic.feed(Mic.sine(3277), 4);
        assertEquals(4, chart.getEntries().size());
        // Entries are spaced by one read, 0.125 s, with the first at 0.125, so the fourth is at x
        // = 0.5 and holds the 87 dB level.
        assertEquals(0.5f, chart.getEntries().get(3).getX(), 0);
        assertEquals(87, chart.getEntries().get(3).getY(), 0.1);

        // While paused, reads still arrive but no chart entries are added.
        play.performClick();
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(R.id.playBtn));
        mic.feed(Mic.sine(3277), 2);
        assertEquals(4, chart.getEntries().size());

        // Played on, the chart stops at 30 s and the button turns back to play.
        play.performClick();
        // 240 reads equal 30 s; the chart ends at 30 s, within one read, and the button returns to
        // play.
        mic.feed(Mic.sine(3277), 240);
        int full = chart.getEntries().size();
        assertEquals(30, chart.getEntries().get(full - 1).getX(), 0.125);
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(R.id.playBtn));
        mic.feed(Mic.sine(3277), 1);
        assertEquals(full, chart.getEntries().size());
        // Playing again starts a new chart.
        play.performClick();
        mic.feed(Mic.sine(3277), 1);
        assertEquals(1, chart.getEntries().size());

        Mic.draw(meter);
        assertEquals("87", text(R.id.txtMaxDb));
        // Reset empties the chart and sets both the average and the maximum text to 0.
        meter.findViewById(R.id.resetBtn).performClick();
        assertEquals(0, chart.getEntries().size());
        assertEquals("0", text(R.id.txtAverageDb));
        assertEquals("0", text(R.id.txtMaxDb));
    }

    @Test
    public void infoOpensTheExplanationAndBackGoesUp() {
        open();
        meter.findViewById(R.id.infoBtn).performClick();
        Intent info = shadowOf(meter).getNextStartedActivity();
        assertEquals(R.layout.soundlevelmeter_explanation,
                info.getIntExtra(SimpleMenuActivity.BUNDLE_EXTRAS_LAYOUT_ID_KEY, 0));
        SimpleActivity page = Robolectric.buildActivity(SimpleActivity.class, info).setup().get();
        assertFalse(page.isFinishing());

        assertEquals(Main.class.getName(), UpNavigation.upTo(() -> meter.findViewById(R.id.backbtn).performClick()));
    }

    @Test
    public void deniedPermissionHidesTheVisualizers() {
        // With the permission denied, the meter asks for it with request code 1; the result is
        // then delivered by hand as denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        assertEquals(1, shadowOf(meter).getLastRequestedPermission().requestCode);
        meter.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        for (int id : new int[] {R.id.levelMeterVisualizer, R.id.triangleAverageLevelVisualizer,
                R.id.triangleMaxLevelVisualizer}) {
            // The visualizers become INVISIBLE, not GONE, so they keep their place in the layout.
            assertEquals(View.INVISIBLE, meter.findViewById(id).getVisibility());
        }
    }

    @Test
    public void levelIsTheDbfsOfEveryReadSampleAndSilenceIsSkipped() {
        open();
        // Two samples 1000 either side of 100: a power of 1000², -30.3 dBFS.
        mic.feed(new short[] {1100, -900}, 2, 1);
        // 20 log10(1000/32767) ≈ -30.3 dBFS gives 79.7 dB, shown rounded as 80.
        assertEquals("80", text(R.id.txtCurrentDb));
        // A read of one zero sample is skipped, so the earlier level stays shown.
        mic.feed(new short[] {0}, 1);
        assertEquals("80", text(R.id.txtCurrentDb));
    }

    @Test
    public void dailyTimeIs480MinutesAt85DbHalvedAt88() {
        // An offset of 108 is stored before opening, so a -23 dBFS sine reads 85 dB.
        RuntimeEnvironment.getApplication().getSharedPreferences("dB_prefs", Context.MODE_PRIVATE).edit()
                .putFloat("soundLevelMeterCalibration", 108).commit();
        open();
        mic.feed(Mic.sine(3277), 40);
        Mic.draw(meter);
        assertEquals("85", text(R.id.txtAverageDb));
        assertEquals("8 h 0 min", text(R.id.txtDailyTime));
        // 4629 is about -17.0 dB by its peak, so -20.0 dBFS, read as 88 dB. Its 40 reads replace
        // the whole window, giving 480 / 2 = 240 min.
        mic.feed(Mic.sine(4629), 40);
        Mic.draw(meter);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("88", text(R.id.txtAverageDb));
        assertEquals("4 h 0 min", text(R.id.txtDailyTime));
    }

    @Test
    public void levelColourTurnsOrangeAbove60AndRedAbove90() {
        open();
        // These are square waves, whose level equals their amplitude's dBFS. 103 reads as 59.95 dB
        // (green) and 105 as 60.1 dB (orange); 3239 reads as 89.9 dB (orange) and 3315 as 90.1 dB
        // (red).
        short[] amplitudes = {103, 105, 3239, 3315};
        int[] colors = {R.color.levelgreen, R.color.levelorange, R.color.levelorange, R.color.levelred};
        for (int i = 0; i < amplitudes.length; i++) {
            short a = amplitudes[i];
            mic.feed(new short[] {(short) (a + 1), (short) (1 - a)}, 2, 1);
            assertEquals(String.valueOf(a), color(colors[i]), levelColor());
        }
    }
}
