package de.belvonia.android.initlibrary.helper;

/**
 * Each method is called when an item's active state starts or ends.
 */
public interface ItemTouchHelperViewHolder
{
    /**
     * Implementations should update the item view to indicate it's active state.
     */
    void onItemSelected();

    /**
     * Called when the item's active state should be cleared.
     */
    void onItemClear();

}
