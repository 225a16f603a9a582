/*
 * Binds a triangle average-level meter to its layout and moves its view updates onto the UI
 * thread, on top of TriangleAverageLevelVisualizer through AndroidAnnotations. Each constructor
 * registers the instance with its own OnViewChangedNotifier. onFinishInflate inflates
 * R.layout.triangleaveragemeter once and fires that notifier, which calls onViewChanged to look up
 * the level row and its eleven TriangleWidget steps before afterViews runs. The static build
 * methods give code outside XML inflation the same fully bound view.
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

public final class TriangleAverageLevelVisualizer_ extends TriangleAverageLevelVisualizer implements HasViews, OnViewChangedListener {

    /**
     * Set by the first onFinishInflate, so later calls skip inflating and notifying and only reach
     * the superclass.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier with this view registered on it, so firing it binds only this view's
     * fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TriangleAverageLevelVisualizer_(Context context) {
        super(context);
        init_();
    }

    public TriangleAverageLevelVisualizer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TriangleAverageLevelVisualizer_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * The framework calls onFinishInflate only after XML inflation, so build calls it itself to
     * inflate and bind before returning.
     */
    public static TriangleAverageLevelVisualizer build(Context context) {
        TriangleAverageLevelVisualizer_ instance = new TriangleAverageLevelVisualizer_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.triangleaveragemeter, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps the static current notifier, so registering while ours is current
        // attaches this listener to it. Restoring the previous one keeps an enclosing view that is
        // still being built from losing its registrations.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TriangleAverageLevelVisualizer build(Context context, AttributeSet attrs) {
        TriangleAverageLevelVisualizer_ instance = new TriangleAverageLevelVisualizer_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TriangleAverageLevelVisualizer build(Context context, AttributeSet attrs, int defStyleAttr) {
        TriangleAverageLevelVisualizer_ instance = new TriangleAverageLevelVisualizer_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts need a LinearLayout at levelLayout and TriangleWidget views at levelLayout0 to
        // levelLayout10. Any other view type there throws ClassCastException.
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
        // Called only after every field above is assigned, so afterViews can use them all.
        afterViews();
    }

    @Override
    public void updateViews() {
        // The superclass update is queued to run on the UI thread with zero delay, so it happens
        // after this method returns rather than inside it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TriangleAverageLevelVisualizer_.super.updateViews();
            }
        }, 0L);
    }
}
