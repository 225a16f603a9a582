/*
 * List data entry wrapping one AudioItem and an optional id; it reports MusicItemView's view type
 * and is always draggable.
 */
package com.solrito.earaction.widgets.musiclist;

import com.solrito.earaction.data.AudioItem;

import de.belvonia.android.initlibrary.interfaces.WidgetDataInterface;

public class MusicType implements WidgetDataInterface {

    private Long id;
    private AudioItem audioItem;

    @Override
    public int getItemViewType() {
        // Read on each call, so changes to the static field apply to existing entries.
        return MusicItemView.viewType;
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    public MusicType() {
    }

    public MusicType(Long id, AudioItem audioItem) {
        this.id = id;
        this.audioItem = audioItem;
    }

    @Override
    public void setData(Object data) {
        // Other types, and null, leave the current item unchanged.
        if (data instanceof AudioItem) {
            this.audioItem = (AudioItem) data;
        }
    }

    @Override
    public Object getData() {
        return audioItem;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
