/*
 * Subclass that inflates the levelmeter_alt layout into the meter, binds the segment views by id,
 * and makes updateViews run on the UI thread. Each constructor registers this object with its own
 * view-changed notifier. onFinishInflate then inflates the layout once and fires that notifier,
 * which calls onViewChanged to fill the view fields and finally afterViews. The build factories
 * serve instances created in code and call onFinishInflate themselves, since no layout inflater
 * calls it for them.
 */
package com.solrito.earaction.widgets.visualizer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrito.earaction.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LevelMeterVisualizer_alt_ extends LevelMeterVisualizer_alt
        implements HasViews, OnViewChangedListener {

    /**
     * Prevents a second inflation when onFinishInflate is reached both from a build factory and
     * from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LevelMeterVisualizer_alt_(Context context) {
        super(context);
        init_();
    }

    public LevelMeterVisualizer_alt_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LevelMeterVisualizer_alt_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static LevelMeterVisualizer_alt build(Context context) {
        LevelMeterVisualizer_alt_ instance = new LevelMeterVisualizer_alt_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.levelmeter_alt, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier just long enough to register the listener on it, then
        // restores the previous one so other views keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LevelMeterVisualizer_alt build(Context context, AttributeSet attrs) {
        LevelMeterVisualizer_alt_ instance = new LevelMeterVisualizer_alt_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LevelMeterVisualizer_alt build(Context context, AttributeSet attrs, int defStyleAttr) {
        LevelMeterVisualizer_alt_ instance = new LevelMeterVisualizer_alt_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        levelLayout = (LinearLayout) hasViews.internalFindViewById(R.id.levelLayout);
        level9 = (ImageView) hasViews.internalFindViewById(R.id.level9);
        level8 = (ImageView) hasViews.internalFindViewById(R.id.level8);
        level7 = (ImageView) hasViews.internalFindViewById(R.id.level7);
        level6 = (ImageView) hasViews.internalFindViewById(R.id.level6);
        level5 = (ImageView) hasViews.internalFindViewById(R.id.level5);
        level4 = (ImageView) hasViews.internalFindViewById(R.id.level4);
        level3 = (ImageView) hasViews.internalFindViewById(R.id.level3);
        level2 = (ImageView) hasViews.internalFindViewById(R.id.level2);
        level1 = (ImageView) hasViews.internalFindViewById(R.id.level1);
        level0 = (ImageView) hasViews.internalFindViewById(R.id.level0);
        // Runs last because afterViews puts the bound views into the segment list, so every field
        // must already be set.
        afterViews();
    }

    @Override
    public void updateViews() {
        // Posts the parent's invalidate through UiThreadExecutor with an empty id and no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LevelMeterVisualizer_alt_.super.updateViews();
            }
        }, 0L);
    }
}
