/*
 * Binds IMenuItems to rows of menu_item_row, reusing recycled rows. Each row gets its image,
 * header text and header colour from its item, and a click listener that hands the clicked view's
 * context to that item's onClick.
 */
package com.solrito.earaction.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrito.earaction.R;

import java.util.List;

/**
 * The rows of AbstractMenuActivity's list: each IMenuItem's image and header text in its colour.
 * Tapping a row runs the item's onClick.
 */
public class MenuItemListAdapter extends ArrayAdapter<IMenuItem> {

    public MenuItemListAdapter(Context context, List<IMenuItem> items) {
        super(context, R.layout.menu_item_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field set below must be set again on each
        // call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.menu_item_row, parent, false);
        // This is final so the anonymous listener can capture it; each call captures the item for
        // this position.
        final IMenuItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.menu_item_image)).setImageResource(item.getImage());
        TextView header = (TextView) row.findViewById(R.id.menu_item_header);
        header.setText(item.getHeaderResId());
        // getHeaderTextColorResId returns a resource id, so ContextCompat resolves it to the
        // colour int that setTextColor needs.
        header.setTextColor(ContextCompat.getColor(getContext(), item.getHeaderTextColorResId()));
        // The listener is replaced on every bind, so a recycled row runs its current item and not
        // the one it last showed.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.onClick(v.getContext());
            }
        });
        return row;
    }
}
