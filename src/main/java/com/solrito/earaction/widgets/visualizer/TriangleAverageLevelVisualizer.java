/*
 * Shows a sound level as one highlighted triangle out of eleven, optionally smoothed over recent
 * history. updateVisualizer(Double, double, LinkedList) turns either the newest level or an energy
 * average of the history into relDb, converts it with the base-class helpers, and requests a
 * redraw. onDraw rounds relDb down to a multiple of the step width and lights the matching
 * triangle in its level color. It also clears the rest and notifies the listener. Averaging needs
 * setNumSteps and setReadInterval both set to non-zero values first.
 */
package com.solrito.earaction.widgets.visualizer;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.LinearLayout;

import com.solrito.earaction.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.triangleaveragemeter)
public class TriangleAverageLevelVisualizer extends AbsVisualizer {

    public static int LEVEL_SIZE = 11;

    @ViewById
    protected TriangleWidget levelLayout0;
    @ViewById
    protected TriangleWidget levelLayout1;
    @ViewById
    protected TriangleWidget levelLayout2;
    @ViewById
    protected TriangleWidget levelLayout3;
    @ViewById
    protected TriangleWidget levelLayout4;
    @ViewById
    protected TriangleWidget levelLayout5;
    @ViewById
    protected TriangleWidget levelLayout6;
    @ViewById
    protected TriangleWidget levelLayout7;
    @ViewById
    protected TriangleWidget levelLayout8;
    @ViewById
    protected TriangleWidget levelLayout9;
    @ViewById
    protected TriangleWidget levelLayout10;

    @ViewById
    LinearLayout levelLayout;

    private ArrayList<TriangleWidget> mLevelList;

    private int mMaxSteps = 0;

    /**
     * Top of the scale: 110 / 11 segments gives a step width of 10.
     */
    private final int mAbsoluteMax = 110;

    private int mStepWidth = 0;

    protected double relDb;

    /**
     * If either of these is null or zero, updateVisualizer uses the raw level instead of the
     * average.
     */
    protected Integer mNumSteps = null;
    protected Long mReadInterval = null;

    /**
     * Color strings from R.array.levelColors, one per triangle. The array needs at least eleven
     * entries that Color.parseColor can read.
     */
    private String[] colorIdArray;


    public TriangleAverageLevelVisualizer(Context context) {
        super(context);
    }

    public TriangleAverageLevelVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriangleAverageLevelVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    protected void afterViews() {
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
        colorIdArray = getResources().getStringArray(R.array.levelColors);
        mMaxSteps = mLevelList.size();
        mStepWidth = mAbsoluteMax / mMaxSteps;
        setWillNotDraw(false);
    }

    public void setNumSteps(Integer numberSteps) {
        this.mNumSteps = numberSteps;
    }

    public void setReadInterval(Long readInterval) {
        this.mReadInterval = readInterval;
    }

    // Energy average (in dB) of the most recent levels over mNumSteps read intervals
    private Double calculateAverage(LinkedList<Float> levelHistory) {
        Double result = null;
        if (mReadInterval == null) result = null;
        else if (mNumSteps == null) result = null;
        else {
            // Uses at most as many entries as the history holds, taken from the head of the list.
            int numberSteps = mNumSteps > levelHistory.size() ? levelHistory.size() : mNumSteps;
            Iterator<Float> entries = levelHistory.iterator();
            double sum = 0;
            for (int i = 0; i < numberSteps; i++) {
                // Converts each dB value to linear power, 10^(dB/10), weighted by the interval
                // length.
                sum += Math.pow(10, entries.next() / 10.0) * mReadInterval;
            }
            // Divides by the full mNumSteps * mReadInterval even when fewer entries were summed.
            // With steps 2, interval 100 and history [60, 60], this gives 10*log10(2e8 / 200) = 60
            // dB, while a single 60 entry gives about 57 dB. An empty history sums to 0 and yields
            // negative infinity.
            result = 10 * Math.log10((1 / ((double) (mNumSteps * mReadInterval)) * sum));
        }
        return result;
    }


    @Override
    public void updateVisualizer(Double baseline, double db, LinkedList<Float> levelHistory) {
        // Zero is checked here because a zero step count or interval would make the divisor in
        // calculateAverage zero.
        if (mNumSteps == null || mReadInterval == null || mNumSteps == 0 || mReadInterval == 0) {
            relDb = db;
        } else {
            Double avg = calculateAverage(levelHistory);
            if (avg == null) relDb = db;
            else relDb = avg;
        }

        // Converts the chosen value with relToAbsDb when a baseline is given, and with
        // dbFsToApprox otherwise.
        if (baseline != null) relDb = relToAbsDb(relDb, baseline);
        else relDb = dbFsToApprox(relDb);
        updateViews();
    }

    @Override
    public void updateVisualizer(double dbBaseline) {

    }

    @Override
    public void updateVisualizer(byte[] bytes) {
        // nothing to do
    }


    @UiThread
    public void updateViews() {
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLevelList != null) {


            double myIntensity = this.relDb;
            // Truncates toward zero, then divides by the step width: 57.8 becomes 57, then step 5,
            // then level 50. Any value above -10 and below 10 lands on step 0.
            double currStep = new Double(myIntensity).intValue() / mStepWidth;
            double currStepLevel = currStep * mStepWidth;
            setLevelDrawable(currStepLevel);
        }
    }

    protected void setLevelDrawable(double myIntensity) {
        setLevelDrawable(myIntensity, R.drawable.triangle_left_blue, R.drawable.triangle_left_blue, R.drawable.triangle_left_blue);
    }

    protected void setLevelDrawable(double currStepLevel, int greenResourceId, int orangeResourceId, int redResourceId) {

        int stepLvl;
        for (int i = 0; i <= 10; i++) {
            // Only steps 0 to 10 can match. A level of 110 or more, or -10 or less, lights
            // nothing, leaves the triangles as they were and sends no notification.
            if (currStepLevel == mStepWidth * i) {
                stepLvl = i;
                setLevelImage(stepLvl, greenResourceId);
                // The listener receives the unrounded relDb together with the index that was lit.
                notifyOnVisualizerUpdateListener(relDb, stepLvl);
                break;
            }
        }
    }

    private void setLevelImage(int level, int drawableId) {
        // Lights the chosen triangle in its own color from colorIdArray, then clears all others
        // with resource 0 and color 0, so only one triangle shows at a time.
        mLevelList.get(level).setImageResource(drawableId, Color.parseColor(colorIdArray[level]));
        for (int i = 0; i < mLevelList.size(); i++) {
            TriangleWidget widget = mLevelList.get(i);
            if (i != level) {
                widget.setImageResource(0, 0);
            }
        }
    }

    /**
     * Reveal view using circular animation
     *
     * @param view
     */
    private void revealView(View view) {
        // Same circular reveal as the level meter: animated from Lollipop on, shown immediately on
        // older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (view.getVisibility() == View.INVISIBLE) {

                int cx = (view.getWidth()) / 2;
                int cy = (view.getHeight()) / 2;

                float finalRadius = (float) Math.hypot(cx, cy);

                Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);

                view.setVisibility(View.VISIBLE);
                anim.start();
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

}
