/*
 * A plain holder for one piece of music, filled through setters and read back through getters,
 * with no logic between them. Each setter stores its argument as given, null included, and leaves
 * the other source fields as they are.
 */
package com.solrito.earaction.data;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

/**
 * A piece of music for the player: exactly one of resource id, data path, uri or asset file
 * descriptor says where it is played from; title and artist are shown.
 */
public class AudioItem {

    private String id;
    private String dataPath;
    private Uri dataUri;
    /**
     * The descriptor is only held here; nothing in this class opens or closes it.
     */
    private AssetFileDescriptor assetFileDescriptor;
    /**
     * This is boxed, so getRessourceId returns null rather than 0 when no id is held.
     */
    private Integer ressourceId;
    private String displayName;
    private String size;
    private String title;
    private String artist;

    public void setId(String id) {
        this.id = id;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public Uri getDataUri() {
        return dataUri;
    }

    public void setDataUri(Uri dataUri) {
        this.dataUri = dataUri;
    }

    public AssetFileDescriptor getAssetFileDescriptor() {
        return assetFileDescriptor;
    }

    public void setAssetFileDescriptor(AssetFileDescriptor assetFileDescriptor) {
        this.assetFileDescriptor = assetFileDescriptor;
    }

    public Integer getRessourceId() {
        return ressourceId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
