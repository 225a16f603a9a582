/*
 * Lists every audio file that MediaStore reports on external storage, in a RecyclerView with
 * dividers. Once the views are injected, afterViews builds the adapter, loads the files and hands
 * the same list to the adapter. Loading also switches between the list and the empty view. A click
 * looks up the row in that list and passes its AudioItem to the listener, if one is set.
 */
package com.solrito.earaction.fragments;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrito.earaction.R;
import com.solrito.earaction.data.AudioItem;
import com.solrito.earaction.decoration.SimpleDividerItemDecoration;
import com.solrito.earaction.listener.OnMusicChoosenListener;
import com.solrito.earaction.widgets.musiclist.MusicItemView;
import com.solrito.earaction.widgets.musiclist.MusicItemView_;
import com.solrito.earaction.widgets.musiclist.MusicType;

import de.belvonia.android.initlibrary.adapter.BaseRecyclerListAdapter2;
import de.belvonia.android.initlibrary.interfaces.WidgetDataInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_music_list)
public class MusicListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private BaseRecyclerListAdapter2 mAdapter;

    @ViewById
    protected RecyclerView musicList;

    @ViewById
    protected TextView emptyView;
    /**
     * Kept as the adapter's data so a click position can index back into it.
     */
    private List<WidgetDataInterface> mMusicTypeList;
    private OnMusicChoosenListener mOnMusicChoosenListener;

    @AfterViews
    protected void afterViews() {
        // Configure view for fragment
        HashMap<Integer, Class> listItemViews = new HashMap<Integer, Class>(2);
        // Only one view type is registered, so every row is shown as a MusicItemView_.
        listItemViews.put(MusicItemView.viewType, MusicItemView_.class);
        mAdapter = new BaseRecyclerListAdapter2(listItemViews);
        // improve performance if you know that changes in content do not change the layout size of the RecyclerView
        musicList.setHasFixedSize(true);
        musicList.setAdapter(mAdapter);
        // use a linear layout manager
        musicList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Setup Divider
        SimpleDividerItemDecoration dividerItemDecoration = new SimpleDividerItemDecoration(getContext());
        musicList.addItemDecoration(dividerItemDecoration);

        // Set Click Listener
        mAdapter.setOnItemClickListener(this);
        // Add data to list adapter
        mMusicTypeList = loadMusicFiles();

        // Visibility is already set inside loadMusicFiles, before the adapter gets the data.
        mAdapter.updateData(mMusicTypeList);
    }

    /**
     * With no listener set, clicks are ignored by notifyOnMusicChoosenListener.
     */
    public void setOnMusicChoosenListener(OnMusicChoosenListener onMusicChoosenListener) {
        this.mOnMusicChoosenListener = onMusicChoosenListener;
    }

    private void notifyOnMusicChoosenListener(AudioItem audioItem) {
        if (mOnMusicChoosenListener != null) {
            mOnMusicChoosenListener.onMusicChoosen(audioItem);
        }
    }

    protected List<WidgetDataInterface> loadMusicFiles() {
        // Get Audio of Device
        String[] proj = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST};
        // No selection, arguments or sort order, so the cursor holds every external audio row in
        // provider order.
        Cursor cursor = getContext().getContentResolver().
                query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        proj, null, null, null);
        // Sizes the list to the row count so adding does not grow it.
        int counter = cursor.getCount();
        List<WidgetDataInterface> musicTypes = new ArrayList<>(counter);
        if (cursor.moveToFirst()) {
            // Row index used as the item id: 0 for the first row, 1 for the next, and so on.
            long index = 0;
            do {
                AudioItem audioItem = new AudioItem();
                audioItem.setId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                audioItem.setDataPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                audioItem.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                // Size is kept as the column's string value, not as a number.
                audioItem.setSize(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
                audioItem.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                audioItem.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                MusicType musicType = new MusicType(index, audioItem);
                musicTypes.add(musicType);
                index++;
            } while (cursor.moveToNext());
        }
        // Closed only after the loop has read every row into AudioItem objects.
        cursor.close();
        // Touches the views, so this method must run after view injection, as it does from
        // afterViews.
        showListVisibility(musicTypes);
        return musicTypes;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is taken as an index into mMusicTypeList, whose entries are all MusicType.
        MusicType musicType = (MusicType) mMusicTypeList.get(position);
        notifyOnMusicChoosenListener((AudioItem) musicType.getData());
    }

    private void showListVisibility(List<WidgetDataInterface> musicTypes) {
        // Both null and an empty list hide the list and show emptyView; e.g. with zero audio files
        // only emptyView is visible.
        if(musicTypes == null || musicTypes.size() == 0) {
            musicList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            musicList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
