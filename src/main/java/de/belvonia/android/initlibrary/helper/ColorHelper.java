/*
 * Builds packed ARGB color ints from a color string or an int, either setting alpha from the
 * tile_transparency integer resource or making the color opaque; each String overload parses with
 * Color.parseColor and then calls its int overload.
 */
package de.belvonia.android.initlibrary.helper;

import android.content.Context;
import android.graphics.Color;

import de.belvonia.android.initlibrary.R;

public class ColorHelper
{
    public static int buildColorWithTransparence(Context context, String hashCodeRGB)
    {
        // Stays 0 when parsing throws IllegalArgumentException, so a malformed string yields fully
        // transparent black.
        int transColor = 0;
        try {
            int color = Color.parseColor(hashCodeRGB);
            transColor = buildColorWithTransparence(context, color);
        }
        catch (IllegalArgumentException e) {
        }
        return transColor;
    }

    public static int buildColorWithTransparence(Context context, int colorRGB)
    {
        int alpha = context.getResources().getInteger(R.integer.tile_transparency);
        return Color.argb(alpha, Color.red(colorRGB), Color.green(colorRGB), Color.blue(colorRGB));
    }

    public static int buildColorWithoutTransparence(String hashCodeRGB)
    {
        int withoutTransColor = 0;
        try {
            int color = Color.parseColor(hashCodeRGB);
            withoutTransColor = buildColorWithoutTransparence(color);
        }
        catch (IllegalArgumentException e) {
        }
        return withoutTransColor;
    }

    public static int buildColorWithoutTransparence(int colorRGB)
    {
        // Color.rgb sets alpha to 255 and drops the input alpha, e.g. 0x80FF0000 becomes
        // 0xFFFF0000.
        return Color.rgb(Color.red(colorRGB), Color.green(colorRGB), Color.blue(colorRGB));
    }
}
