/*
 * Lets the user pick an audio file from the device's external media store in a dialog without a
 * title bar. After the views are bound, it sets the icon font on the close button and builds a
 * RecyclerView whose BaseRecyclerListAdapter2 maps MusicItemView's view type to its generated
 * class. It then fills the list from a MediaStore query, with each row wrapped as a MusicType.
 * mMusicTypeList is the same list given to the adapter, so a click position indexes it directly.
 * The chosen AudioItem goes to the OnMusicChoosenListener and the dialog closes; when the query
 * returns no rows, the list is hidden and the empty view is shown.
 */
package com.solrito.earaction.dialog;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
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
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.choosemusic)
public class ChooseMusicDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    @ViewById
    protected RecyclerView musicList;
    @ViewById
    protected TextView emptyView;

    @ViewById
    protected TextView titel;
    @ViewById
    protected TextView xbtn;

    private BaseRecyclerListAdapter2 mAdapter;
    /**
     * Must stay the list passed to mAdapter.updateData, because onItemClick looks up the clicked
     * position here.
     */
    private List<WidgetDataInterface> mMusicTypeList;

    public ChooseMusicDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The window feature must be requested before the dialog's content is set, which is why
        // this happens in onCreateDialog and not in afterViews.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @AfterViews
    protected void afterViews() {

        Typeface icon_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MaterialIcons-Regular.ttf");
        xbtn.setTypeface(icon_font);

        // Maps each view type to the view class the adapter uses for it; only MusicItemView's type
        // is registered, so every row uses that view.
        HashMap<Integer, Class> listItemViews = new HashMap<>(2);
        listItemViews.put(MusicItemView.viewType, MusicItemView_.class);

        mAdapter = new BaseRecyclerListAdapter2(listItemViews);

        // Tells RecyclerView that its own size does not change with adapter content, so it can
        // skip a full relayout when the data changes.
        musicList.setHasFixedSize(true);
        musicList.setAdapter(mAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        musicList.setLayoutManager(layoutManager);

        SimpleDividerItemDecoration dividerDecoration = new SimpleDividerItemDecoration(getContext());
        musicList.addItemDecoration(dividerDecoration);
        mAdapter.setOnItemClickListener(this);

        // The query runs on the calling thread, and as a side effect it switches between the list
        // and the empty view.
        mMusicTypeList = loadMusicFiles();
        mAdapter.updateData(mMusicTypeList);
    }

    private OnMusicChoosenListener mOnMusicChoosenListener;

    public void setOnMusicChoosenListener(OnMusicChoosenListener onMusicChoosenListener) {
        mOnMusicChoosenListener = onMusicChoosenListener;
    }

    private void notifyOnMusicChoosenListener(AudioItem audioItem) {
        if (mOnMusicChoosenListener != null) {
            mOnMusicChoosenListener.onMusicChoosen(audioItem);
        }
    }

    private List<WidgetDataInterface> loadMusicFiles() {
        Cursor cursor = null;

        // Projection columns: media id, file path, display name, size, title and artist. No
        // selection or sort order is passed, so every row is returned in the provider's default
        // order.
        String[] proj = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST};

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        cursor = getContext().getContentResolver().query(uri,
                proj,
                null,
                null,
                null);

        // The list is presized to the row count, so adding rows never grows it.
        int count = cursor.getCount();
        List<WidgetDataInterface> musicTypes = new ArrayList<>(count);

        // Sequential ids start at 0, so the third row gets id 2; the id is passed to MusicType
        // together with the item.
        long index = 0L;
        // moveToFirst returns false on an empty cursor, so the loop is skipped and an empty list
        // comes back.
        if (cursor.moveToFirst() == true) {
            do {

                AudioItem audioItem = new AudioItem();
                audioItem.setId(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));

                audioItem.setDataPath(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));

                audioItem.setDisplayName(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));

                // Size is read as a string, like every other column, and stored on the AudioItem
                // in that form.
                audioItem.setSize(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));

                audioItem.setTitle(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));

                audioItem.setArtist(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));

                MusicType musicType = new MusicType(index++, audioItem);
                musicTypes.add(musicType);
            } while (cursor.moveToNext());
        }
        // The cursor is closed once every row has been copied into AudioItem objects.
        cursor.close();

        showListVisibility(musicTypes);

        return musicTypes;
    }

    /**
     * Called by the adapter with the clicked row's position. The cast holds because loadMusicFiles
     * adds only MusicType entries.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // get data at position
        MusicType musicType = (MusicType) mMusicTypeList.get(position);

        notifyOnMusicChoosenListener((AudioItem) musicType.getData());
        dismiss();
    }

    /**
     * The close button only dismisses, without notifying the listener.
     */
    @Click({R.id.xbtn})
    protected void onXBtnClick(View view) {
        dismiss();
    }

    /**
     * A null or empty list hides the RecyclerView and shows emptyView; otherwise the two views
     * swap.
     */
    private void showListVisibility(List<WidgetDataInterface> data) {

        if (data == null || data.size() == 0) {
            musicList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            musicList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
