/*
 * Tests a volume table keyed by frequency and ear side. The tests cover a Bundle round trip, the
 * rejection of a Bundle without the table, subtracting on one side, and min and max when some
 * entries are unmeasured. The fixture table() fills the whole left side but only one right entry,
 * so every other right entry keeps VOLUME_ESCAPE_VALUE. Each test builds its own fixture, so the
 * changes one test makes never reach another.
 */
package com.solrito.earaction.model;

import static com.solrito.earaction.model.FrequencyVolumeTable.VOLUME_ESCAPE_VALUE;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.solrito.earaction.model.FrequencyVolumeTable.Frequencies;
import com.solrito.earaction.model.FrequencyVolumeTable.Side;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrequencyVolumeTableTest {

    /** Left 30, 12, -, 45, 60 and right 24, -, -, -, - (125 to 8000 Hz; "-" unmeasured). */
    private static FrequencyVolumeTable table() {
        // Entries that are never set must stay at VOLUME_ESCAPE_VALUE; the round-trip and max
        // checks depend on that.
        FrequencyVolumeTable table = new FrequencyVolumeTable();
        int[] left = {30, 12, VOLUME_ESCAPE_VALUE, 45, 60};
        for (Frequencies frequency : Frequencies.values()) {
            // The five-element array is indexed by ordinal, so it matches Frequencies only while
            // that enum has exactly five constants in this order.
            table.setVolume(frequency, Side.LEFT, left[frequency.ordinal()]);
        }
        table.setVolume(Frequencies.FREQUENCY_125, Side.RIGHT, 24);
        return table;
    }

    @Test
    public void bundleRoundTripKeepsEveryEntry() {
        Bundle bundle = new Bundle();
        table().putToBundle("key", bundle);
        FrequencyVolumeTable read = new FrequencyVolumeTable("key", bundle);
        // Comparing against a freshly built fixture's toString checks all ten entries at once; the
        // lines after it spot-check single values.
        assertEquals(table().toString(), read.toString());
        assertEquals(45, read.getVolume(Frequencies.FREQUENCY_4000, Side.LEFT));
        assertEquals(24, read.getVolume(Frequencies.FREQUENCY_125, Side.RIGHT));
        assertEquals(VOLUME_ESCAPE_VALUE, read.getVolume(Frequencies.FREQUENCY_8000, Side.RIGHT));
    }

    @Test(expected = IllegalArgumentException.class)
    public void bundleWithoutTheTableIsRejected() {
        // The empty Bundle holds nothing under "key", which the constructor must reject with
        // IllegalArgumentException.
        new FrequencyVolumeTable("key", new Bundle());
    }

    @Test
    public void substractShiftsOnlyTheMeasuredEntriesOfTheSide() {
        FrequencyVolumeTable table = table();
        table.substract(Side.LEFT, 12);
        // The expected string lists each frequency as {left : right}. Subtracting 12 on the left
        // gives 30→18, 12→0, 45→33 and 60→48, while the unmeasured left entry and the whole right
        // side stay as they were.
        assertEquals("[ {18 : 24}  {0 : " + VOLUME_ESCAPE_VALUE + "}  {" + VOLUME_ESCAPE_VALUE + " : " + VOLUME_ESCAPE_VALUE
                + "}  {33 : " + VOLUME_ESCAPE_VALUE + "}  {48 : " + VOLUME_ESCAPE_VALUE + "} ]", table.toString());
    }

    @Test
    public void minAndMaxWithUnmeasuredEntries() {
        FrequencyVolumeTable table = table();
        assertEquals(60, table.getMax(Side.LEFT));
        // The right side's only measured value is 24, so the unmeasured entries do not count as
        // larger.
        assertEquals(24, table.getMax(Side.RIGHT));
        // An unmeasured entry is the lowest value there is.
        assertEquals(VOLUME_ESCAPE_VALUE, table.getMin(Side.LEFT));
        // Filling the one unmeasured left entry with 20 leaves 12 at 250 Hz as the lowest value.
        table.setVolume(Frequencies.FREQUENCY_1000, Side.LEFT, 20);
        assertEquals(12, table.getMin(Side.LEFT));
        // On a side with nothing measured, getMax falls back to the unmeasured value.
        assertEquals(VOLUME_ESCAPE_VALUE, new FrequencyVolumeTable().getMax(Side.RIGHT));
    }
}
