package com.solrito.earaction.view;

import android.content.Context;

/**
 * Contract for menu entries: resource ids used for display and the action run when the entry is
 * tapped.
 */
public interface IMenuItem {

    /**
     * @return Resource id of the image.
     */
    public int getImage();

    /**
     * @return Resource id of the header.
     */
    public int getHeaderResId();

    /**
     * @return Resource id of the header text color.
     */
    public int getHeaderTextColorResId();

    /**
     * Handles the onClick event for this menu item.
     *
     * @param context Current application context.
     */
    public void onClick(Context context);
}
