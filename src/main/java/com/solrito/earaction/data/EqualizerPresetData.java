/*
 * Carries one equalizer preset across an Android Parcel: resource ids for its icon, selected icon
 * and title, a selection flag, and an int array. writeToParcel and the Parcel constructor must
 * keep the same field order, because a Parcel is read back by position and not by name. The
 * CREATOR field is how the platform rebuilds instances from a Parcel.
 */
package com.solrito.earaction.data;

import android.os.Parcel;
import android.os.Parcelable;

public class EqualizerPresetData implements Parcelable {

    private int presetId;
    private int presetIconId;
    private int presetIconSelectedId;
    private int presetTitleId;

    private boolean selected = false;

    /**
     * setPreset stores the caller's array reference and getPreset returns that same reference, so
     * changes made through either one are seen by both.
     */
    private int[] preset;

    public EqualizerPresetData() {

    }

    public int getPresetId() {
        return presetId;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    public int getPresetTitleId() {
        return presetTitleId;
    }

    public void setPresetTitleId(int presetTitleId) {
        this.presetTitleId = presetTitleId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int[] getPreset() {
        return preset;
    }

    public void setPreset(int[] preset) {
        this.preset = preset;
    }

    public int getPresetIconId() {
        return presetIconId;
    }

    public void setPresetIconId(int presetIconId) {
        this.presetIconId = presetIconId;
    }

    public int getPresetIconSelectedId() {
        return presetIconSelectedId;
    }

    public void setPresetIconSelectedId(int presetIconSelectedId) {
        this.presetIconSelectedId = presetIconSelectedId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.presetId);
        dest.writeInt(this.presetIconId);
        dest.writeInt(this.presetIconSelectedId);
        dest.writeInt(this.presetTitleId);
        // A boolean is written as one byte, 1 or 0, and the constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        // writeIntArray records the length before the values, so a null array comes back from
        // createIntArray as null rather than as an empty array.
        dest.writeIntArray(this.preset);
    }

    /**
     * Used only by CREATOR; the reads mirror writeToParcel step for step, four ints, a byte and
     * then the array.
     */
    protected EqualizerPresetData(Parcel in) {
        this.presetId = in.readInt();
        this.presetIconId = in.readInt();
        this.presetIconSelectedId = in.readInt();
        this.presetTitleId = in.readInt();
        this.selected = in.readByte() != 0;
        this.preset = in.createIntArray();
    }

    /**
     * Parcelable requires this public static CREATOR field; newArray only allocates an array of
     * nulls.
     */
    public static final Parcelable.Creator<EqualizerPresetData> CREATOR = new Parcelable.Creator<EqualizerPresetData>() {
        @Override
        public EqualizerPresetData createFromParcel(Parcel source) {
            return new EqualizerPresetData(source);
        }

        @Override
        public EqualizerPresetData[] newArray(int size) {
            return new EqualizerPresetData[size];
        }
    };
}
