/*
 * Exercises SoundRisk with SoundPool replaced by ShadowStreams and only the hz1000 tone loaded.
 * The level starts at 55 dB and moves in 3 dB steps between 22 and 121 dB through the increase and
 * decrease buttons. The tests check that the bars, the texts, the noise-source icons and the
 * explanation text follow the level. The example sound plays off the test thread, so its tests
 * poll the pool's state through awaitSound instead of asserting right after the click. Further
 * tests cover the explanation pages, going back to TheSound, and pausing and stopping the sound
 * when the activity leaves.
 */
package com.solrito.earaction.activities.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrito.earaction.AbsoluteDbPlayer;
import com.solrito.earaction.R;
import com.solrito.earaction.UpNavigation;
import com.solrito.earaction.activities.SimpleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** SoundRisk as TheSound opens it: the level, its figures, its noise sources and example sound. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStreams.class, UpNavigation.class})
public class SoundRiskTest {
    // These are the four icon tables; icons() counts over all of them together.
    private static final int[] GROUPS = {R.id.table_layout_visualize_one, R.id.table_layout_visualize_two,
            R.id.table_layout_visualize_four, R.id.table_layout_visualize_eight};

    private ActivityController<SoundRisk> controller;
    private SoundRisk activity;
    private ShadowStreams pool;

    @Before
    public void start() {
        pool = ShadowStreams.ofPlayer(R.raw.hz1000);
        controller = Robolectric.buildActivity(SoundRisk.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    // Returns the first view in the window whose text matches the string, so it relies on that
    // label being unique or on the wanted view being found first.
    private View button(int text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** "count x picture" of the noise-source icons shown, over all four groups. */
    private String icons() {
        // Counts every icon that has a drawable across all rows of all four groups, keeping only
        // the resource of the last one found. The result, such as "4 x kuehlschrank", therefore
        // names a single picture and is exact only when all shown icons share it.
        int count = 0;
        int picture = 0;
        for (int group : GROUPS) {
            ViewGroup table = (ViewGroup) activity.findViewById(group);
            for (int row = 0; row < table.getChildCount(); row++) {
                ViewGroup icons = (ViewGroup) table.getChildAt(row);
                for (int i = 0; i < icons.getChildCount(); i++) {
                    ImageView icon = (ImageView) icons.getChildAt(i);
                    if (icon.getDrawable() != null) {
                        count++;
                        picture = shadowOf(icon.getDrawable()).getCreatedFromResId();
                    }
                }
            }
        }
        return count + " x " + activity.getResources().getResourceEntryName(picture);
    }

    private void awaitSound(String state) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about 5 s, and then asserts, so a state that is never
        // reached fails with the last state seen.
        for (int i = 0; i < 50 && !state.equals(pool.state.get(R.raw.hz1000)); i++) {
            Thread.sleep(100);
        }
        assertEquals(state, pool.state.get(R.raw.hz1000));
    }

    @Test
    public void opensAt55AndStepsBy3WithinRangeDisablingTheButtonsAtTheEnds() {
        View decrease = activity.findViewById(R.id.button_decrease);
        View increase = activity.findViewById(R.id.button_increase);
        assertEquals("55 dB", text(R.id.txt_db));
        tap(R.id.button_increase, 1);
        assertEquals("58 dB", text(R.id.txt_db));
        // From 58 dB, 12 steps of 3 dB reach 22 dB, the minimum, which disables decrease.
        tap(R.id.button_decrease, 12);
        assertEquals("22 dB", text(R.id.txt_db));
        assertFalse(decrease.isEnabled());
        assertTrue(increase.isEnabled());
        // A click that still reaches the disabled button stays at the minimum.
        tap(R.id.button_decrease, 1);
        assertEquals("22 dB", text(R.id.txt_db));

        // From 22 dB, 33 steps reach 22 + 99 = 121 dB; the 34th tap makes no change, and only
        // increase is disabled.
        tap(R.id.button_increase, 34);
        assertEquals("121 dB", text(R.id.txt_db));
        assertTrue(decrease.isEnabled());
        assertFalse(increase.isEnabled());
    }

    @Test
    public void barsAndTextsFollowFormulary() {
        ProgressBar db = (ProgressBar) activity.findViewById(R.id.bar_db);
        ProgressBar sone = (ProgressBar) activity.findViewById(R.id.bar_sensation);
        // At 55 dB the figures fit 2^((55-40)/10) ≈ 2.83, shown as 3 sone, and 10^(55/10)·10^-12
        // W/m² ≈ 0.32 µW/m².
        assertEquals(55, db.getProgress());
        assertEquals(3, sone.getProgress());
        assertEquals("3 sone (about 3 × as loud as 40 dB)", text(R.id.txt_sensation));
        assertEquals("Intensity: 0.32 µW/m²", text(R.id.intensity_text));
        assertEquals("Sound pressure: 1.12 hPa", text(R.id.pressure_text));

        // Twenty-two steps from 55 dB reach 121 dB. The sone bar then reads 251 while the text
        // gives 2^8.1 ≈ 274 sone.
        tap(R.id.button_increase, 22);
        assertEquals(121, db.getProgress());
        assertEquals(251, sone.getProgress());
        assertEquals("274 sone (about 274 × as loud as 40 dB)", text(R.id.txt_sensation));
        assertEquals("Intensity: 1258925 µW/m²", text(R.id.intensity_text));
        assertEquals("Sound pressure: 2244 hPa", text(R.id.pressure_text));
    }

    @Test
    public void noiseSourcesAndExplanationFollowTheLevel() {
        // One entry per level from 55 dB down to 22 dB. Each 3 dB step down halves the count of a
        // source, such as 8, 4, 2 and 1 ventilators, before moving on to a quieter source.
        String[] steps = {"1 x frosch", "4 x kuehlschrank", "2 x kuehlschrank", "1 x kuehlschrank",
                "8 x ventilator", "4 x ventilator", "2 x ventilator", "1 x ventilator", "1 x fluestern",
                "2 x fliege", "1 x fliege", "1 x muecke"};
        for (int i = 0; i < steps.length; i++) {
            assertEquals(steps[i], icons());
            // The explanation text must begin with the current level: 55 dB for i = 0, 52 dB for i
            // = 1, down to 22 dB.
            assertTrue(text(R.id.visualize_volume_text).startsWith((55 - 3 * i) + " dB: "));
            tap(R.id.button_decrease, 1);
        }
        // The 12th decrease above stayed at 22 dB, so 33 increases reach exactly 121 dB.
        tap(R.id.button_increase, 33);
        assertEquals("1 x formel1", icons());
        assertTrue(text(R.id.visualize_volume_text).startsWith("121 dB: a Formula 1 car"));
    }

    @Test
    public void exampleSoundPlaysTwoSecondsUpTo100DbAndASecondTapStopsIt() throws Exception {
        View play = button(R.string.hearing_play);
        long start = System.currentTimeMillis();
        play.performClick();
        awaitSound("playing");
        // The tone plays at the volume for the current level, 55 dB.
        assertEquals(AbsoluteDbPlayer.dbToRatio(55), pool.volume.get(R.raw.hz1000), 0f);
        // Without a second tap the sound pauses itself, and no sooner than SOUNDSAMPE_DURATION_MS
        // after the click.
        awaitSound("paused");
        assertTrue(System.currentTimeMillis() - start >= SoundRisk.SOUNDSAMPE_DURATION_MS);
        // The short sleep leaves time for the finished playback to settle before the next one
        // starts.
        Thread.sleep(200);

        // Fifteen steps from 55 dB give 100 dB, the highest level at which the sample still plays.
        tap(R.id.button_increase, 15);
        play.performClick();
        awaitSound("playing");
        assertEquals(AbsoluteDbPlayer.dbToRatio(100), pool.volume.get(R.raw.hz1000), 0f);
        // A tap while the sound is playing pauses it at once, without waiting out the duration.
        play.performClick();
        assertEquals("paused", pool.state.get(R.raw.hz1000));

        // At 103 dB, above 100 dB, a tap starts nothing, so after 300 ms the tone is still paused.
        tap(R.id.button_increase, 1);
        play.performClick();
        Thread.sleep(300);
        assertEquals("paused", pool.state.get(R.raw.hz1000));
    }

    @Test
    public void explanationButtonsOpenTheirPages() {
        int[] buttons = {R.string.hearing_about_db, R.string.hearing_about_risk, R.string.hearing_task};
        int[] titles = {R.string.hearing_db_title, R.string.hearing_risk_title, R.string.hearing_task_title};
        // Each button must start a SimpleActivity whose page shows the paired title exactly once.
        for (int i = 0; i < buttons.length; i++) {
            button(buttons[i]).performClick();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(SimpleActivity.class.getName(), page.getComponent().getClassName());
            SimpleActivity shown = Robolectric.buildActivity(SimpleActivity.class, page).setup().get();
            ArrayList<View> found = new ArrayList<View>();
            shown.getWindow().getDecorView().findViewsWithText(found, shown.getString(titles[i]), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
        }
    }

    @Test
    public void backButtonGoesBackAndLeavingStopsTheSound() throws Exception {
        assertEquals(TheSound.class.getName(), UpNavigation.upTo(() -> activity.findViewById(R.id.backbtn).performClick()));

        button(R.string.hearing_play).performClick();
        awaitSound("playing");
        // Pausing the activity pauses the playing sound, and destroying it stops the sound.
        controller.pause();
        assertEquals("paused", pool.state.get(R.raw.hz1000));
        controller.stop().destroy();
        assertEquals("stopped", pool.state.get(R.raw.hz1000));
    }
}
