/*
 * A linear layout row holding a level image and a text label, which setLevelResource sets
 * together.
 */
package com.solrito.earaction.widgets.visualizer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrito.earaction.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.level)
public class LevelWidget extends LinearLayout{

    public LevelWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @ViewById
    protected ImageView level;
    @ViewById
    protected TextView levelText;

    /**
     * The image and label are bound only after the level layout is inflated, so this must not be
     * called before then. The color argument is a color value, not a resource id.
     */
    public void setLevelResource(int imgId, String text, int color){
        level.setImageResource(imgId);
        levelText.setText(text);
        levelText.setTextColor(color);
    }
}
