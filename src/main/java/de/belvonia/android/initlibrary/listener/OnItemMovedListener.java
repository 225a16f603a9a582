package de.belvonia.android.initlibrary.listener;

/**
 * Implement OnItemMovedListener in your ItemTouchHelper.Callback derivative in order to
 * notify subclass methods when onSelectedChanged() is called.
 */
public interface OnItemMovedListener
{
    /**
     * This has the same signature as OnItemTouchListener.onItemMoved, so one method can satisfy
     * both interfaces.
     */
    boolean onItemMoved();
}
