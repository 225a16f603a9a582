package com.solrito.earaction;

public class Formulary {
	public static final double I0_IN_MIKRO_W_PER_SQUARE_M = 1E-6;
	public static final double P0_IN_HPA = 2E-3;
	/**
	 * MAX_DB is a compile-time constant, so this does not initialize AbsoluteDbPlayer. 100 dB
	 * gives 2^6 = 64 sone.
	 */
	public static final float LIMIT_DEVICE_SONE = calculateSensationInSoneFromDB(AbsoluteDbPlayer.MAX_DB);
	private static final double SQRT_TWO = Math.sqrt(2d);

	/**
	 * The sound intensity for the given sound level.
	 * 
	 * @param dB
	 * The sound level in dB
	 * @return
	 * The sound intensity in micro watt per square meter
	 */
	public static double calculateIntensityFromDBInMikroWattPerSquareMeter(int dB) {
		// Example: 60 dB gives 1E-6 * 10^6 = 1.
		return I0_IN_MIKRO_W_PER_SQUARE_M * Math.pow(10, dB / 10.0);
	}
	
	/**
	 * The sound pressure in hectopascal 
	 * @param dB
	 * The sound level in dB
	 * @return
	 * The sound pressure in hectopascal
	 */
	public static double calculatePressureFromDBInHPa(int dB) {
		// Example: 60 dB gives 2E-3 * 10^3 = 2.
		return P0_IN_HPA * Math.pow(10, dB / 20.0);
	}

	/**
	 * Generates loudness in sone for a given volume level
	 * 
	 * @param dB
	 * The sound level in dB
	 * @return
	 * loudness in sone
	 */
	public static float calculateSensationInSoneFromDB(int dB) {
		// Every 10 dB doubles loudness: 40 dB is 1 sone, 50 dB is 2, and 30 dB is 0.5.
		return (float) Math.pow(2, 1 / 10.0 * (dB - 40));
	}

	/**
	 * Generates the loudness level for the sone value.
	 * 
	 * @param sone
	 * The loudness value in sone.
	 * @return
	 * the loudness in phon
	 */
	public static int calculatePhonFromSensationInSone(int sone) {
		// log(0) is negative infinity, so zero is handled separately. 1 sone gives 40 and 3 sone
		// gives 56.
		if (sone == 0) {
			return 0;
		}
		return (int) Math.round(Math.log(sone) / Math.log(2) * 10 + 40);
	}

	/**
	 * Use scaling with degree 3 of AbsoluteDbPlayer according to auditory
	 * threshold.
	 * 
	 * @param dB
	 * the volume level in db (positive)
	 * @return
	 * the scaled ratio of the volume proportional to the given db.
	 */
	public static float scaleDbToRatio(int dB) {
		// calculate the exact steps
		int exact = (dB - AbsoluteDbPlayer.REFERENCE_DB) / 3;
		// Integer division truncates toward zero, so below 40 dB both exact and rest are negative
		// and the interpolation steps downward.
		int rest = (dB - AbsoluteDbPlayer.REFERENCE_DB) % 3;
		// get the ratio of the reference level
		float base = EarAction.get().getAuditoryThreshold();
		// now get the exact scaled volume sqrt(2) ^ exact
		double dbRatio = Math.pow(SQRT_TWO, exact);
		// calculate the scaled ratio for the exact steps
		float scaledRatio = (float) (base * dbRatio);
		// interpolate linearly for the remaining dB and limit to the maximum
		scaledRatio += ((float) (scaledRatio * SQRT_TWO) - scaledRatio) / 3 * rest;
		// Each 3 dB step multiplies by sqrt(2), so 6 dB doubles the ratio. With base 0.1, 58 dB
		// gives 0.1 * 8 = 0.8, and 61 dB gives 1.13, which is capped to the SoundPool maximum of
		// 1.
		return Math.min(1, scaledRatio);
	}
}
