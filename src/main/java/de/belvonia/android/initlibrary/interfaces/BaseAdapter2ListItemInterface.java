/*
 * Declares viewType 0 and isDraggable false, both implicitly public static final constants.
 */
package de.belvonia.android.initlibrary.interfaces;

public interface BaseAdapter2ListItemInterface
{
    int viewType = 0;

    boolean isDraggable = false;
}
