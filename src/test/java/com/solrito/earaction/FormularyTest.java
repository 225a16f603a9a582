/*
 * Checks Formulary's conversions at values with exact results: intensity, pressure and sone from
 * dB, phon back from sone, and the dB-to-ratio scale with its cap.
 */
package com.solrito.earaction;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Formulary's conversions at known values. */
@RunWith(RobolectricTestRunner.class)
public class FormularyTest {

    @Test
    public void intensityPressureAndSoneFromDb() {
        // 60 dB gives 1 µW/m², and 80 dB gives 100, so each 10 dB multiplies the intensity by ten.
        assertEquals(1.0, Formulary.calculateIntensityFromDBInMikroWattPerSquareMeter(60), 1e-12);
        assertEquals(100.0, Formulary.calculateIntensityFromDBInMikroWattPerSquareMeter(80), 1e-9);
        // Pressure goes from 2 to 20 over the same 20 dB, ten times per 20 dB.
        assertEquals(2.0, Formulary.calculatePressureFromDBInHPa(60), 1e-12);
        assertEquals(20.0, Formulary.calculatePressureFromDBInHPa(80), 1e-9);
        // 40 dB is 1 sone, and each 10 dB doubles or halves it, giving 2 at 50 dB and 0.5 at 30
        // dB.
        assertEquals(1f, Formulary.calculateSensationInSoneFromDB(40), 0f);
        assertEquals(2f, Formulary.calculateSensationInSoneFromDB(50), 0f);
        assertEquals(0.5f, Formulary.calculateSensationInSoneFromDB(30), 0f);
        // 64 is 2^6, the loudness six doublings above 1 sone, which is 100 dB by the same rule.
        assertEquals(64f, Formulary.LIMIT_DEVICE_SONE, 0f);
    }

    @Test
    public void phonFromSoneIsTheInverseAndZeroSoneIsZeroPhon() {
        assertEquals(40, Formulary.calculatePhonFromSensationInSone(1));
        assertEquals(50, Formulary.calculatePhonFromSensationInSone(2));
        // 40 + 10·log2(3) is about 55.85, which comes back as the whole number 56.
        assertEquals(56, Formulary.calculatePhonFromSensationInSone(3));
        // Zero sone gives 0 phon instead of a logarithm of zero.
        assertEquals(0, Formulary.calculatePhonFromSensationInSone(0));
    }

    @Test
    public void dbRatioDoublesEvery6DbFromTheThresholdAndIsCappedAt1() {
        // No stored threshold: 0.1 at 40 dB.
        assertEquals(0.1f, Formulary.scaleDbToRatio(40), 1e-6f);
        // 46 dB is one 6 dB step above 40, doubling 0.1 to 0.2. 58 dB is three steps, giving 0.8.
        assertEquals(0.2f, Formulary.scaleDbToRatio(46), 1e-6f);
        assertEquals(0.8f, Formulary.scaleDbToRatio(58), 1e-6f);
        // One dB of a 3 dB step is a third of the way to the next step.
        assertEquals(0.1f + 0.1f * (float) (Math.sqrt(2) - 1) / 3, Formulary.scaleDbToRatio(41), 1e-6f);
        // 34 dB is one step below 40, so the ratio halves to 0.05.
        assertEquals(0.05f, Formulary.scaleDbToRatio(34), 1e-6f);
        // Uncapped, 61 dB would be 0.8·√2, about 1.13, so it is held at 1.
        assertEquals(1f, Formulary.scaleDbToRatio(61), 0f);
    }
}
