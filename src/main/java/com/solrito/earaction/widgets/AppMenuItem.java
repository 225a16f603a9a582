package com.solrito.earaction.widgets;

/**
 * An entry of the navigation drawer, shown by MenuListItemView. Its id is one of the
 * AbsMenuActivity MENU_ITEM ids; a divider row shows neither icon nor title.
 */
public class AppMenuItem {

    private final int id;
    private final String icon;
    private final String title;
    private final boolean divider;

    public AppMenuItem(int id, String icon, String title, boolean divider) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.divider = divider;
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDivider() {
        return divider;
    }
}
