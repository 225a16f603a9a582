/*
 * Keeps the three resource ids that every menu item shares, fixed at construction, and hands them
 * back through the IMenuItem getters. Click handling is left to each subclass.
 */
package com.solrito.earaction.view;

public abstract class AbstractMenuItem implements IMenuItem {

    /**
     * Stored as given and never checked, so each getter returns exactly what the constructor
     * received.
     */
    protected final int image;
    protected final int headerResId;
    protected final int headerTextColorResId;

    public AbstractMenuItem(int image, int headerResId, int headerTextColorResId) {
        this.image = image;
        this.headerResId = headerResId;
        this.headerTextColorResId = headerTextColorResId;
    }

    @Override
    public int getImage() {
        return this.image;
    }

    @Override
    public int getHeaderResId() {
        return this.headerResId;
    }

    @Override
    public int getHeaderTextColorResId() {
        return this.headerTextColorResId;
    }
}
