package com.solrito.earaction.model;

import android.os.Bundle;
import android.util.Log;

import com.solrito.earaction.activities.yourhearing.Volume;

/**
 * FrequencyVolumeTable stores volume data for different frequencies and left and right side
 * combinations.
 */
public class FrequencyVolumeTable {

    /**
     * Escape value for non-presses frequency.
     */
    public static int VOLUME_ESCAPE_VALUE = Integer.MIN_VALUE;

    /**
     * Right and left loudness of frequencies.
     */
    private final int[][] entries;

    /**
     * Enum representing the sides. Used for selecting a side when setting/getting a volume.
     */
    public enum Side {
        /** Left side. */
        LEFT,
        /** Right side. */
        RIGHT
    }

    /**
     * This enumeration represents all frequencies used by the table.
     */
    public enum Frequencies {
        /**
         * Declaration order matters: each ordinal is the row index in entries, the column index
         * into Volume.PHONE_CURVES and the bundle key ("0" to "4"). Reordering changes what stored
         * bundles mean.
         */
        FREQUENCY_125(125),
        FREQUENCY_250(250),
        FREQUENCY_1000(1000),
        FREQUENCY_4000(4000),
        FREQUENCY_8000(8000);

        /** The frequency value in Hz. */
        private final int frequency;

        /**
         * Creates a new instance with the given frequency in Hertz.
         *
         * @param frequency The frequency in Hertz.
         */
        Frequencies(final int frequency) {
            this.frequency = frequency;
        }

        /**
         * Gets the frequency value in Hertz.
         *
         * @return The frequency value in Hertz.
         */
        public int getFrequency() {
            return this.frequency;
        }

        /**
         * Gets the Frequencies enum object for the given frequency value in Hertz.
         *
         * @param frequency The frequency value in Hertz.
         * @return The Frequencies enum object for the given frequency value.
         */
        public static Frequencies getFrequencies(final int frequency) {
            Frequencies frequencies;
            // Only the five listed Hz values map to an enum. Any other value, e.g. 500, throws
            // IllegalArgumentException.
            switch (frequency) {
                case 250:
                    frequencies = Frequencies.FREQUENCY_250;
                    break;
                case 125:
                    frequencies = Frequencies.FREQUENCY_125;
                    break;
                case 1000:
                    frequencies = Frequencies.FREQUENCY_1000;
                    break;
                case 4000:
                    frequencies = Frequencies.FREQUENCY_4000;
                    break;
                case 8000:
                    frequencies = Frequencies.FREQUENCY_8000;
                    break;
                default:
                    throw new IllegalArgumentException(
                            "No Frequencies enum object matches the given frequency");
            }
            return frequencies;
        }
    }

    /**
     * Scale all frequencies by the hearing curve of the phone.
     */
    public void scaleByPhoneCurve() {
        // Cycle through left and right ear curves.
        for (FrequencyVolumeTable.Side side : FrequencyVolumeTable.Side.values()) {
            // Use 1kHz frequency to determine hearing curve.
            // Integer division truncates to the category of 10.
            int currentPhoneVolumeCategory =
                    Math.round(getVolume(FrequencyVolumeTable.Frequencies.FREQUENCY_1000, side) / 10);
            // The category is the 1 kHz volume integer-divided by 10, truncating toward zero, so
            // 47 gives 4 and the log shows 40db. It indexes a row of Volume.PHONE_CURVES, so 1 kHz
            // must hold a set value in that range. It is taken before the loop below rewrites 1
            // kHz.
            Log.i("FVT",
                    "PHONE for " + side + " is " + (10 * currentPhoneVolumeCategory) + "db");
            // Subtract calculated phone scale from frequencies.
            for (Frequencies frqEnum : Frequencies.values()) {
                int volume = getVolume(frqEnum, side);
                // Escape entries are skipped so unpressed frequencies stay marked and
                // Integer.MIN_VALUE is never subtracted from.
                if (volume != FrequencyVolumeTable.VOLUME_ESCAPE_VALUE) {
                    // The curve value for this frequency is subtracted and the result rounded to a
                    // whole number.
                    volume = (int) Math.round(
                            volume - Volume.PHONE_CURVES[currentPhoneVolumeCategory][frqEnum
                                    .ordinal()]);
                    this.setVolume(frqEnum, side, volume);
                }
            }
        }
    }

    /**
     * Escape values are compared too, so any unpressed frequency makes this return
     * Integer.MIN_VALUE.
     */
    public int getMin(FrequencyVolumeTable.Side side) {
        int min = Integer.MAX_VALUE;
        for (Frequencies frqEnum : Frequencies.values()) {
            min = Math.min(min, this.getVolume(frqEnum, side));
        }
        return min;
    }

    /**
     * Escape values never win here unless every frequency is unpressed, in which case
     * Integer.MIN_VALUE is returned.
     */
    public int getMax(FrequencyVolumeTable.Side side) {
        int max = Integer.MIN_VALUE;
        for (Frequencies frqEnum : Frequencies.values()) {
            max = Math.max(max, this.getVolume(frqEnum, side));
        }
        return max;
    }

    /**
     * Creates an FrequencyVolumeTable with initialized escape values for non-pressed frequencies.
     */
    public FrequencyVolumeTable() {
        // Builds a rectangular int[5][2] table: one row per frequency, one column per side.
        this.entries = new int[Frequencies.values().length][Side.values().length];

        // Every cell starts as the escape value so unset frequencies can be told apart from
        // measured ones.
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i][Side.LEFT.ordinal()] =
                    FrequencyVolumeTable.VOLUME_ESCAPE_VALUE;
            this.entries[i][Side.RIGHT.ordinal()] =
                    FrequencyVolumeTable.VOLUME_ESCAPE_VALUE;
        }
    }

    /**
     * Creates an FrequencyVolumeTable and fills it with values from the bundle.
     *
     * @param key The key to search for in the bundle.
     * @param bundle The bundle to read the FrequencyVolumeTable from.
     */
    public FrequencyVolumeTable(final String key, final Bundle bundle) {
        this.entries = new int[Frequencies.values().length][Side.values().length];

        // Throws if the bundle is null, the key is missing, or any row is missing or not exactly
        // two values long.
        if(null == bundle) {
            throw new IllegalArgumentException("Bundle is null");
        }
        Bundle bFVT = bundle.getBundle(key);
        if(null == bFVT) {
            throw new IllegalArgumentException("Invalid Bundle");
        }

        for (int i = 0; i < this.entries.length; i++) {
            // Rows are read under their index as a string, the same keys putToBundle writes.
            int[] volumes = bFVT.getIntArray(Integer.toString(i));
            if(null == volumes || volumes.length != 2) {
                throw new IllegalArgumentException("Invalid Bundle");
            }
            this.entries[i][FrequencyVolumeTable.Side.LEFT.ordinal()] =
                    volumes[FrequencyVolumeTable.Side.LEFT.ordinal()];
            this.entries[i][FrequencyVolumeTable.Side.RIGHT.ordinal()] =
                    volumes[FrequencyVolumeTable.Side.RIGHT.ordinal()];
        }
    }

    /**
     * Sets the loudness value for the given frequency and side combination.
     *
     * @param frequency Frequency of the value.
     * @param side Side of the value.
     * @param volume Loudness value.
     */
    public void setVolume(final Frequencies frequency, final Side side, final int volume) {
        this.entries[frequency.ordinal()][side.ordinal()] = volume;
    }

    /**
     * Sets the loudness value for the given frequency for the left and right side.
     *
     * @param frequency Frequency of the values.
     * @param volumeRight Right side loudness.
     * @param volumeLeft Left side loudness.
     */
    public void setVolume(final Frequencies frequency, final int volumeRight,
                          final int volumeLeft) {
        // Parameters come right then left, while storage and the other overload are indexed by
        // Side ordinal.
        this.entries[frequency.ordinal()][Side.RIGHT.ordinal()] = volumeRight;
        this.entries[frequency.ordinal()][Side.LEFT.ordinal()] = volumeLeft;
    }

    /**
     * Gets the loudness for the given frequency and side combination.
     *
     * @param frequency Frequency of the loudness value.
     * @param side Side of the loudness value.
     *
     * @return Loudness value for the given frequency and side combination.
     */
    public int getVolume(final Frequencies frequency, final Side side) {
        return this.entries[frequency.ordinal()][side.ordinal()];
    }

    /**
     * Gets the loudness values of both sides for the given frequency.
     *
     * @param frequency Frequency of the loudness values.
     *
     * @return Loudness values of both sides for the given frequency.
     */
    public int[] getVolumes(final Frequencies frequency) {
        // Returns the stored row itself, indexed by Side ordinal, so writes to it change the
        // table.
        return this.entries[frequency.ordinal()];
    }

    /**
     * Adds all frequency settings to a new Bundle which
     * will be added to the given bundle using the given key.
     *
     * @param key The key for the newly created Bundle.
     * @param bundle The bundle to which the new bundle will be added.
     */
    public void putToBundle(final String key, final Bundle bundle) {
        Bundle bFVT = new Bundle();

        for (int i = 0; i < this.entries.length; i++) {
            // Each row is stored as a two-element array, left at index 0 and right at index 1.
            bFVT.putIntArray(Integer.toString(i), this.entries[i]);
        }

        bundle.putBundle(key, bFVT);
    }

    /**
     * Returns the table as an String object for being used with debuggers.
     *
     * @return Table as an String object.
     */
    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append('[');
        for (int i = 0; i < this.entries.length; i++) {
            stringBuilder.append(" {");
            stringBuilder.append(this.entries[i][Side.LEFT.ordinal()]);
            stringBuilder.append(" : ");
            stringBuilder.append(this.entries[i][Side.RIGHT.ordinal()]);
            stringBuilder.append("} ");
        }
        stringBuilder.append(']');

        return stringBuilder.toString();
    }

    /**
     * Subtract the factor from each already defined frquency on the given side.
     *
     * @param side Side of the calculation.
     * @param factor Factor to subtract.
     */
    public void substract(final FrequencyVolumeTable.Side side, final int factor) {
        for (FrequencyVolumeTable.Frequencies frqEnum : FrequencyVolumeTable.Frequencies.values()) {
            int volume = this.getVolume(frqEnum, side);
            // Only set values are shifted; escape values stay as markers.
            if (volume != FrequencyVolumeTable.VOLUME_ESCAPE_VALUE) {
                this.setVolume(frqEnum, side, volume - factor);
            }
        }
    }
}
