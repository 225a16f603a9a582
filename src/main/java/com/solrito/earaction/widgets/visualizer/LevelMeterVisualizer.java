/*
 * Level meter that lights eleven stacked LevelWidget segments from a sound level. updateVisualizer
 * with a history list reduces the readings to one level, either the latest value or an energy
 * average over recent history, then moves it to an approximate dB scale using the calibration or a
 * fixed offset, and stores it in relDb. updateViews then invalidates the view, and onDraw reads
 * relDb and switches each segment on or off in 10 dB steps. afterViews must run before drawing has
 * any effect, since it builds the segment list, texts and colours.
 */
package com.solrito.earaction.widgets.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solrito.earaction.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.levelmeter)
public class LevelMeterVisualizer extends AbsVisualizer {

    private byte[] mBytes;
    public static int LEVEL_SIZE = 11;
    private ArrayList<LevelWidget> mLevelList;
    /**
     * Latest level on the approximate dB scale, written by updateVisualizer and read by onDraw.
     */
    private double relDb;
    private int mBiggestVolume = 0;
    private int mMaxSteps = 0;

    @ViewById
    LinearLayout levelLayout;

    @ViewById
    protected LevelWidget levelLayout10;
    @ViewById
    protected LevelWidget levelLayout9;
    @ViewById
    protected LevelWidget levelLayout8;
    @ViewById
    protected LevelWidget levelLayout7;
    @ViewById
    protected LevelWidget levelLayout6;
    @ViewById
    protected LevelWidget levelLayout5;
    @ViewById
    protected LevelWidget levelLayout4;
    @ViewById
    protected LevelWidget levelLayout3;
    @ViewById
    protected LevelWidget levelLayout2;
    @ViewById
    protected LevelWidget levelLayout1;
    @ViewById
    protected LevelWidget levelLayout0;
    private String[] levelTexts;
    private int textLevelColorActive;
    private int textLevelColorInactive;

    /**
     * Top of the meter scale; divided by the eleven segments it gives the 10 dB step width.
     */
    private final int mAbsoluteMax = 110;
    private int mStepWidth = 0;

    public LevelMeterVisualizer(Context context) {
        super(context);
    }

    public LevelMeterVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LevelMeterVisualizer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    protected void afterViews() {
        // The list index equals the level number used by setLevelDrawable and levelTexts, so the
        // order from levelLayout0 upward matters.
        mLevelList = new ArrayList<>(LEVEL_SIZE);
        mLevelList.add(levelLayout0);
        mLevelList.add(levelLayout1);
        mLevelList.add(levelLayout2);
        mLevelList.add(levelLayout3);
        mLevelList.add(levelLayout4);
        mLevelList.add(levelLayout5);
        mLevelList.add(levelLayout6);
        mLevelList.add(levelLayout7);
        mLevelList.add(levelLayout8);
        mLevelList.add(levelLayout9);
        mLevelList.add(levelLayout10);
        mMaxSteps = mLevelList.size();
        // 110 / 11 = 10 in integer division, so segment k lights above 10 times k.
        mStepWidth = mAbsoluteMax/mMaxSteps;

        // The array needs at least eleven entries, one per segment index.
        levelTexts = getResources().getStringArray(R.array.levelTexts);
        textLevelColorActive = ResourcesCompat.getColor(getResources(), R.color.text_levelmeter_active, null);
        textLevelColorInactive = ResourcesCompat.getColor(getResources(), R.color.text_levelmeter_inactive, null);
        // ViewGroups skip onDraw by default; without this the segments would never be redrawn.
        setWillNotDraw(false);
    }

    /**
     * Raw bytes and single dB updates are ignored; only the history overload drives this meter.
     */
    @Override
    public void updateVisualizer(byte[] bytes) {

    }

    @Override
    public void updateVisualizer(double dbs) {
    }

    /**
     * Number of history values used to calculate the current log-level average
     */
    private Integer mNumSteps;

    /**
     * Together with setReadInterval, a non-null, non-zero value turns on averaging in
     * updateVisualizer.
     */
    public void setNumSteps(Integer mNumSteps) {
        this.mNumSteps = mNumSteps;
    }

    /**
     * Interval at which the log-level is measured
     */
    private Long mReadInterval;

    public void setReadInterval(Long mReadInterval) {
        this.mReadInterval = mReadInterval;
    }

    /**
     * Calculates the log-level average from the absolute log-levels in the levelHistory
     */
    private Double calculateAverage(LinkedList<Float> levelHistory) {
        if (mReadInterval == null) {
            return null;
        }
        if (mNumSteps == null) {
            return null;
        }
        // Uses at most mNumSteps entries, taken from the head of the list.
        int numValues = mNumSteps > levelHistory.size() ? levelHistory.size() : mNumSteps;

        double sum = 0;

        Iterator<Float> iterator = levelHistory.iterator();
        for (int i = 0; i < numValues; i++) {
            float value = iterator.next();
            // Each level L in dB becomes a linear power 10^(L/10), weighted by the read interval.
            sum = sum + Math.pow(10, value/10.0) * mReadInterval;
        }
        double Tavg = mNumSteps * mReadInterval;
        // With mNumSteps 2, interval 100 and readings 60 and 60, the sum is 2 x 10^6 x 100 = 2 x
        // 10^8, Tavg is 200, and the result is 10 x log10(10^6) = 60; an empty history sums to 0,
        // giving negative infinity.
        return 10 * Math.log10(1/Tavg * sum);
    }

    @Override
    public void updateVisualizer(Double calibration, double rel, LinkedList<Float> levellHistory) {
        // Missing or zero settings fall back to the current reading rel.
        if (mNumSteps == null || mReadInterval == null || mNumSteps == 0 || mReadInterval == 0) {
            // fallback: take only current value
            relDb = rel;
        } else {
            Double avg = calculateAverage(levellHistory);
            if (avg == null) {
                // recalculation failed -> fallback: take only current value
                relDb = rel;
            } else {
                // successfully calculated log-level average
                relDb = avg;
            }
        }
        // With a calibration the level becomes rel plus calibration; without one, 110 is added to
        // the dBFS value, so -50 dBFS becomes 60.
        if (calibration != null) {
            // convert the relative to absolute dbs
            relDb = relToAbsDb(relDb, calibration);
        } else {
            // convert db relative to full scale to approx dbs
            relDb = dbFsToApprox(relDb);
        }
        // Segments are set in onDraw; updateViews only requests the repaint and is marked to run
        // on the UI thread.
        updateViews();
    }

    @UiThread
    public void updateViews() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // mLevelList is null until afterViews has run, so drawing before then leaves the segments
        // untouched.
        if (mLevelList != null) {
            double myIntensity = relDb;

            setLevelDrawable(myIntensity);
        }
    }

    private void setLevelDrawable(double myIntensity) {
        int step = 0;

        // Segment 0 is lit for any level.
        setLevelResource(step++, R.drawable.level_green_no_glow, levelTexts, textLevelColorActive);

        // Segment k lights when the level exceeds 10 times k: 57 lights segments 0 to 5 and leaves
        // 6 to 10 dark; segments 1 to 5 are green, 6 to 8 orange and 9 to 10 red.
        if (myIntensity > mStepWidth*(step)) {
            setLevelResource(step++, R.drawable.level_green_no_glow, levelTexts, textLevelColorActive);
        } else {
            // Drawable id 0 with the inactive text colour marks an unlit segment.
            setLevelResource(step++, 0, levelTexts, textLevelColorInactive);
        }
        if (myIntensity > mStepWidth*(step)) {
            setLevelResource(step++, R.drawable.level_green_no_glow, levelTexts, textLevelColorActive);
        } else {
            setLevelResource(step++, 0, levelTexts, textLevelColorInactive);
        }
        if (myIntensity > mStepWidth*(step)) {
            setLevelResource(step++, R.drawable.level_green_no_glow, levelTexts, textLevelColorActive);
        } else {
            setLevelResource(step++, 0, levelTexts, textLevelColorInactive);
        }
        if (myIntensity > mStepWidth*(step)) {
            setLevelResource(step++, R.drawable.level_green_no_glow, levelTexts, textLevelColorActive);
        } else {
            setLevelResource(step++, 0, levelTexts, textLevelColorInactive);
        }
        if (myIntensity > mStepWidth*(step)) {
            setLevelResource(step++, R.drawable.level_green_no_glow, levelTexts, textLevelColorActive);
        } else {
            setLevelResource(step++, 0, levelTexts, textLevelColorInactive);
        }
        if (myIntensity > mStepWidth*(step)) {
            setLevelResource(step++, R.drawable.level_orange_no_glow, levelTexts, textLevelColorActive);
        } else {
            setLevelResource(step++, 0, levelTexts, textLevelColorInactive);
        }
        if (myIntensity > mStepWidth*(step)) {
            setLevelResource(step++, R.drawable.level_orange_no_glow, levelTexts, textLevelColorActive);
        } else {
            setLevelResource(step++, 0, levelTexts, textLevelColorInactive);
        }
        if (myIntensity > mStepWidth*(step)) {
            setLevelResource(step++, R.drawable.level_orange_no_glow, levelTexts, textLevelColorActive);
        } else {
            setLevelResource(step++, 0, levelTexts, textLevelColorInactive);
        }
        if (myIntensity > mStepWidth*(step)) {
            setLevelResource(step++, R.drawable.level_red_no_glow, levelTexts, textLevelColorActive);
        } else {
            setLevelResource(step++, 0, levelTexts, textLevelColorInactive);
        }
        if (myIntensity > mStepWidth*(step)) {
            setLevelResource(step++, R.drawable.level_red_no_glow, levelTexts, textLevelColorActive);
        } else {
            setLevelResource(step++, 0, levelTexts, textLevelColorInactive);
        }
    }

    private void setLevelResource(int level, int id, String[] levelTexts, int textColorId) {
        LevelWidget levelWidget = mLevelList.get(level);
        // textColorId receives the resolved colour value from afterViews, not a resource id.
        levelWidget.setLevelResource(id, levelTexts[level], textColorId);
    }

}
