/*
 * Writes an EqualizerPresetData with every field set into a Parcel, rewinds it, reads a copy back
 * through CREATOR and checks each field and the preset array on the copy.
 */
package com.solrito.earaction.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Presets reach the preset pages as parcelled fragment arguments. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerPresetDataTest {

    @Test
    public void parcelRoundTripKeepsEveryField() {
        EqualizerPresetData preset = new EqualizerPresetData();
        preset.setPresetId(2);
        preset.setPresetIconId(11);
        preset.setPresetIconSelectedId(12);
        preset.setPresetTitleId(13);
        preset.setSelected(true);
        preset.setPreset(new int[]{500, 650, 800});

        Parcel parcel = Parcel.obtain();
        preset.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so without the rewind the read would start past
        // the data.
        parcel.setDataPosition(0);
        EqualizerPresetData copy = EqualizerPresetData.CREATOR.createFromParcel(parcel);
        // The copy is already built, so the parcel can go back to the pool before the checks.
        parcel.recycle();

        assertEquals(2, copy.getPresetId());
        assertEquals(11, copy.getPresetIconId());
        assertEquals(12, copy.getPresetIconSelectedId());
        assertEquals(13, copy.getPresetTitleId());
        assertTrue(copy.isSelected());
        assertArrayEquals(new int[]{500, 650, 800}, copy.getPreset());
    }
}
