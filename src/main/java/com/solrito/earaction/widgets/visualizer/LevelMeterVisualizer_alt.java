/*
 * Drives a ten-segment vertical level meter from a single level value. A caller passes the value
 * to updateVisualizer(double), which stores it in relDb and asks for a redraw. onDraw then resizes
 * the segments from the styled height and margin, and lights each segment whose threshold the
 * value exceeds. The segment list is built in afterViews once the ten image views are bound, and
 * onDraw changes nothing until then. The circular reveal and hide helpers toggle a view's
 * visibility, with an animation on Lollipop and later.
 */
package com.solrito.earaction.widgets.visualizer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrito.earaction.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.levelmeter_alt)
public class LevelMeterVisualizer_alt extends AbsVisualizer {

    /**
     * Serves only as the initial capacity of the segment list; the step count itself is taken from
     * the list size in afterViews.
     */
    public static int LEVEL_SIZE = 10;

    @ViewById
    protected ImageView level0;
    @ViewById
    protected ImageView level1;
    @ViewById
    protected ImageView level2;
    @ViewById
    protected ImageView level3;
    @ViewById
    protected ImageView level4;
    @ViewById
    protected ImageView level5;
    @ViewById
    protected ImageView level6;
    @ViewById
    protected ImageView level7;
    @ViewById
    protected ImageView level8;
    @ViewById
    protected ImageView level9;

    @ViewById
    LinearLayout levelLayout;


    private int mBiggestVolume = 0;

    private ArrayList<ImageView> mLevelList;

    private int mMaxSteps = 0;

    /**
     * Top of the meter's scale. Divided by the segment count it gives the step width: 110 / 10 =
     * 11.
     */
    private final int mAbsoluteMax = 110;

    private int mStepWidth = 0;

    /**
     * Holds the latest level passed to updateVisualizer(double) until onDraw reads it on the next
     * frame.
     */
    private double relDb;
    private byte[] mBytes;

    /**
     * Pixel sizes read from the styleable. They stay zero unless the two-argument constructor read
     * them.
     */
    public int mLevelMeterHeight;
    public int mLevelMeterItemMargin;

    public LevelMeterVisualizer_alt(Context context) {
        super(context);
    }

    /**
     * Reads the meter height and the item margin from the styleable; a missing attribute gives 0.
     * The other two constructors leave both values at 0.
     */
    public LevelMeterVisualizer_alt(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.LevelMeterVisualizer_alt,
                0, 0);

        try {
            mLevelMeterHeight = a.getDimensionPixelSize(R.styleable.LevelMeterVisualizer_alt_height, 0);
            mLevelMeterItemMargin = a.getDimensionPixelSize(R.styleable.LevelMeterVisualizer_alt_margin, 0);

        } finally {
            a.recycle();

        }
    }

    public LevelMeterVisualizer_alt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    protected void afterViews() {
        // Index order matters because index 0 has the lowest threshold, so levelN must sit at
        // position N.
        mLevelList = new ArrayList<>(LEVEL_SIZE);
        mLevelList.add(level0);
        mLevelList.add(level1);
        mLevelList.add(level2);
        mLevelList.add(level3);
        mLevelList.add(level4);
        mLevelList.add(level5);
        mLevelList.add(level6);
        mLevelList.add(level7);
        mLevelList.add(level8);
        mLevelList.add(level9);
        mMaxSteps = mLevelList.size();
        // Integer division: with 10 segments each step covers 11 units, so the thresholds run 11,
        // 22, up to 110.
        mStepWidth = mAbsoluteMax / mMaxSteps;
        // ViewGroups skip onDraw by default. Clearing that flag lets invalidate() reach onDraw,
        // which is where the segments are updated.
        setWillNotDraw(false);
    }

    private void setLevelMeterHeight() {
        // Needs layout params to already be present, as set when the view is added to a parent.
        this.getLayoutParams().height = mLevelMeterHeight;
        setLevelMeterItemHeightAndMargin();
        invalidate();
    }

    private void setLevelMeterItemHeightAndMargin() {
        int itemHeight = calculateLevelMeterItemHeight();

        // A single params object is handed to every segment, so the height written in the loop is
        // the same for all ten.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Puts the margin below each segment, which spaces the stack vertically.
        itemParams.setMargins(0, 0, 0, mLevelMeterItemMargin);

        for (int i = 0; i < mLevelList.size(); i++) {
            mLevelList.get(i).setLayoutParams(itemParams);
            mLevelList.get(i).getLayoutParams().height = itemHeight;
        }
    }


    private int calculateLevelMeterItemHeight() {
        // Uses integer math: a 300 px meter with a 4 px margin gives 300 / 10 - 4 = 26 px per
        // segment. A meter shorter than ten margins yields zero or a negative height.
        return mLevelMeterHeight / mLevelList.size() - mLevelMeterItemMargin;
    }


    @Override
    public void updateVisualizer(double diffInDb) {
        // Only stores the value, so the segment views are touched only inside onDraw.
        relDb = diffInDb;
        updateViews();
    }

    @Override
    public void updateVisualizer(byte[] bytes) {
        // nothing to do
    }


    @Override
    public void updateVisualizer(Double baseLine_d, double dbFs, LinkedList<Float> levelHistory) {

    }

    @UiThread
    public void updateViews() {
        // The annotated subclass runs this on the UI thread, so updateVisualizer may be called
        // from a worker thread.
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mLevelList stays null until afterViews has bound the segments, so earlier draws only
        // draw the base view.
        if (mLevelList != null) {

            // Reapplies the meter and segment sizes from mLevelMeterHeight and
            // mLevelMeterItemMargin on every frame.
            setLevelMeterHeight();

            double myIntensity = this.relDb;

            setLevelDrawable(myIntensity);
        }
    }

    /**
     * Uses the same thresholds as setLevelDrawable but tints backgrounds instead: green for
     * segments 0–4, orange for 5–7, red for 8–9, and white when a segment is not reached.
     */
    private void setLevelColor(double myIntensity) {

        if (myIntensity > mStepWidth * 1) {
            setLevelColor(0, getResources().getColor(R.color.levelgreen));
        } else {
            setLevelColor(0, getResources().getColor(android.R.color.white));
        }

        if (myIntensity > mStepWidth * 2) {
            setLevelColor(1, getResources().getColor(R.color.levelgreen));
        } else {
            setLevelColor(1, getResources().getColor(android.R.color.white));
        }

        if (myIntensity > mStepWidth * 3) {
            setLevelColor(2, getResources().getColor(R.color.levelgreen));
        } else {
            setLevelColor(2, getResources().getColor(android.R.color.white));
        }

        if (myIntensity > mStepWidth * 4) {
            setLevelColor(3, getResources().getColor(R.color.levelgreen));
        } else {
            setLevelColor(3, getResources().getColor(android.R.color.white));
        }

        if (myIntensity > mStepWidth * 5) {
            setLevelColor(4, getResources().getColor(R.color.levelgreen));
        } else {
            setLevelColor(4, getResources().getColor(android.R.color.white));
        }

        if (myIntensity > mStepWidth * 6) {
            setLevelColor(5, getResources().getColor(R.color.levelorange));
        } else {
            setLevelColor(5, getResources().getColor(android.R.color.white));
        }

        if (myIntensity > mStepWidth * 7) {
            setLevelColor(6, getResources().getColor(R.color.levelorange));
        } else {
            setLevelColor(6, getResources().getColor(android.R.color.white));
        }

        if (myIntensity > mStepWidth * 8) {
            setLevelColor(7, getResources().getColor(R.color.levelorange));
        } else {
            setLevelColor(7, getResources().getColor(android.R.color.white));
        }

        if (myIntensity > mStepWidth * 9) {
            setLevelColor(8, getResources().getColor(R.color.levelred));
        } else {
            setLevelColor(8, getResources().getColor(android.R.color.white));
        }

        if (myIntensity > mStepWidth * 10) {
            setLevelColor(9, getResources().getColor(R.color.levelred));
        } else {
            setLevelColor(9, getResources().getColor(android.R.color.white));
        }

    }

    /**
     * Segment i lights when the value is strictly above 11 * (i + 1). For example, 50 lights
     * segments 0 to 3 (it is above 11, 22, 33 and 44) and clears 4 to 9, since 50 is not above 55.
     * Segments 0–4 get the green image, 5–7 orange and 8–9 red, while resource 0 clears the image.
     * A value must exceed 110 to light the top segment.
     */
    private void setLevelDrawable(double myIntensity) {
        // Update level
        if (myIntensity > mStepWidth * 1) {
            setLevelImage(0, R.drawable.level_green);
        } else {
            setLevelImage(0, 0);
        }

        if (myIntensity > mStepWidth * 2) {
            setLevelImage(1, R.drawable.level_green);
        } else {
            setLevelImage(1, 0);
        }

        if (myIntensity > mStepWidth * 3) {
            setLevelImage(2, R.drawable.level_green);
        } else {
            setLevelImage(2, 0);
        }

        if (myIntensity > mStepWidth * 4) {
            setLevelImage(3, R.drawable.level_green);
        } else {
            setLevelImage(3, 0);
        }

        if (myIntensity > mStepWidth * 5) {
            setLevelImage(4, R.drawable.level_green);
        } else {
            setLevelImage(4, 0);
        }

        if (myIntensity > mStepWidth * 6) {
            setLevelImage(5, R.drawable.level_orange);
        } else {
            setLevelImage(5, 0);
        }

        if (myIntensity > mStepWidth * 7) {
            setLevelImage(6, R.drawable.level_orange);
        } else {
            setLevelImage(6, 0);
        }

        if (myIntensity > mStepWidth * 8) {
            setLevelImage(7, R.drawable.level_orange);
        } else {
            setLevelImage(7, 0);
        }

        if (myIntensity > mStepWidth * 9) {
            setLevelImage(8, R.drawable.level_red);
        } else {
            setLevelImage(8, 0);
        }

        if (myIntensity > mStepWidth * 10) {
            setLevelImage(9, R.drawable.level_red);
        } else {
            setLevelImage(9, 0);
        }

    }

    private void setLevelColor(int level, int color) {

        mLevelList.get(level).setBackgroundColor(color);
    }

    private void setLevelImage(int level, int drawableId) {
        mLevelList.get(level).setImageResource(drawableId);
    }

    /**
     * Reveal view using circular animation
     *
     * @param view
     */
    private void revealView(View view) {
        // The circular reveal API is used from Lollipop on; older versions just become visible
        // with no animation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, only an invisible view is revealed; visible or gone views are
            // left as they are.
            if (view.getVisibility() == View.INVISIBLE) {

                int cx = (view.getWidth()) / 2;
                int cy = (view.getHeight()) / 2;

                // The radius reaches from the centre to a corner, so the final circle covers the
                // whole view. A 200 x 100 view gives hypot(100, 50) ≈ 111.8.
                float finalRadius = (float) Math.hypot(cx, cy);

                Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);

                // Made visible before the animation starts so the growing circle can be seen.
                view.setVisibility(View.VISIBLE);
                anim.start();
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide view using circular animation
     *
     * @param view
     */
    private void hideView(final View view) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            if (view.getVisibility() == View.VISIBLE) {

                int cx = (view.getWidth()) / 2;
                int cy = (view.getHeight()) / 2;

                float initialRadius = (float) Math.hypot(cx, cy);

                // Shrinks the circle from the corner distance down to zero.
                Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, 0);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Hidden only when the animation ends, so the shrinking circle stays on
                        // screen while it runs.
                        view.setVisibility(View.INVISIBLE);
                    }
                });

                anim.start();

            }
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }


    public int getmLevelMeterHeight() {
        return mLevelMeterHeight;
    }

}
