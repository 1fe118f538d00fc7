package org.lordatec.gstrings.engine.fft;

public final class IntegerFFT {
	public static final short[] supportedSizes = {4096, 8192};	// FFT complex array lengths which are supported 
	public static boolean libraryMissing = false;
	public short windowSize, log2Size;
	public short[] sinTable, bitReverseTable;
	public static boolean initialized = false;
	
	/** 
	 * Prepares the tables for an in-place integer FFT of the given size.
	 *  
	 * @param windowSize Length of the input arrays that contain the 
	 * real and imaginary parts of the input data. Must be one of supportedSizes. 
	 * 
	 * Do note that the calculations are done in-place, there is no separate output array!
	 */
	public IntegerFFT(short windowSize) {
		boolean match = false;
		for (short s: supportedSizes)
			if (windowSize == s) 
				match = true;
		
		if (!match) {
			throw new RuntimeException("CANNOT CREATE requested FFT object, window size not supported");
		}
		
		this.windowSize = windowSize;
		this.log2Size = this.countTrailingZeros(this.windowSize);

		// Pre-calculate a table of bit reversed indexes ...
		computeBitReverseTable(windowSize); 
		// ... and a table of sine values
		computeSinTable(windowSize);
		
		try {
			if (!libraryMissing) initialized = nativeInitFFT();
		} catch (Exception e) {
			initialized = false;
		}
	}
	
	public void computeSinTable(short windowSize) {
		// We only need to pre-calculate a three-quarter cycle 
		int sinTableSize = (int)((3.0 / 4.0) * windowSize);
		
		if (sinTable == null || sinTable.length != sinTableSize) {
			sinTable = new short[sinTableSize];
	        for (int i = 0; i < sinTableSize; i++) {
	        	sinTable[i] = (short)Math.round(Short.MAX_VALUE * Math.sin(2 * Math.PI * i / (double)windowSize));
	        	sinTable[i] = (short) (sinTable[i] >> 1);
	        }
		}
	}
	
	/** Pre-calculates the bit reversed index of every position. */
	public void computeBitReverseTable(short windowSize) {
		if (this.bitReverseTable == null || this.bitReverseTable.length != windowSize) {
			this.bitReverseTable = new short[windowSize];
			int bits = (int)(Math.log(windowSize) / Math.log(2));
			for (short i = 1; i < windowSize; i++) {
				int s = i;
				int r = 0;
				for (int j = 1; j <= bits; j++) {
					r = (r << 1) + (s - 2 * (s = s / 2));
				}
				this.bitReverseTable[i] = (short) r;
			}
		}
	}
	
	/**
	 * In-place forward transform in Java; every stage halves the values.
	 */
	public void forwardTransform(int[] realSamples, int[] imaginarySamples) {
		final short[] iSinTable = this.sinTable;
		final short[] iBitReverseTable = this.bitReverseTable;
		final short iWindowSize = this.windowSize;
		final int nCosStart = (int)(0.25 * iWindowSize);
		final int n = this.windowSize;
		
		if (realSamples.length != n || imaginarySamples.length != n)
			throw new RuntimeException("Input array size does not match the expected value.");
		
		// temporary storage variables
		int tmpRe, tmpIm;
		
		// Bit reversal of the real and imaginary parts of the signal data ...
		for (int i2 = 1; i2 < iWindowSize; i2++) {
    		short iBitRev = iBitReverseTable[i2];
			if (iBitRev > i2) { //swap
				tmpRe = realSamples[i2];
				realSamples[i2] = realSamples[iBitRev];
				realSamples[iBitRev] = tmpRe;
				tmpIm = imaginarySamples[i2];
				imaginarySamples[i2] = imaginarySamples[iBitRev];
				imaginarySamples[iBitRev] = tmpIm;
			}
		}

		int tableShift = log2Size - 1;
		for (int level = 1, levelSkip; level < n; level = levelSkip) { 
			levelSkip = level << 1;
			for (int j = 0; j < level; j++) {
				int k1 = j << tableShift;
				short cos = iSinTable[k1 + nCosStart];
				short sin = iSinTable[k1];
				for (int a = j, b; a < n; a += levelSkip) {
					b = a + level;
					
					tmpRe = ((realSamples[b] * cos >> 15) - (imaginarySamples[b] * sin >> 15));
					tmpIm = ((imaginarySamples[b] * cos >> 15) + (realSamples[b] * sin >> 15));
					
					// Divide every output value by two and combine ...
					realSamples[b] = (realSamples[a] >> 1) - tmpRe;
					imaginarySamples[b] = (imaginarySamples[a] >> 1) - tmpIm;
					realSamples[a] = (realSamples[a] >> 1) + tmpRe;
					imaginarySamples[a] = (imaginarySamples[a] >> 1) +  tmpIm;
				}
			}
			tableShift--;
		}
	} // forwardTransform(...)
	
	/** The transform of forwardTransform, with its products rounded instead of truncated. */
	public void forwardTransformRounded(int[] realSamples, int[] imaginarySamples) {
		final short[] iSinTable = this.sinTable;
		final short[] iBitReverseTable = this.bitReverseTable;
		final short iWindowSize = this.windowSize;
		final int nCosStart = (int)(0.25 * iWindowSize);
		final int n = this.windowSize;
		
		if (realSamples.length != n || imaginarySamples.length != n)
			throw new RuntimeException("Input array size does not match the expected value.");
		
		// temporary storage variables
		int tmpRe, tmpIm;
		
		// Bit reversal of the real and imaginary parts of the signal data ...
		for (int i2 = 1; i2 < iWindowSize; i2++) {
    		short iBitRev = iBitReverseTable[i2];
			if (iBitRev > i2) { //swap
				tmpRe = realSamples[i2];
				realSamples[i2] = realSamples[iBitRev];
				realSamples[iBitRev] = tmpRe;
				tmpIm = imaginarySamples[i2];
				imaginarySamples[i2] = imaginarySamples[iBitRev];
				imaginarySamples[iBitRev] = tmpIm;
			}
		}

		int tableShift = log2Size - 1;
		for (int level = 1, levelSkip; level < n; level = levelSkip) { 
			levelSkip = level << 1;
			for (int j = 0; j < level; j++) {
				int k1 = j << tableShift;
				short cos = iSinTable[k1 + nCosStart];
				short sin = iSinTable[k1];
				for (int a = j, b; a < n; a += levelSkip) {
					b = a + level;

					// products are rounded instead of truncated
					tmpRe = ((realSamples[b] * cos >> 14) >> 1) + ((realSamples[b] * cos >> 14) & 0x01) - (((imaginarySamples[b] * sin >> 14) >> 1) + ((imaginarySamples[b] * sin >> 14) & 0x01));
					tmpIm = ((imaginarySamples[b] * cos >> 14) >> 1) + ((imaginarySamples[b] * cos >> 14) & 0x01) + (((realSamples[b] * sin >> 14) >> 1) + ((realSamples[b] * sin >> 14) & 0x01));
					
					// Divide every output value by two and combine ...
					realSamples[b] = (realSamples[a] >> 1) - tmpRe;
					imaginarySamples[b] = (imaginarySamples[a] >> 1) - tmpIm;
					realSamples[a] = (realSamples[a] >> 1) + tmpRe;
					imaginarySamples[a] = (imaginarySamples[a] >> 1) +  tmpIm;
				}
			}
			tableShift--;
		}
	} // forwardTransformRounded(...)
	
	private short countTrailingZeros(short i) {
		short c = 0; // c will be the number of zero bits on the right, so if i is 1101000 (base 2), then c will be 3 
		while ((i & 1) == 0) { 
			i >>= 1;
			c++;
		}
	
		return c;
	}
	
	native public  boolean nativeInitFFT();
	native public  void nativeFixFftR(short[] real, short[] imaginary, short[] iSinTable, short[] iBitReverseTable, short iWindowSize, short sLog2N);
	
	static {
		try {
			System.loadLibrary("int_fft");
		} catch (Exception e) {
			libraryMissing = true;
		} catch (UnsatisfiedLinkError e) {
			libraryMissing = true;
		}
	}
}
