package de.belvonia.android.initlibrary.listener;

/**
 * Your ItemTouchHelper.Callback derivative should implement the
 * OnItemMovedListener if the user has to react differently from the
 * default behaviour e. g. in ItemTouchHelper::onSelectedChanged().
 */
public interface OnItemTouchListener
{
    /**
     * This takes no position, unlike isDraggable, so an implementation must know the current item
     * itself.
     */
    boolean isCurrentDraggable();

    boolean isDraggable(int item);

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int fromPosition, int toPosition);

    boolean onItemMoved();
}
