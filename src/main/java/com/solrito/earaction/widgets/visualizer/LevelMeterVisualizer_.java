/*
 * Subclass that inflates the levelmeter layout into the view, binds its children to the inherited
 * fields and runs updateViews on the UI thread. Each constructor registers the instance with its
 * own OnViewChangedNotifier; onFinishInflate inflates once and fires that notifier, whose callback
 * onViewChanged looks up the views and then calls afterViews. The static build methods construct
 * an instance and call onFinishInflate directly, so instances made in code get their layout too.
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

public final class LevelMeterVisualizer_ extends LevelMeterVisualizer
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice if onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LevelMeterVisualizer_(Context context) {
        super(context);
        init_();
    }

    public LevelMeterVisualizer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LevelMeterVisualizer_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static LevelMeterVisualizer build(Context context) {
        LevelMeterVisualizer_ instance = new LevelMeterVisualizer_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.levelmeter, this);
            // Must follow the inflate call, since onViewChanged looks up the children that inflate
            // just added.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily installs this instance's notifier as the current one so the registration
        // lands there, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LevelMeterVisualizer build(Context context, AttributeSet attrs) {
        LevelMeterVisualizer_ instance = new LevelMeterVisualizer_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LevelMeterVisualizer build(Context context, AttributeSet attrs, int defStyle) {
        LevelMeterVisualizer_ instance = new LevelMeterVisualizer_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Lets onViewChanged find children through this view's own findViewById.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        levelLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.levelLayout));
        levelLayout10 = ((LevelWidget) hasViews.internalFindViewById(R.id.levelLayout10));
        levelLayout9 = ((LevelWidget) hasViews.internalFindViewById(R.id.levelLayout9));
        levelLayout8 = ((LevelWidget) hasViews.internalFindViewById(R.id.levelLayout8));
        levelLayout7 = ((LevelWidget) hasViews.internalFindViewById(R.id.levelLayout7));
        levelLayout6 = ((LevelWidget) hasViews.internalFindViewById(R.id.levelLayout6));
        levelLayout5 = ((LevelWidget) hasViews.internalFindViewById(R.id.levelLayout5));
        levelLayout4 = ((LevelWidget) hasViews.internalFindViewById(R.id.levelLayout4));
        levelLayout3 = ((LevelWidget) hasViews.internalFindViewById(R.id.levelLayout3));
        levelLayout2 = ((LevelWidget) hasViews.internalFindViewById(R.id.levelLayout2));
        levelLayout1 = ((LevelWidget) hasViews.internalFindViewById(R.id.levelLayout1));
        levelLayout0 = ((LevelWidget) hasViews.internalFindViewById(R.id.levelLayout0));
        // Runs only after every field is assigned, since afterViews adds them to the level list.
        afterViews();
    }

    @Override
    public void updateViews() {
        // Posts the inherited updateViews, which calls invalidate, to the UI thread with zero
        // delay and an empty id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LevelMeterVisualizer_.super.updateViews();
            }

        }
        , 0);
    }

}
