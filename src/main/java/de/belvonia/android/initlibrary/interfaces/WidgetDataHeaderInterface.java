/*
 * Marks widget data as header; adds nothing to raw WidgetDataInterface.
 */
package de.belvonia.android.initlibrary.interfaces;

public interface WidgetDataHeaderInterface
        extends WidgetDataInterface
{
}
