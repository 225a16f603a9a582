/*
 * Shows a peak level instead of an average. updateVisualizer takes the largest of the first
 * mNumSteps entries of levelHistory, converts it to an absolute or approximate level and refreshes
 * the views. It reuses the triangle meter with its own layout and a red triangle for every lit
 * step.
 */
package com.solrito.earaction.widgets.visualizer;

import android.content.Context;
import android.util.AttributeSet;

import com.solrito.earaction.R;

import java.util.Iterator;
import java.util.LinkedList;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.trianglemaxmeter)
public class TriangleMaxLevelVisualizer extends TriangleAverageLevelVisualizer {
    public TriangleMaxLevelVisualizer(Context context) {
        super(context);
    }

    public TriangleMaxLevelVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriangleMaxLevelVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateVisualizer(Double calibration, double relDb, LinkedList<Float> levelHistory) {
        // Zero steps or a zero read interval means no history window, so the live reading is used
        // unchanged.
        if (mNumSteps != 0 && mReadInterval != 0) {
            Double max = calculateMax(levelHistory);

            // null means the history was empty, so the live reading is used instead.
            if (max == null) {
                this.relDb = relDb;
            } else {
                this.relDb = max;
            }
        } else {
            this.relDb = relDb;
        }

        // Both branches overwrite this.relDb in place, so updateViews sees the converted value,
        // not the raw reading.
        if (calibration != null) {
            this.relDb = relToAbsDb(this.relDb, calibration);
        } else {
            this.relDb = dbFsToApprox(this.relDb);
        }

        updateViews();
    }

    private Double calculateMax(LinkedList<Float> levelHistory) {
        Double max = null;

        if (mReadInterval != null && mNumSteps != null) {
            // Example: mNumSteps 3 with history [-20, -12, -30, -5] gives toProcess 3, so max is
            // -12 and the later -5 is never read.
            int toProcess = mNumSteps > levelHistory.size() ? levelHistory.size() : mNumSteps;
            Iterator<Float> iter = levelHistory.iterator();
            // Starting at the lowest finite double lets the first reading always replace it.
            double maxV = -Double.MAX_VALUE;
            for (int i = 0; i < toProcess; ++i) {
                double level = iter.next();
                if (level > maxV)
                    maxV = level;
            }
            // An empty history has no maximum and leaves null.
            if (toProcess > 0)
                max = maxV;
        }
        return max;
    }

    @Override
    protected void setLevelDrawable(double currStepLevel) {
        // All three drawable arguments are the same red right-pointing triangle, so whichever one
        // the superclass overload picks looks the same.
        setLevelDrawable(currStepLevel, R.drawable.triangle_right_red,
                R.drawable.triangle_right_red, R.drawable.triangle_right_red);
    }
}
