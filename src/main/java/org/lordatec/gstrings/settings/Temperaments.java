package org.lordatec.gstrings.settings;

/**
 * The temperaments of the temperament preference: their names, their list values and the cents
 * by which each pitch class deviates from equal temperament, counted from A (index 0 = A, which
 * keeps the reference frequency).
 */
public final class Temperaments {
	public static final String[] names = {
		"Equal", "Pythagorean", "Meantone (1/4 comma)", "Werckmeister III"
	};
	public static final String[] values = { "0", "1", "2", "3" };

	/** Pitch classes (index from A) along the chain of fifths Eb Bb F C G D A E B F# C# G#. */
	private static final int[] CHAIN_OF_FIFTHS = { 6, 1, 8, 3, 10, 5, 0, 7, 2, 9, 4, 11 };
	private static final double PURE_FIFTH = 1200 * Math.log(1.5) / Math.log(2);
	private static final double PYTHAGOREAN_COMMA = 12 * PURE_FIFTH - 7 * 1200;
	private static final double SYNTONIC_COMMA = 1200 * Math.log(81.0 / 80.0) / Math.log(2);

	public static final float[][] centOffsets = new float[names.length][];

	static {
		double p = PURE_FIFTH, m = PURE_FIFTH - SYNTONIC_COMMA / 4, w = PURE_FIFTH - PYTHAGOREAN_COMMA / 4;
		centOffsets[0] = new float[12];
		centOffsets[1] = fromFifths(new double[] { p, p, p, p, p, p, p, p, p, p, p });
		centOffsets[2] = fromFifths(new double[] { m, m, m, m, m, m, m, m, m, m, m });
		// tempered fifths C-G, G-D, D-A and B-F#
		centOffsets[3] = fromFifths(new double[] { p, p, p, w, w, w, p, p, w, p, p });
	}

	/** Offsets from equal temperament of a chain of eleven fifths of the given sizes in cents. */
	private static float[] fromFifths(double[] fifths) {
		double[] deviation = new double[12];
		double position = 0;
		for (int i = 1; i < 12; i++) {
			position += fifths[i - 1] - 700;
			deviation[CHAIN_OF_FIFTHS[i]] = position;
		}
		float[] offsets = new float[12];
		for (int pitch = 0; pitch < 12; pitch++) {
			offsets[pitch] = (float)(deviation[pitch] - deviation[0]);
		}
		return offsets;
	}
}
