package com.solrito.earaction.activities.yourhearing;

import static com.solrito.earaction.activities.yourhearing.AudiometrySetupTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrito.api.charts.ShadowChartWebView;
import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.R;
import com.solrito.earaction.UpNavigation;
import com.solrito.earaction.activities.SimpleActivity;
import com.solrito.earaction.activities.sound.ShadowStreams;
import com.solrito.earaction.model.FrequencyVolumeTable.Frequencies;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.Arrays;

/** The loudness test, its chart page played by the test through the page's solrito:// links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowChartWebView.class, ShadowStreams.class, UpNavigation.class})
public class VolumeTest {

    // Red is the reference line, green the per-frequency test points and grey the phon curves, as
    // the tests below show.
    private static final String RED = "#e2001a", GREEN = "#92d050", GREY = "#cccccc";

    private ActivityController<Volume> controller;
    private Volume volume;
    private ShadowChartWebView page;
    private ShadowStreams pool;

    @Before
    public void openAndLoadTheChart() {
        pool = ShadowStreams.ofPlayer(R.raw.hz125, R.raw.hz250, R.raw.hz1000, R.raw.hz4000, R.raw.hz8000);
        controller = Robolectric.buildActivity(Volume.class).setup();
        volume = controller.get();
        page = ShadowChartWebView.of((WebView) volume.findViewById(R.id.webViewVolume));
        // The page finishes loading and reports scaling complete, as the real page would, before
        // any test reads a plot.
        page.finishLoading(300);
        page.navigate("solrito://scalingcompleted");
    }

    @After
    public void finishThePlot() {
        // Closes the wait dialog, so the adapter's watchdog does not reload the page later.
        page.navigate("solrito://plotcompleted");
    }

    /** The series the page last got; the page then reports its plot complete. */
    private JSONArray chart() throws JSONException {
        return page.plotted().getJSONArray(0);
    }

    /** The levels of the point series in that colour. */
    private static String levels(JSONArray chart, String color) throws JSONException {
        StringBuilder levels = new StringBuilder();
        for (int i = 0; i < chart.length(); i++) {
            JSONObject series = chart.getJSONObject(i);
            JSONArray data = series.getJSONArray("data");
            // The y value of each point is kept only for a series that has points and the given
            // colour; other series run no loop at all.
            for (int j = 0; series.has("points") && series.getString("color").equals(color) && j < data.length(); j++) {
                // Values are joined by single spaces, e.g. five points at 40 give "40 40 40 40
                // 40".
                levels.append(levels.length() > 0 ? " " : "").append(data.getJSONArray(j).getInt(1));
            }
        }
        return levels.toString();
    }

    // Counts every series of the colour, whether or not it has points, which is how the phon
    // curves are counted.
    private static int count(JSONArray chart, String color) throws JSONException {
        int count = 0;
        for (int i = 0; i < chart.length(); i++) {
            if (chart.getJSONObject(i).getString("color").equals(color)) count++;
        }
        return count;
    }

    private String text(int id) {
        return ((TextView) volume.findViewById(id)).getText().toString();
    }

    private String level() {
        return text(R.id.frequency_text) + "; " + text(R.id.volume_text);
    }

    private void column(int hz) {
        // navigate returns whether the link was taken; a column tap has to be taken.
        assertTrue(page.navigate("solrito://earaction/volume/" + hz));
    }

    @Test
    public void opensAt1000HzAnd40dBWithReferenceLineAndPoints() throws JSONException {
        assertEquals("Frequency: 1000 Hz; Left (test tone): 40 dB, right (reference): 40 dB", level());
        JSONArray chart = chart();
        assertEquals("40 40 40 40 40", levels(chart, RED));
        assertEquals("40 40 40 40 40", levels(chart, GREEN));
    }

    @Test
    public void louderAndQuieterMoveTheReferenceAt1000HzAndOnlyThePointElsewhere() throws JSONException {
        // The opening plot is read, and so reported complete, before the click.
        chart();
        // At 1000 Hz, louder moves the reference, so the red line and all five green points rise
        // by 3 dB together.
        click(volume, R.string.hearing_louder);
        assertEquals("Frequency: 1000 Hz; Left (test tone): 43 dB, right (reference): 43 dB", level());
        JSONArray chart = chart();
        assertEquals("43 43 43 43 43", levels(chart, RED));
        assertEquals("43 43 43 43 43", levels(chart, GREEN));

        column(4000);
        click(volume, R.string.hearing_quieter);
        // At any other column only that frequency's point changes: 4000 Hz is the fourth point and
        // drops to 40 while the reference stays 43.
        assertEquals("Frequency: 4000 Hz; Left (test tone): 40 dB, right (reference): 43 dB", level());
        chart = chart();
        assertEquals("43 43 43 43 43", levels(chart, RED));
        assertEquals("43 43 43 40 43", levels(chart, GREEN));
    }

    @Test
    public void aNewReferenceResetsEveryFrequencysLevel() throws JSONException {
        chart();
        column(250);
        click(volume, R.string.hearing_louder);
        chart();
        column(1000);
        click(volume, R.string.hearing_quieter);
        // The 250 Hz point raised to 43 is reset like the others when the 1000 Hz reference drops
        // to 37.
        assertEquals("37 37 37 37 37", levels(chart(), GREEN));
        column(250);
        assertEquals("Frequency: 250 Hz; Left (test tone): 37 dB, right (reference): 37 dB", level());
    }

    @Test
    public void levelsStayWithin0And100() {
        // Twenty-one steps of 3 dB from 40 would reach 103, so the level stops at 100; the
        // reference change also sets 8000 Hz to 100.
        for (int i = 0; i < 21; i++) click(volume, R.string.hearing_louder);
        assertEquals("Left (test tone): 100 dB, right (reference): 100 dB", text(R.id.volume_text));
        column(8000);
        // Thirty-four steps down from 100 would give -2, so the level stops at 0.
        for (int i = 0; i < 34; i++) click(volume, R.string.hearing_quieter);
        assertEquals("Left (test tone): 0 dB, right (reference): 100 dB", text(R.id.volume_text));
    }

    @Test
    public void aColumnTapSelectsItsFrequencyWithItsLastLevelAndOtherLinksDoNothing() {
        // Two louder clicks at 250 Hz give 46; each column keeps its own level when another one is
        // tapped.
        column(250);
        click(volume, R.string.hearing_louder);
        click(volume, R.string.hearing_louder);
        column(8000);
        assertEquals("Frequency: 8000 Hz; Left (test tone): 40 dB, right (reference): 40 dB", level());
        column(250);
        assertEquals("Frequency: 250 Hz; Left (test tone): 46 dB, right (reference): 40 dB", level());
        // Neither link matches the volume path, so the selection and levels stay as they were.
        page.navigate("solrito://earaction/hearing/4000");
        page.navigate("http://hearing-info.example/volume/4000");
        assertEquals("Frequency: 250 Hz; Left (test tone): 46 dB, right (reference): 40 dB", level());
    }

    @Test
    public void speakerPlaysTheToneLeftAgainstTheReferenceRightAndStopsOnASecondTap() {
        column(4000);
        // The 4000 Hz tone plays only on the left at 40 dB, the 1000 Hz reference only on the
        // right.
        volume.findViewById(R.id.button_speaker).performClick();
        ShadowSoundPool.Playback left = pool.getResourcePlaybacks(R.raw.hz4000).get(0);
        ShadowSoundPool.Playback right = pool.getResourcePlaybacks(R.raw.hz1000).get(0);
        assertEquals(AbsoluteDbPlayer.dbToRatio(40), left.leftVolume, 0);
        assertEquals(AbsoluteDbPlayer.dbToRatio(0), left.rightVolume, 0);
        assertEquals(AbsoluteDbPlayer.dbToRatio(0), right.leftVolume, 0);
        assertEquals(AbsoluteDbPlayer.dbToRatio(40), right.rightVolume, 0);

        // Moving to another column while playing starts that tone at the same left volume.
        column(8000);
        assertEquals(left.leftVolume, pool.getResourcePlaybacks(R.raw.hz8000).get(0).leftVolume, 0);
        pool.calls.clear();
        volume.findViewById(R.id.button_speaker).performClick();
        // A second tap pauses both streams, the tone and the reference.
        assertEquals(Arrays.asList("pause", "pause"), pool.calls);
    }

    @Test
    public void aNewReferenceLevelKeepsTheReferenceOnTheRightEarAndLeavingPauses() {
        volume.findViewById(R.id.button_speaker).performClick();
        pool.calls.clear();
        click(volume, R.string.hearing_louder);
        // A reference change while playing sets the reference stream first (0 : 43), then the tone
        // stream (43 : 0).
        assertEquals(Arrays.asList(AbsoluteDbPlayer.dbToRatio(0) + " : " + AbsoluteDbPlayer.dbToRatio(43),
                AbsoluteDbPlayer.dbToRatio(43) + " : " + AbsoluteDbPlayer.dbToRatio(0)), pool.calls);
        pool.calls.clear();
        // Pausing the activity pauses both streams.
        controller.pause();
        assertEquals(Arrays.asList("pause", "pause"), pool.calls);
    }

    @Test
    public void showPhonAddsAndRemovesTheFivePhonCurves() throws JSONException {
        chart();
        volume.findViewById(R.id.show_phon).performClick();
        assertEquals("Hide phon curves", text(R.id.show_phon));
        // Showing the phon curves adds five grey series, and the button's text switches.
        assertEquals(5, count(chart(), GREY));
        volume.findViewById(R.id.show_phon).performClick();
        assertEquals("Show phon curves", text(R.id.show_phon));
        assertEquals(0, count(chart(), GREY));
    }

    @Test
    public void explanationButtonsOpenTheirPagesAndBackGoesUp() {
        // Buttons and texts are paired by index; each started intent is built into a
        // SimpleActivity, which has to show that text exactly once.
        int[] buttons = {R.string.hearing_task, R.string.hearing_about_phon};
        int[] texts = {R.string.hearing_volume_task_text, R.string.hearing_phon_text};
        for (int i = 0; i < buttons.length; i++) {
            click(volume, buttons[i]);
            Intent intent = shadowOf(volume).getNextStartedActivity();
            SimpleActivity explanation = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
            ArrayList<View> found = new ArrayList<>();
            explanation.getWindow().getDecorView().findViewsWithText(found, volume.getString(texts[i]), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
        }
        assertEquals(YourHearing.class.getName(), UpNavigation.upTo(() -> volume.findViewById(R.id.backbtn).performClick()));
    }

    @Test
    public void getFrequenciesKnowsTheFiveFrequenciesOnly() {
        for (Frequencies frequency : Frequencies.values()) {
            // Each frequency is found again from its own Hz value; 500 Hz is not one of them and
            // throws.
            assertSame(frequency, Frequencies.getFrequencies(frequency.getFrequency()));
        }
        assertThrows(IllegalArgumentException.class, () -> Frequencies.getFrequencies(500));
    }
}
