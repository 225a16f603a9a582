/*
 * Builds the music list from audio files packaged in the app's samples asset folder, supplying the
 * parent list fragment through its loadMusicFiles hook. Each asset is opened as a file descriptor,
 * its title and artist are read with one metadata retriever, and the result is wrapped as an
 * AudioItem inside a MusicType entry.
 */
package com.solrito.earaction.fragments;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import com.solrito.earaction.R;
import com.solrito.earaction.data.AudioItem;
import com.solrito.earaction.widgets.musiclist.MusicType;

import de.belvonia.android.initlibrary.interfaces.WidgetDataInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_music_list)
public class AssetsMusicListFragment extends MusicListFragment {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void afterViews() {
		super.afterViews();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.solrito.earaction.fragments.MusicListFragment#loadMusicFiles()
	 */
	@Override
	protected List<WidgetDataInterface> loadMusicFiles() {
		String[] fileNames;
		String path = "samples";
		// Reset to null if listing or opening any asset throws, so callers get null rather than a
		// partial list.
		List<WidgetDataInterface> musicList = null;
		// One retriever serves every file; each setDataSource call replaces the previous source.
		// It is released once the list is read.
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			fileNames = getActivity().getAssets().list(path);
			// An empty samples folder yields an empty list, not null.
			musicList = new ArrayList<>(fileNames.length);
			// read the metadata of all sample files in the assets
			for (int i = 0; i < fileNames.length; i++) {
				String fileName = fileNames[i];
				AssetFileDescriptor afd = getActivity().getAssets().openFd(path + "/" + fileName);
				mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				AudioItem audioItem = new AudioItem();
				// Ids are the asset's position in the listing, e.g. the third file gets "2";
				// MusicType below uses the same index as a long.
				audioItem.setId("" + i);
				audioItem.setDataPath(null);
				audioItem.setDataUri(null);
				// The item has no path or URI, so its audio is reachable only through this
				// descriptor, which is left open here.
				audioItem.setAssetFileDescriptor(afd);
				audioItem.setDisplayName(fileName);

				long length = afd.getLength();

				audioItem.setSize("" + length);
				audioItem.setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
				audioItem.setArtist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));

				MusicType type = new MusicType((long) i, audioItem);
				musicList.add(type);
			}

		} catch (IOException e) {
			musicList = null;
		} finally {
			try {
				mmr.release();
			} catch (IOException ignored) {
			}
		}

		return musicList;
	}

}
