/*
 * A list row view, inflated from the menu_list_item layout by AndroidAnnotations, that shows an
 * AppMenuItem. A divider item becomes a plain band; any other item becomes a selectable row with
 * an optional icon and title. The fields marked @ViewById are filled in after inflation, so bind
 * must not run before then.
 */
package com.solrito.earaction.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrito.earaction.R;

import de.belvonia.android.initlibrary.adapter.Bindable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.menu_list_item)
public class MenuListItemView extends LinearLayout implements Bindable<AppMenuItem> {

    public static int viewType = 4;

    @ViewById(R.id.menu_icon)
    protected TextView mMenuIcon;

    @ViewById(R.id.menu_title)
    protected TextView mMenuTitle;

    @ViewById(R.id.menuListItemLayout)
    protected RelativeLayout mLayout;

    private Context mContext = null;

    public MenuListItemView(Context context) {
        super(context);
        mContext = context;
    }

    @AfterViews
    protected void afterViews() {
    }

    @Override
    public void bind(AppMenuItem item) {

        // A null item changes nothing, so the row keeps whatever state the previous bind left.
        if (item != null) {
            // Divider rows get a flat color and no clicks, and both texts are hidden whatever icon
            // or title the item has.
            if (item.isDivider()) {
                mLayout.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.menu_background));
                mLayout.setClickable(false);
                mMenuIcon.setVisibility(View.GONE);
                mMenuTitle.setVisibility(View.GONE);
            } else {
                // Each text is set visible again when present, because an earlier divider bind may
                // have hidden it. A null icon or title hides only that one text.
                mLayout.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.menu_selector));
                if (item.getIcon() != null) {
                    // The icon is shown as text in a TextView, not as a drawable.
                    mMenuIcon.setText(item.getIcon());
                    mMenuIcon.setVisibility(View.VISIBLE);
                } else {
                    mMenuIcon.setVisibility(View.GONE);
                }

                if (item.getTitle() != null) {
                    mMenuTitle.setText(item.getTitle());
                    mMenuTitle.setVisibility(View.VISIBLE);
                } else {
                    mMenuTitle.setVisibility(View.GONE);
                }
            }
        }
    }
}
