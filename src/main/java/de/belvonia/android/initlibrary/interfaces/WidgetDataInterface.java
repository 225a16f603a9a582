/*
 * Contract for widget data: view type, drag flag, and typed entity get/set.
 */
package de.belvonia.android.initlibrary.interfaces;

public interface WidgetDataInterface<ENTITY_TYPE>
{
    int getItemViewType();

    boolean isDraggable();

    ENTITY_TYPE getData();

    void setData(ENTITY_TYPE data);
}
