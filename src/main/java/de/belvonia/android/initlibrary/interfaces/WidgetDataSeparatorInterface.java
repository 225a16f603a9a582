/*
 * Marks widget data as separator; adds nothing to raw WidgetDataInterface.
 */
package de.belvonia.android.initlibrary.interfaces;

public interface WidgetDataSeparatorInterface
        extends WidgetDataInterface
{
}
