package org.lordatec.gstrings;

import static org.junit.Assert.*;

import org.junit.Test;

import org.lordatec.gstrings.engine.fft.IntegerFFT;

/** The integer FFT puts a tone's energy in its bin, rounded or not, and takes only its sizes. */
public class IntegerFFTTest {
	private static final int SIZE = 4096;

	/** The energy of each bin of a tone of bin 100: a sine, or the complex tone e^(-i*2*pi*100*n/N). */
	private static long[] spectrum(boolean rounding, boolean complex) {
		int[] re = new int[SIZE];
		int[] im = new int[SIZE];
		for (int i = 0; i < SIZE; i++) {
			double angle = 2 * Math.PI * 100 * i / SIZE;
			re[i] = (int)(10000 * (complex ? Math.cos(angle) : Math.sin(angle)));
			im[i] = complex ? (int)(-10000 * Math.sin(angle)) : 0;
		}
		IntegerFFT fft = new IntegerFFT((short)SIZE);
		if (rounding) {
			fft.forwardTransformRounded(re, im);
		} else {
			fft.forwardTransform(re, im);
		}
		long[] energy = new long[SIZE];
		for (int i = 0; i < SIZE; i++) {
			energy[i] = (long)re[i] * re[i] + (long)im[i] * im[i];
		}
		return energy;
	}

	private static int strongestBin(long[] energy, int below) {
		int best = 0;
		for (int i = 1; i < below; i++) {
			if (energy[i] > energy[best]) {
				best = i;
			}
		}
		return best;
	}

	@Test
	public void aSineLandsInItsBin() {
		assertEquals(100, strongestBin(spectrum(false, false), SIZE / 2));
		assertEquals(100, strongestBin(spectrum(true, false), SIZE / 2));
	}

	@Test
	public void aComplexToneLandsInItsBinAndNotInItsMirror() {
		for (boolean rounding : new boolean[] { false, true }) {
			long[] energy = spectrum(rounding, true);
			assertEquals(100, strongestBin(energy, SIZE));
			assertTrue(energy[SIZE - 100] < energy[100] / 1000);
		}
	}

	@Test(expected = RuntimeException.class)
	public void anUnsupportedSizeIsRefused() {
		new IntegerFFT((short)1024);
	}
}
