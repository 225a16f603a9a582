/*
 * List row showing an audio item's title and artist; bind reads the AudioItem held by a MusicType
 * and writes both into the inflated text views.
 */
package com.solrito.earaction.widgets.musiclist;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.commons.MusicTypes;
import com.solrito.earaction.data.AudioItem;

import de.belvonia.android.initlibrary.adapter.Bindable;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_music)
public class MusicItemView extends RelativeLayout implements Bindable<MusicType> {

    /**
     * Returned by MusicType.getItemViewType as the view type of every MusicType.
     */
    public static int viewType = MusicTypes.VIEW_TYPE_MUSIC;
    @ViewById
    protected TextView musictitle;
    @ViewById
    protected TextView musicartist;

    public MusicItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(MusicType musicType) {
        // setData only stores AudioItem instances, so the cast holds for any non-null data.
        AudioItem audioItem = (AudioItem) musicType.getData();
        musictitle.setText(audioItem.getTitle());
        musicartist.setText(audioItem.getArtist());
    }

}
