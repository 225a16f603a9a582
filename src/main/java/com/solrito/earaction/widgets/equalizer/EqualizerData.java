package com.solrito.earaction.widgets.equalizer;

/**
 * Holds all equalizer data for binding to an equalizer view
 *
 */
public class EqualizerData {

    /**
     * progress is in slider units counted up from min, while min, max and band are shorts as the
     * callback reports them.
     */
    private String label;
    private short max;
    private short min;
    private int progress;
    private short band;
    private int colorId;

    /**
     * Returns the equalizer label e.g. frequency
     * @return The equalizer label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the equalizer label
     * @param label The label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the equalizer minimum value
     * @return  The equalizer minimum value
     */
    public Short getMin() {
      // Never null, since the field is a primitive; it is 0 until set.
      return min;
    }

    /**
     * Sets the equalizer minimum value
     * @param min The value to set
     */
    public void setMin(short min) {
      this.min = min;
    }

    /**
     * Returns the maximum value which is possible for the equalizer
     * @return The maximum value
     */
    public Short getMax() {
      // Never null, since the field is a primitive; it is 0 until set.
      return max;
    }

    /**
     * Sets the equalizer maximum value
     * @param max The value to set
     */
    public void setMax(short max) {
      this.max = max;
    }

    /**
     * Returns the equalizer progress (how much has been slided in the equalizer)
     * @return The equalizer progress
     */
    public int getProgress() {
      return progress;
    }

    /**
     * Sets the equalizer progress
     * @param progress The progress to set
     */
    public void setProgress(int progress) {
      // Stored as given; bind reads it as slider progress from min, so it should lie in
      // 0..max-min.
      this.progress = progress;
    }

    /**
     * Returns the band number of which connected equalizer view
     * @return The band number
     */
    public short getBand() {
      return band;
    }

    /**
     * Set the band number
     * @param band The band number to set
     */
    public void setBand(short band) {
      this.band = band;
    }

    /**
     * Returns the current colorId which is set to the equalizer view
     * @return  The colorId which will be or is set to the equalizer view
     */
    public int getColorId() {
      // A color resource id resolved by the vertical view; it is 0 until set.
      return colorId;
    }

    /**
     * Sets the colorId which will be set to the equalizer view
     * @param colorId The colorId to set
     */
    public void setColorId(int colorId) {
      this.colorId = colorId;
    }

}
