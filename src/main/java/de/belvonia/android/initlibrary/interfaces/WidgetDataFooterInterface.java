/*
 * Marks widget data as footer; adds nothing to raw WidgetDataInterface.
 */
package de.belvonia.android.initlibrary.interfaces;

public interface WidgetDataFooterInterface
        extends WidgetDataInterface
{
}
