/*
 * Declares a lookup from a criteria string to a View class; getItem returns null for any criteria.
 */
package de.belvonia.android.initlibrary.factory;

import android.view.View;

public class ItemFactory
{
    public Class<? extends View> getItem(String criteria)
    {
        return null;
    }
}
