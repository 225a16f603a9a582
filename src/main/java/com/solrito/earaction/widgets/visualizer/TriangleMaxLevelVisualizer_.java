/*
 * Ties TriangleMaxLevelVisualizer to R.layout.trianglemaxmeter through AndroidAnnotations, in the
 * same way as the average meter. A constructor hooks the instance onto its private
 * OnViewChangedNotifier. onFinishInflate inflates the layout one time and fires the notifier, and
 * onViewChanged fills the level row and its eleven TriangleWidget fields and then calls
 * afterViews. updateVisualizer in the superclass ends in updateViews, which here is re-posted to
 * the UI thread.
 */
package com.solrito.earaction.widgets.visualizer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solrito.earaction.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TriangleMaxLevelVisualizer_ extends TriangleMaxLevelVisualizer implements HasViews, OnViewChangedListener {

    /**
     * Becomes true on the first inflation, so repeated onFinishInflate calls never add the
     * layout's children a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TriangleMaxLevelVisualizer_(Context context) {
        super(context);
        init_();
    }

    public TriangleMaxLevelVisualizer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TriangleMaxLevelVisualizer_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Used when the meter is created in code. Calling onFinishInflate here gives the instance its
     * children and bound fields before the caller sees it.
     */
    public static TriangleMaxLevelVisualizer build(Context context) {
        TriangleMaxLevelVisualizer_ instance = new TriangleMaxLevelVisualizer_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation must come before notifying, because onViewChanged looks the children up by id.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.trianglemaxmeter, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Register under our notifier, then put the old one back, so nested view construction
        // keeps its own listeners.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TriangleMaxLevelVisualizer build(Context context, AttributeSet attrs) {
        TriangleMaxLevelVisualizer_ instance = new TriangleMaxLevelVisualizer_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TriangleMaxLevelVisualizer build(Context context, AttributeSet attrs, int defStyleAttr) {
        TriangleMaxLevelVisualizer_ instance = new TriangleMaxLevelVisualizer_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches this view's inflated children. A missing id leaves the field null.
        levelLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.levelLayout));
        levelLayout10 = ((TriangleWidget) hasViews.internalFindViewById(R.id.levelLayout10));
        levelLayout9 = ((TriangleWidget) hasViews.internalFindViewById(R.id.levelLayout9));
        levelLayout8 = ((TriangleWidget) hasViews.internalFindViewById(R.id.levelLayout8));
        levelLayout7 = ((TriangleWidget) hasViews.internalFindViewById(R.id.levelLayout7));
        levelLayout6 = ((TriangleWidget) hasViews.internalFindViewById(R.id.levelLayout6));
        levelLayout5 = ((TriangleWidget) hasViews.internalFindViewById(R.id.levelLayout5));
        levelLayout4 = ((TriangleWidget) hasViews.internalFindViewById(R.id.levelLayout4));
        levelLayout3 = ((TriangleWidget) hasViews.internalFindViewById(R.id.levelLayout3));
        levelLayout2 = ((TriangleWidget) hasViews.internalFindViewById(R.id.levelLayout2));
        levelLayout1 = ((TriangleWidget) hasViews.internalFindViewById(R.id.levelLayout1));
        levelLayout0 = ((TriangleWidget) hasViews.internalFindViewById(R.id.levelLayout0));
        // afterViews runs once per inflation, after all twelve fields are set.
        afterViews();
    }

    @Override
    public void updateViews() {
        // Posting with zero delay keeps calls from background threads from touching the views
        // directly. The refresh runs later on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TriangleMaxLevelVisualizer_.super.updateViews();
            }
        }, 0L);
    }
}
