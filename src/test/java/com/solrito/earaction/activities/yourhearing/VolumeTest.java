package com.solrito.earaction.activities.yourhearing;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.R;
import com.solrito.earaction.activities.SimpleActivity;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The loudness test, its chart page played by the test through the page's solrito:// links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VolumeTest.LoadedWebView.class, VolumeTest.RecordingSoundPool.class, VolumeTest.UpNavigation.class})
public class VolumeTest {

    private static final String RED = "#e2001a", GREEN = "#92d050", GREY = "#cccccc";

    /** As a real WebView: javascript: calls leave getUrl on the loaded page, which is then at 100 %. */
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        private String page;

        @Implementation
        protected void loadUrl(String url) {
            if (!url.startsWith("javascript:")) page = url;
            super.loadUrl(url);
        }

        @Implementation
        protected String getUrl() {
            return page;
        }

        @Implementation
        protected int getProgress() {
            return page == null ? 0 : 100;
        }
    }

    /** Records pauses, and which ear each volume change favours. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        final List<String> calls = new ArrayList<>();

        @Implementation
        protected void pause(int streamId) {
            calls.add("pause");
        }

        @Implementation
        protected void setVolume(int streamId, float left, float right) {
            calls.add(left < right ? "right" : "left");
        }
    }

    /** Stands for the system, which Robolectric lacks here: records where navigating up leads. */
    @Implements(className = "android.app.ActivityClient", isInAndroidSdk = false)
    public static class UpNavigation {
        static Intent up;

        /** A client made under this shadow; the app's one may predate it. */
        @Implementation
        protected static Object getInstance() throws ClassNotFoundException {
            return ReflectionHelpers.callConstructor(Class.forName("android.app.ActivityClient"));
        }

        @Implementation
        protected boolean navigateUpTo(IBinder token, Intent upIntent, String type, int code, Intent data) {
            up = upIntent;
            return true;
        }
    }

    private ActivityController<Volume> controller;
    private Volume volume;
    private WebView web;
    private WebViewClient page;
    private RecordingSoundPool pool;

    @Before
    public void openAndLoadTheChart() {
        // EarAction.onTerminate releases the player after each test; SplashScreen loads the tones.
        pool = Shadow.extract(ReflectionHelpers.getField(AbsoluteDbPlayer.init(), "soundPool"));
        for (int tone : new int[]{R.raw.hz125, R.raw.hz250, R.raw.hz1000, R.raw.hz4000, R.raw.hz8000}) {
            AbsoluteDbPlayer.prefetchResource(tone);
        }
        controller = Robolectric.buildActivity(Volume.class).setup();
        volume = controller.get();
        web = (WebView) volume.findViewById(R.id.webViewVolume);
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        page = shadowOf(web).getWebViewClient();
        page.onPageFinished(web, web.getUrl());
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        page.shouldOverrideUrlLoading(web, "solrito://scalingcompleted");
    }

    @After
    public void finishThePlot() {
        // Closes the wait dialog, so the adapter's watchdog does not reload the page later.
        page.shouldOverrideUrlLoading(web, "solrito://plotcompleted");
    }

    /** The series the page last got; the page then reports its plot complete. */
    private JSONArray chart() throws JSONException {
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call.startsWith("javascript:receiveGraphData("));
        page.shouldOverrideUrlLoading(web, "solrito://plotcompleted");
        return new JSONArray(call.substring(call.indexOf('(') + 1, call.lastIndexOf(", [")));
    }

    /** The levels of the point series in that colour. */
    private static String levels(JSONArray chart, String color) throws JSONException {
        StringBuilder levels = new StringBuilder();
        for (int i = 0; i < chart.length(); i++) {
            JSONObject series = chart.getJSONObject(i);
            JSONArray data = series.getJSONArray("data");
            for (int j = 0; series.has("points") && series.getString("color").equals(color) && j < data.length(); j++) {
                levels.append(levels.length() > 0 ? " " : "").append(data.getJSONArray(j).getInt(1));
            }
        }
        return levels.toString();
    }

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

    private void tap(int label) {
        ArrayList<View> found = new ArrayList<>();
        volume.getWindow().getDecorView().findViewsWithText(found, volume.getString(label), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private void column(int hz) {
        assertTrue(page.shouldOverrideUrlLoading(web, "solrito://earaction/volume/" + hz));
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
        chart();
        tap(R.string.hearing_louder);
        assertEquals("Frequency: 1000 Hz; Left (test tone): 43 dB, right (reference): 43 dB", level());
        JSONArray chart = chart();
        assertEquals("43 43 43 43 43", levels(chart, RED));
        assertEquals("43 43 43 43 43", levels(chart, GREEN));

        column(4000);
        tap(R.string.hearing_quieter);
        assertEquals("Frequency: 4000 Hz; Left (test tone): 40 dB, right (reference): 43 dB", level());
        chart = chart();
        assertEquals("43 43 43 43 43", levels(chart, RED));
        assertEquals("43 43 43 40 43", levels(chart, GREEN));
    }

    @Test
    public void aNewReferenceResetsEveryFrequencysLevel() throws JSONException {
        chart();
        column(250);
        tap(R.string.hearing_louder);
        chart();
        column(1000);
        tap(R.string.hearing_quieter);
        assertEquals("37 37 37 37 37", levels(chart(), GREEN));
        column(250);
        assertEquals("Frequency: 250 Hz; Left (test tone): 37 dB, right (reference): 37 dB", level());
    }

    @Test
    public void levelsStayWithin0And100() {
        for (int i = 0; i < 21; i++) tap(R.string.hearing_louder);
        assertEquals("Left (test tone): 100 dB, right (reference): 100 dB", text(R.id.volume_text));
        column(8000);
        for (int i = 0; i < 34; i++) tap(R.string.hearing_quieter);
        assertEquals("Left (test tone): 0 dB, right (reference): 100 dB", text(R.id.volume_text));
    }

    @Test
    public void aColumnTapSelectsItsFrequencyWithItsLastLevelAndOtherLinksDoNothing() {
        column(250);
        tap(R.string.hearing_louder);
        tap(R.string.hearing_louder);
        column(8000);
        assertEquals("Frequency: 8000 Hz; Left (test tone): 40 dB, right (reference): 40 dB", level());
        column(250);
        assertEquals("Frequency: 250 Hz; Left (test tone): 46 dB, right (reference): 40 dB", level());
        page.shouldOverrideUrlLoading(web, "solrito://earaction/hearing/4000");
        page.shouldOverrideUrlLoading(web, "http://hearing-info.example/volume/4000");
        assertEquals("Frequency: 250 Hz; Left (test tone): 46 dB, right (reference): 40 dB", level());
    }

    @Test
    public void speakerPlaysTheToneLeftAgainstTheReferenceRightAndStopsOnASecondTap() {
        column(4000);
        volume.findViewById(R.id.button_speaker).performClick();
        ShadowSoundPool.Playback left = pool.getResourcePlaybacks(R.raw.hz4000).get(0);
        ShadowSoundPool.Playback right = pool.getResourcePlaybacks(R.raw.hz1000).get(0);
        assertEquals(AbsoluteDbPlayer.dbToRatio(40), left.leftVolume, 0);
        assertEquals(AbsoluteDbPlayer.dbToRatio(0), left.rightVolume, 0);
        assertEquals(AbsoluteDbPlayer.dbToRatio(0), right.leftVolume, 0);
        assertEquals(AbsoluteDbPlayer.dbToRatio(40), right.rightVolume, 0);

        column(8000);
        assertEquals(left.leftVolume, pool.getResourcePlaybacks(R.raw.hz8000).get(0).leftVolume, 0);
        pool.calls.clear();
        volume.findViewById(R.id.button_speaker).performClick();
        assertEquals(Arrays.asList("pause", "pause"), pool.calls);
    }

    @Test
    public void aNewReferenceLevelKeepsTheReferenceOnTheRightEarAndLeavingPauses() {
        volume.findViewById(R.id.button_speaker).performClick();
        pool.calls.clear();
        tap(R.string.hearing_louder);
        assertEquals(Arrays.asList("right", "left"), pool.calls);
        pool.calls.clear();
        controller.pause();
        assertEquals(Arrays.asList("pause", "pause"), pool.calls);
    }

    @Test
    public void showPhonAddsAndRemovesTheFivePhonCurves() throws JSONException {
        chart();
        volume.findViewById(R.id.show_phon).performClick();
        assertEquals("Hide phon curves", text(R.id.show_phon));
        assertEquals(5, count(chart(), GREY));
        volume.findViewById(R.id.show_phon).performClick();
        assertEquals("Show phon curves", text(R.id.show_phon));
        assertEquals(0, count(chart(), GREY));
    }

    @Test
    public void explanationButtonsOpenTheirPagesAndBackGoesUp() {
        int[] buttons = {R.string.hearing_task, R.string.hearing_about_phon};
        int[] texts = {R.string.hearing_volume_task_text, R.string.hearing_phon_text};
        for (int i = 0; i < buttons.length; i++) {
            tap(buttons[i]);
            Intent intent = shadowOf(volume).getNextStartedActivity();
            SimpleActivity explanation = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
            ArrayList<View> found = new ArrayList<>();
            explanation.getWindow().getDecorView().findViewsWithText(found, volume.getString(texts[i]), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
        }
        volume.findViewById(R.id.backbtn).performClick();
        assertEquals(YourHearing.class.getName(), UpNavigation.up.getComponent().getClassName());
    }

    @Test
    public void getFrequenciesKnowsTheFiveFrequenciesOnly() {
        for (Frequencies frequency : Frequencies.values()) {
            assertSame(frequency, Frequencies.getFrequencies(frequency.getFrequency()));
        }
        assertThrows(IllegalArgumentException.class, () -> Frequencies.getFrequencies(500));
    }
}
