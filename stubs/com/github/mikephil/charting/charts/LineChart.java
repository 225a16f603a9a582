// Stand-in for MPAndroidChart, which no package registry reachable here serves: a View that
// draws the points it holds as one line, with only the members this project calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {

    private final List<Entry> entries = new ArrayList<Entry>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxX = 1f;
    private float maxY = 1f;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.BLACK);
    }

    /** Sets the values that reach the right and the top edge. */
    public void setRange(float maxX, float maxY) {
        this.maxX = maxX;
        this.maxY = maxY;
        invalidate();
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void addEntry(Entry entry) {
        entries.add(entry);
        invalidate();
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void clear() {
        entries.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = entries.get(i).getX() / maxX * getWidth();
            float y = getHeight() - entries.get(i).getY() / maxY * getHeight();
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
