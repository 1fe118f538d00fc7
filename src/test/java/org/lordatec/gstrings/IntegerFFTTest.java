package org.lordatec.gstrings;

import static org.junit.Assert.*;

import org.junit.Test;

import org.lordatec.gstrings.engine.fft.IntegerFFT;

/** The integer FFT puts a sine's energy in its bin, rounded or not, and takes only its sizes. */
public class IntegerFFTTest {

	private static int strongestBin(boolean rounding) {
		int size = 4096;
		int[] re = new int[size];
		int[] im = new int[size];
		for (int i = 0; i < size; i++) {
			re[i] = (int)(10000 * Math.sin(2 * Math.PI * 100 * i / size));
		}
		IntegerFFT fft = new IntegerFFT((short)size);
		if (rounding) {
			fft.inverseTransform(re, im);
		} else {
			fft.forwardTransform(re, im);
		}
		int best = 0;
		for (int i = 1; i < size / 2; i++) {
			if ((long)re[i] * re[i] + (long)im[i] * im[i] > (long)re[best] * re[best] + (long)im[best] * im[best]) {
				best = i;
			}
		}
		return best;
	}

	@Test
	public void aSineLandsInItsBin() {
		assertEquals(100, strongestBin(false));
		assertEquals(100, strongestBin(true));
	}

	@Test(expected = RuntimeException.class)
	public void anUnsupportedSizeIsRefused() {
		new IntegerFFT((short)1024);
	}
}
