/*
 * A single meter step: a LinearLayout inflated from R.layout.triangle_left whose ImageView shows a
 * triangle drawable tinted with a color.
 */
package com.solrito.earaction.widgets.visualizer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrito.earaction.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.triangle_left)
public class TriangleWidget extends LinearLayout {
    @ViewById
    protected ImageView level;

    public TriangleWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * level is injected only once the layout is inflated, so call this only after that. colorId
     * goes to setColorFilter(int), which reads it as a packed color rather than a resource id and
     * tints with SRC_ATOP.
     */
    public void setImageResource(int id, int colorId) {
        level.setImageResource(id);
        level.setColorFilter(colorId);
    }
}
