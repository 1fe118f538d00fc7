/*
 * Runs one pitch estimate on the current audio buffer as a Callable, choosing the estimator from
 * mode. Mode 0 picks peaks of a normalized autocorrelation on a signal decimated by two. Mode 1
 * tracks up to five peaks of a power spectrum and reduces them to one common base frequency. Any
 * other mode runs a cumulative-mean-normalized difference search, getting every lag's correlation
 * from one complex FFT. The caller assigns buffer before call(); each branch needs at least 8192
 * samples, otherwise it logs an error and returns null, and the scratch arrays, tracks and reused
 * result objects of the detectors are rewritten on every call, so overlapping calls on the same
 * detectors would overwrite each other's data.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class PitchTask implements Callable {
    /**
     * Holds the three detectors whose arrays and result objects the branches read and overwrite:
     * mode 0 uses sessionState, mode 1 stats and every other mode tuningListener.
     */
    public final PitchDetector detectors;
    /**
     * Set by the caller before call(); being volatile, a write from another thread is seen here,
     * and each branch reads it once into a local so one call works on a single array.
     */
    public volatile float[] buffer;
    /**
     * Fixed at construction: 0 selects the autocorrelation branch, 1 the spectral branch and any
     * other value the default difference-function branch.
     */
    public final int mode;

    public PitchTask(PitchDetector detectors, int mode) {
        this.mode = mode;
        this.detectors = detectors;
    }

    @Override
    public final Object call() {
        int mode = this.mode;
        PitchResult result = null;
        switch (mode) {
            case 0:
                {
                    // The detector's arrays are reused and overwritten on every call, so their
                    // contents, and the result returned below, stay valid only until the next call
                    // on the same detector.
                    MpmDetector mpm = this.detectors.sessionState;
                    float[] audio = this.buffer;
                    float[] pitchCandidates = mpm.pitchCandidates;
                    int[] peakIndices = mpm.peakIndices;
                    float[] frame = mpm.frame;
                    float[] filtered = mpm.filtered;
                    float[] mpmVals = mpm.clarities;
                    float[] nsdf = mpm.nsdf;

                    // A null buffer or one under 8192 samples skips all work and falls through to
                    // the error log, so call() returns null.
                    if (audio != null && audio.length >= 8192) {
                        // five-tap filter with decimation by two
                        float[] kernelF = MpmDetector.filterCoefficients;
                        // Output i weights the five samples centred on input 2i, audio[2i - 2]
                        // with kf0 through audio[2i + 2] with kf4, which halves the sample rate.
                        float kf0 = kernelF[0];
                        float kf1 = kernelF[1];
                        float kf2 = kernelF[2];
                        float kf3 = kernelF[3];
                        float kf4 = kernelF[4];

                        int bufferSize = audio.length;

                        // first outputs, samples before the buffer count as zero
                        filtered[0] = audio[0] * kf2 + audio[1] * kf3 + audio[2] * kf4;
                        // Output 1 is centred on audio[2], so all five taps land on audio[0..4];
                        // output 0 keeps only the three taps that reach audio[0..2].
                        filtered[1] = audio[0] * kf0 + audio[1] * kf1 + audio[2] * kf2 + audio[3] * kf3 + audio[4] * kf4;

                        // Largest i whose last tap 2i + 2 is still below bufferSize, so the loop
                        // below needs no checks; with 8192 samples it is 8189 >> 1 = 4094, leaving
                        // only output 4095, whose last tap would be audio[8192], to the checked
                        // loop.
                        int unsafeLimit = (bufferSize - 3) >> 1;

                        for (int i = 2; i <= unsafeLimit; i++) {
                            int fi = i << 1;
                            float val = 0.0f;
                            val += audio[fi - 2] * kf0;
                            val += audio[fi - 1] * kf1;
                            val += audio[fi] * kf2;
                            val += audio[fi + 1] * kf3;
                            val += audio[fi + 2] * kf4;
                            filtered[i] = val;
                        }

                        // remaining outputs with bounds checks
                        for (int i = unsafeLimit + 1; i < 4096; i++) {
                            int fi = i << 1;
                            float val = 0.0f;

                            int j = fi - 2;
                            if (j >= 0 && j < bufferSize)
                                val += audio[j] * kf0;

                            j = fi - 1;
                            if (j >= 0 && j < bufferSize)
                                val += audio[j] * kf1;

                            j = fi;
                            if (j >= 0 && j < bufferSize)
                                val += audio[j] * kf2;

                            j = fi + 1;
                            if (j >= 0 && j < bufferSize)
                                val += audio[j] * kf3;

                            j = fi + 2;
                            if (j >= 0 && j < bufferSize)
                                val += audio[j] * kf4;

                            filtered[i] = val;
                        }

                        // use it as new frame
                        System.arraycopy(filtered, filtered.length - frame.length, frame, 0, frame.length);

                        // frame now holds the newest frame.length decimated outputs, taken from
                        // the tail of filtered; len bounds each lag's products so t + tau stays
                        // inside the frame.
                        int len = frame.length;

                        // nsdf[tau] = 2·Σ x[t]x[t+tau] / Σ (x[t]² + x[t+tau]²) over the overlap of
                        // length len - tau; it lies in [-1, 1] and is 1 at tau 0 for any
                        // non-silent frame.
                        int lags = mpm.lagCount;
                        for (int tau = 0; tau < lags; tau++) {
                            int limit = len - tau;
                            float corrSum = 0.0f;
                            float qSum = 0.0f;
                            int t = 0;

                            // single-pass normalized autocorrelation
                            float x;
                            for (; t < limit; t++) {
                                x = frame[t];
                                float y = frame[t + tau];

                                corrSum += x * y;
                                qSum += (x * x) + (y * y);
                            }

                            // A silent overlap gives 0 instead of dividing by zero; e.g. frame [1,
                            // 0, -1, 0] at tau 2 pairs (1, -1) and (0, 0), so corrSum is -1, qSum
                            // 2 and nsdf -1.
                            nsdf[tau] = (qSum == 0.0f) ? 0.0f : (2.0f * corrSum / qSum);
                        }

                        int cSize = 0;
                        int lagIdx = 0;
                        float bestClarityGlob = Float.NEGATIVE_INFINITY;
                        float pitchHz = 0.0f;
                        int signalState;

                        // Skips the positive lobe that starts at lag 0, but only within the first
                        // third of the lags so a lobe that never turns negative does not use up
                        // the range, then skips the non-positive stretch after it.
                        while (lagIdx < (lags - 1) / 3 && nsdf[lagIdx] > 0) {
                            lagIdx++;
                        }
                        while (lagIdx < lags - 1 && nsdf[lagIdx] <= 0) {
                            lagIdx++;
                        }
                        // Happens when both skips leave the index at 0, e.g. nsdf[0] positive with
                        // fewer than four lags; the peak test reads nsdf[lagIdx - 1], so the scan
                        // must start at 1 or later.
                        if (lagIdx == 0)
                            lagIdx = 1;

                        // 0 means no peak has been seen in the current positive region; the scan
                        // never visits lag 0, so the value cannot clash with a real peak.
                        int maxIndex = 0;

                        while (lagIdx < lags - 1) {
                            // A peak must rise strictly above its left neighbour and not fall
                            // below its right, so on a flat top the first lag wins; lagIdx + 1
                            // stays in range because lagIdx < lags - 1.
                            float cCurr = nsdf[lagIdx];

                            // Look for local maxima
                            if (cCurr > nsdf[lagIdx - 1] && cCurr >= nsdf[lagIdx + 1]) {
                                // Is it a "better" peak within this positive period?
                                if (maxIndex == 0 || cCurr > nsdf[maxIndex]) {
                                    // Only the highest peak of each positive region is kept; a
                                    // later equal peak does not replace it.
                                    maxIndex = lagIdx;
                                }
                            }

                            lagIdx++;

                            // negative region reached
                            if (lagIdx < lags - 1 && nsdf[lagIdx] <= 0) {
                                // Reaching zero or below closes a positive region: its best peak
                                // is stored, at most 32 in all, and a region with no local maximum
                                // stores nothing.
                                if (maxIndex > 0 && cSize < 32) {
                                    // Save the best peak found in the previous positive region
                                    peakIndices[cSize++] = maxIndex;
                                    maxIndex = 0;
                                }
                                // Skip the negative region
                                while (lagIdx < lags - 1 && nsdf[lagIdx] <= 0) {
                                    lagIdx++;
                                }
                            }
                        }

                        // final peak
                        if (maxIndex > 0 && cSize < 32) {
                            // A positive region that lasts to the end of the lag range never meets
                            // a non-positive value, so its best peak is stored here.
                            peakIndices[cSize++] = maxIndex;
                        }

                        int candidateCount = 0;
                        // Each stored peak with clarity above 0.75 becomes a candidate, refined by
                        // a parabola through the peak and its two neighbours; candidates keep the
                        // order of increasing lag.
                        for (int c = 0; c < cSize; c++) {
                            int peakIdx = peakIndices[c];
                            float lClarity = nsdf[peakIdx];

                            // ignore low clarity peaks early
                            if (lClarity <= 0.75f)
                                continue;

                            // peakIdx - 1 and peakIdx + 1 are in range because peaks are only
                            // recorded for lags from 1 up to lags - 2.
                            float prev = nsdf[peakIdx - 1];
                            float next = nsdf[peakIdx + 1];

                            // measure curvature (second derivative estimate)
                            // if flat at top, use the current index
                            float denominator = (next + prev - (2.0f * lClarity));

                            if (denominator == 0) {
                                mpm.bestLag = (float) peakIdx;
                                mpm.bestClarity = lClarity;
                            } else {
                                float delta = prev - next;
                                // Vertex of the parabola; e.g. prev 0.8, peak 0.9 and next 0.85 at
                                // lag 50 give denominator -0.15 and delta -0.05, so bestLag = 50 +
                                // (-0.05)/(-0.3) ≈ 50.167 and bestClarity = 0.9 - 0.0025/(-1.2) ≈
                                // 0.902.
                                mpm.bestLag = peakIdx + (delta / (2.0f * denominator));
                                mpm.bestClarity = lClarity - (delta * delta) / (8.0f * denominator);
                            }
                            // bestLag and bestClarity on the detector are overwritten for every
                            // candidate, so after the loop they hold the last candidate, not the
                            // one chosen below.
                            pitchCandidates[candidateCount] = mpm.bestLag;
                            mpmVals[candidateCount] = mpm.bestClarity;

                            if (mpm.bestClarity > bestClarityGlob) {
                                bestClarityGlob = mpm.bestClarity;
                            }

                            // Stops at 32 candidates; bestClarityGlob has already taken this one
                            // into account.
                            if (++candidateCount >= 32) {
                                break;
                            }
                        }

                        mpm.candidateCount = candidateCount;
                        // maxClarity is 0 when no peak passed the clarity test; the same value
                        // drives both the selection and the state below.
                        mpm.maxClarity = (bestClarityGlob == Float.NEGATIVE_INFINITY) ? 0f : bestClarityGlob;

                        if (candidateCount == 0) {
                            pitchHz = 0.0f;
                        } else {
                            // select the first pitch that meets the clarity threshold
                            float threshold = mpm.maxClarity * 0.95f;
                            // Takes the shortest-lag candidate whose clarity reaches 95% of the
                            // best, so a slightly stronger peak at a longer period does not win;
                            // since every candidate clarity exceeds 0.75, at least the strongest
                            // one matches.
                            int selectedIndex = 0;
                            for (int c = 0; c < mpm.candidateCount; c++) {
                                if (mpmVals[c] >= threshold) {
                                    selectedIndex = c;
                                    break;
                                }
                            }

                            float periodSamples = pitchCandidates[selectedIndex];
                            if (periodSamples <= 0.0f) {
                                pitchHz = 0.0f;
                            } else {
                                // Lags count decimated samples, two inputs each, so 24000 here
                                // matches the 48000 the default branch divides; e.g. a period of
                                // 100 lags gives 240 Hz. The negated test also maps NaN to 0.
                                pitchHz = 24000.0F / periodSamples;
                                if (!(pitchHz > 27.5F))
                                    pitchHz = 0;
                            }
                        }

                        // determine state (CLEAR, AMBIGUOUS, NOISE)
                        if (pitchHz == 0.0f || mpm.candidateCount == 0) {
                            // State 3 whenever no usable pitch came out.
                            signalState = 3;
                        } else {
                            // clear if the best pitch is the first above threshold
                            float limit = mpm.maxClarity * 0.95f;
                            int firstPossible = -1;
                            for (int c = 0; c < mpm.candidateCount; c++) {
                                if (mpmVals[c] >= limit) {
                                    firstPossible = c;
                                    break;
                                }
                            }
                            // firstPossible repeats the selection above and so equals
                            // selectedIndex: state 1 when the shortest-lag candidate is the chosen
                            // one, 2 when an earlier candidate fell below the threshold.
                            signalState = (firstPossible == 0) ? 1 : 2;
                        }
                        // Returns the detector's own PitchResult, which the next call on this
                        // detector overwrites.
                        result = mpm.result;
                        result.frequency = pitchHz;
                        result.state = signalState;
                        return result;
                    }
                    Logger.error("Mpm2026 expects a buffer of at least 8192 samples");
                    return result;
                }

            case 1:
                {
                    // Spectral branch: the buffer is filtered down to a quarter rate, windowed and
                    // transformed, summed into 20 band levels, and its strongest peaks are
                    // tracked, checked against the noise and reduced to one base frequency.
                    SplDetector sp = this.detectors.stats;
                    float[] buffer = this.buffer;
                    int maxBin = SplDetector.maxBin;

                    int minBin = SplDetector.minBin;

                    // At first bandEnergies holds the 2048 decimated time samples rather than
                    // energies; they are windowed into complexForm next.
                    float[] magnitudesSq = sp.bandEnergies;
                    SplTrack[] trackedSources = sp.tracks;
                    float[] powerSpectrum = sp.power;

                    // A null or short buffer only logs, and result stays null.
                    if (buffer == null || buffer.length < 8192) {
                        Logger.error("Spl2026 expects a buffer of at least 8192 samples");
                    } else {
                        // Output f sums buffer[4f + k]·kernel[k] over the kernel, since center -
                        // half cancels, so each output advances four inputs and 2048 outputs span
                        // 8192; taps past the end count as zero.
                        float[] kernel = SplDetector.analysisWindow;
                        int kSize = kernel.length;
                        int half = kSize / 2;
                        int maxLimit = buffer.length;

                        for (int f = 0; f < 2048; f++) {
                            int center = (f << 2) + half;
                            float val = 0.0f;

                            for (int k = 0; k < kSize; k++) {
                                int idx = center + k - half;

                                if (idx >= 0 && idx < maxLimit) {
                                    val += buffer[idx] * kernel[k];
                                }
                            }

                            magnitudesSq[f] = val;
                        }

                        // Frequency Analysis
                        // apply spectral window
                        float[] complexForm = sp.complex;
                        // window is cast from Object, so it must hold a float array with at least
                        // 2048 weights, one per decimated sample.
                        float[] currentWinSource = (float[]) sp.windowSource.window;

                        // Interleaves real and imaginary parts: 2048 real samples fill the first
                        // 4096 floats with zero imaginary parts, and the padding below zeroes
                        // floats 4096 to 8191; the power loop then reads 4096 complex bins.
                        for (int i = 0; i < 2048; i++) {
                            complexForm[i << 1] = magnitudesSq[i] * currentWinSource[i];
                            complexForm[(i << 1) + 1] = 0;
                        }

                        int ptr = 4096;
                        while (ptr < 8192) {
                            complexForm[ptr] = 0;
                            ptr++;
                        }

                        // Power
                        sp.fft.transform(complexForm, false);
                        // Power per bin as re² + im²; since the input is real, bins above 2048
                        // mirror the lower half.
                        for (int x = 0; x < 4096; x++) {
                            int r = x << 1;
                            float re = complexForm[r];
                            float im = complexForm[r + 1];
                            powerSpectrum[x] = re * re + im * im;
                        }

                        // Reference and floor amplitudes for the level scale; with activeSource 9
                        // both are 20 times smaller. In either case the floor is 10 times the
                        // reference, so no band reports less than 20·log10(10) = 20.
                        double rAnchor = AudioCaptureThread.activeSource == 9 ? 0.0001 : 0.002;
                        double rmsAnchor = AudioCaptureThread.activeSource == 9 ? 0.001 : 0.02;

                        double energyAcc = 0;
                        int binCount = 0;
                        int octIdx = 0;
                        // octIdx walks the 20 bands, and sp.edges gives the last bin of each, so
                        // bins accumulate until that edge bin is reached.
                        int middleIdx = 20;

                        // level per band, a band ends at its edge bin
                        for (int globalIdx = minBin; globalIdx <= maxBin && octIdx < middleIdx; globalIdx++) {
                            energyAcc += powerSpectrum[globalIdx];
                            binCount++;

                            // Closes every band whose edge is this bin; bands sharing an edge get
                            // no bins and report the floor. E.g. mean power 0.01 gives rms 0.1,
                            // and with reference 0.002 the level is round(20·log10(50)) = 34.
                            while (octIdx < middleIdx && globalIdx == sp.edges[octIdx]) {
                                // rms = sqrt( mean power )
                                double rmsValue = Math.max(rmsAnchor, Math.sqrt(energyAcc / Math.max(1, binCount)));

                                // LogDB = 20 * log10( x / baseline )
                                sp.cents[octIdx] = (int) Math.round(Math.log10(rmsValue / rAnchor) * 20.0);

                                octIdx++;
                                energyAcc = 0;
                                binCount = 0;
                            }
                        }

                        // finalize remaining edges
                        while (octIdx < middleIdx) {
                            // Bands whose edge lies past maxBin are closed here: the first takes
                            // the bins left after the last reached edge, and the rest, with reset
                            // accumulators, get the floor level.
                            double rmsValue = Math.max(rmsAnchor, Math.sqrt(energyAcc / Math.max(1, binCount)));

                            sp.cents[octIdx] = (int) Math.round(Math.log10(rmsValue / rAnchor) * 20.0);

                            octIdx++;
                            energyAcc = 0;
                            binCount = 0;
                        }

                        // --- TRACKING ---
                        // track up to five spectral peaks

                        sp.prepareBands();

                        // smoothed is filled in the scan below with three-bin sums of power.
                        float[] smoothed = sp.smoothed;

                        // reset track state
                        int uRes = 0;

                        // Every track is reset before the scan; the code below treats bin 0 as an
                        // unused track.
                        while (uRes < 5) {
                            trackedSources[uRes].reset();
                            uRes++;
                        }
                        // With the last peak at bin 0, a first peak counts as too close only when
                        // its bin is below minSpacing.
                        sp.lastPeakBin = 0;

                        // noise floor handling
                        for (int b = 0; b < minBin; b++) {
                            powerSpectrum[b] = 0.0f;
                        }

                        // lowest smoothed level among the tracked peaks
                        float mx = 0.0f;
                        // mx is the weakest smoothed level among the five tracks and starts at 0,
                        // so a bin enters only if its sum exceeds it; peakMax collects the largest
                        // sum in the band for the strength ratio later.
                        float peakMax = 0.0f;
                        double linearNoiseSum = 0;
                        int minSpacing = SplDetector.minSpacing;

                        for (int b = minBin; b <= maxBin; b++) {
                            // The sum over b - 1, b and b + 1 needs bin maxBin + 1 to exist in
                            // powerSpectrum.
                            float gradient = powerSpectrum[b - 1] + powerSpectrum[b] + powerSpectrum[b + 1];
                            smoothed[b] = gradient;

                            if (gradient > mx) {
                                float denoiseMin = Float.POSITIVE_INFINITY;
                                boolean genericBool = true;

                                // A bin closer than minSpacing to the last accepted peak moves
                                // that track instead of taking a new slot, so one broad peak holds
                                // one track; were minSpacing 4, a higher sum at bin 102 after a
                                // peak at 100 would shift that track to 102.
                                if ((b - sp.lastPeakBin) < minSpacing) {
                                    // too close to the last peak: replace it if this one is higher
                                    for (int j = 0; j < 5; j++) {
                                        SplTrack t = trackedSources[j];
                                        // genericBool lets only the first matching track change;
                                        // the loop still visits all five to recompute the weakest
                                        // level.
                                        if (genericBool && t.bin == sp.lastPeakBin) {
                                            if (smoothed[t.bin] < gradient) {
                                                t.bin = b;
                                                sp.lastPeakBin = b;
                                            }
                                            genericBool = false;
                                        }

                                        float level = smoothed[t.bin];
                                        if (level < denoiseMin) {
                                            denoiseMin = level;
                                        }
                                    }
                                } else {
                                    // replace the weakest tracked peak
                                    for (int j = 0; j < 5; j++) {
                                        SplTrack t = trackedSources[j];
                                        // Otherwise the first track whose level equals mx, the
                                        // current weakest, is replaced by this bin.
                                        if (genericBool && smoothed[t.bin] == mx) {
                                            t.bin = b;
                                            sp.lastPeakBin = b;
                                            genericBool = false;
                                        }
                                        float level = smoothed[t.bin];
                                        if (level < denoiseMin) {
                                            denoiseMin = level;
                                        }
                                    }
                                }
                                // mx becomes the new weakest level among the five tracks, the bar
                                // the next candidate bin has to clear.
                                mx = denoiseMin;
                            }

                            if (smoothed[b] > peakMax) {
                                peakMax = smoothed[b];
                            }

                            // track raw power: even smallest power contributes to noise directly
                            linearNoiseSum += powerSpectrum[b];
                        }

                        // --- TRACKING VERIFICATION ---
                        float pitchCandidate = 0;

                        // Verification runs only when the first track holds a peak; otherwise the
                        // pitch stays 0 and the state 3.
                        if (trackedSources[0].bin != 0) {
                            int traceCount = 0;
                            for (int t = 0; t < 5; t++) {
                                SplTrack track = trackedSources[t];
                                if (track.bin == 0) {
                                    continue;
                                }

                                // Strength is the amplitude ratio to the band's largest sum, in
                                // [0, 1]; below 0.05, about -26 dB, the track is dropped.
                                track.strength = Math.sqrt(smoothed[track.bin]) / Math.sqrt(peakMax);

                                if (track.strength < 0.05f) {
                                    track.reset();
                                    continue;
                                }

                                // linear subtraction
                                linearNoiseSum -= track.bin < minBin || track.bin > maxBin ? 0.0f : smoothed[track.bin];
                                traceCount++;
                            }

                            if (traceCount != 0) {
                                // Power noise analysis
                                int residualSpaces = (maxBin + 1) - minBin - traceCount * 3;
                                int safeResidual = Math.max(1, residualSpaces);

                                // Mean noise power per remaining bin, clamped at 0 since
                                // subtracting the smoothed sums can overshoot; the 1e-30 floor
                                // below keeps the square root and the later log finite.
                                double ts = ((linearNoiseSum < 0) ? 0 : linearNoiseSum) / safeResidual;

                                // constant noise
                                double rmsResidual = Math.sqrt(Math.max(1e-30, ts));

                                for (int i = 0; i < 5; i++) {
                                    SplTrack t = trackedSources[i];
                                    if (t.bin == 0) {
                                        continue;
                                    }

                                    // Amplitude taken at the bin nearestPeak returns for this
                                    // track, floored at 1e-30 so the log stays finite.
                                    double amp = Math.sqrt(Math.max(1e-30, powerSpectrum[SplDetector.nearestPeak(powerSpectrum, t.bin)]));
                                    int bin = t.bin;
                                    double noise;

                                    // Local noise: the block either ends early with the peak's own
                                    // amplitude when a higher peak rises beside it, or combines
                                    // the valley minima on both sides.
                                    measure:
                                    {
                                        // walk left while the smoothed spectrum does not rise, keeping the lowest power
                                        float leftMin = powerSpectrum[bin];
                                        // hasLeft is true when a valley was found, or when the
                                        // walk reached minBin at least five bins from the peak.
                                        boolean hasLeft;
                                        int k = bin;
                                        while (true) {
                                            int before = k - 1;
                                            // Reaching minBin ends the walk; fewer than five bins
                                            // of descent count as no left side.
                                            if (before <= minBin) {
                                                hasLeft = bin - before >= 5;
                                                break;
                                            }
                                            if (!(smoothed[before] > smoothed[k])) {
                                                float p = powerSpectrum[before];
                                                k = before;
                                                if (p < leftMin) {
                                                    leftMin = p;
                                                }
                                                continue;
                                            }
                                            // The rising side beats the peak itself, so the noise
                                            // becomes the peak's own amplitude, which makes the
                                            // distance 0 dB when nearestPeak returned the same
                                            // bin.
                                            if (smoothed[before] > smoothed[bin]) {
                                                // a higher peak nearby: take the peak power itself
                                                noise = Math.sqrt(Math.max(1e-30, powerSpectrum[bin]));
                                                break measure;
                                            }
                                            // A rise lower than the peak marks the valley floor on
                                            // this side.
                                            hasLeft = true;
                                            break;
                                        }

                                        double noiseLeft = hasLeft ? Math.sqrt(Math.max(1e-30, leftMin)) : 0.0d;

                                        // same walk to the right
                                        float rightMin = powerSpectrum[bin];
                                        boolean hasRight;
                                        k = bin;
                                        while (true) {
                                            int after = k + 1;
                                            // Mirrors the left walk but stops at maxBin, so the
                                            // right valley never looks past the band.
                                            if (after >= maxBin) {
                                                hasRight = after - bin >= 5;
                                                break;
                                            }
                                            if (!(smoothed[after] > smoothed[k])) {
                                                float p = powerSpectrum[after];
                                                if (p < rightMin) {
                                                    rightMin = p;
                                                }
                                                k = after;
                                                continue;
                                            }
                                            if (smoothed[after] > smoothed[bin]) {
                                                noise = Math.sqrt(Math.max(1e-30, powerSpectrum[bin]));
                                                break measure;
                                            }
                                            hasRight = true;
                                            break;
                                        }

                                        // With one side only, its minimum amplitude stands alone;
                                        // with neither, noiseSum is 0 and the floor below sets the
                                        // noise to 1e-30.
                                        double noiseSum = noiseLeft + (hasRight ? Math.sqrt(Math.max(1e-30, rightMin)) : 0.0d);

                                        // if both noises are available, use their average as baseline
                                        if (hasLeft && hasRight) {
                                            // e.g. valley powers 1e-6 and 4e-6 give amplitudes
                                            // 0.001 and 0.002, averaged to 0.0015.
                                            noiseSum *= 0.5;
                                        }

                                        noise = Math.max(1e-30, noiseSum);
                                    }

                                    // Peak-to-local-noise distance in dB; amplitude 0.1 over noise
                                    // 0.0015 gives 20·log10(66.7) ≈ 36.5.
                                    t.distance = 20.0d * Math.log10(amp / Math.max(1e-30, noise));

                                    // constant noise here (stationary)
                                    double sdb = 20.0d * Math.log10(amp / rmsResidual);

                                    // Confidence 1 needs over 25 dB above the local noise and over
                                    // 20 dB above the residual; over 20 dB locally alone gives 2,
                                    // and anything less resets the track.
                                    if (t.distance > 25.0d && sdb > 20.0d) {
                                        t.confidence = 1;
                                    } else if (t.distance > 20.0d) {
                                        t.confidence = 2;
                                    } else {
                                        t.reset();
                                    }
                                }

                                // --- TIDYING ALGORITHM ---
                                // sort tracks by strength, descending
                                double currStrength;
                                SplTrack next;
                                int currIdx;

                                // Insertion sort by strength, strongest first; the strict
                                // comparison keeps equal strengths in their previous order.
                                for (int i = 1; i < 5; i++) {
                                    next = trackedSources[i];
                                    currStrength = next.strength;
                                    currIdx = i - 1;
                                    while (currIdx >= 0 && trackedSources[currIdx].strength < currStrength) {
                                        trackedSources[currIdx + 1] = trackedSources[currIdx];
                                        currIdx = currIdx - 1;
                                    }
                                    trackedSources[currIdx + 1] = next;
                                }

                                // move each track onto its nearest peak
                                for (int uResult = 0; uResult < 5; uResult++) {
                                    SplTrack prevs = trackedSources[uResult];
                                    if (prevs.bin != 0) {
                                        prevs.bin = SplDetector.nearestPeak(powerSpectrum, prevs.bin);
                                    }
                                }

                                // Cleared on every spectral call and set below when some track
                                // fits no sub-multiple of the base.
                                sp.ambiguous = false;
                                if (trackedSources[0].bin != 0) {
                                    // tidy up octave harmonics
                                    float mainResult = trackedSources[0].frequency(powerSpectrum);
                                    // voicingRecall starts at the strongest track's frequency and
                                    // only ever decreases, converging on a common base.
                                    float voicingRecall = mainResult;

                                    // base frequency candidates: f / 1, f / 2, ..., f / 9
                                    for (int i = 1; i < 5; i++) {
                                        // The scan stops at the first unused track.
                                        SplTrack t = trackedSources[i];
                                        if (t.bin == 0) {
                                            break;
                                        }
                                        float cFreq = t.frequency(powerSpectrum);
                                        boolean band = false;

                                        // Tries cFreq / du for du = 1 to 9, stopping once the
                                        // quotient drops below 27.5 Hz; the first quotient close
                                        // to a whole multiple or fraction of the current base is
                                        // taken.
                                        for (int du = 1; du < 10; du++) {
                                            float sub = cFreq / du;
                                            if (sub < 27.5F) {
                                                break;
                                            }

                                            float deviation;
                                            if (Math.abs(sub - voicingRecall) < 0.01) {
                                                deviation = 0.0F;
                                            } else {
                                                float lcmCandidate = voicingRecall < sub ?
                                                        Math.round(sub / voicingRecall) * voicingRecall :
                                                        voicingRecall / Math.round(voicingRecall / sub);
                                                // lcmCandidate is the multiple or fraction of
                                                // voicingRecall nearest to sub, and deviation is
                                                // logScale·|log(sub / lcmCandidate)|; e.g. base 220
                                                // and track 330: du 1 compares with 440, du 2 with
                                                // 220, and du 3 gives 110 = 220 / 2 exactly, so
                                                // deviation 0.
                                                double logScale = SplDetector.logScale;
                                                deviation = (float) Math.abs(Math.log(sub / voicingRecall) * logScale
                                                        - Math.log(lcmCandidate / voicingRecall) * logScale);
                                            }

                                            if (deviation < 33.0F) {
                                                // An accepted quotient lowers the base when smaller;
                                                // in the example above the base becomes 110.
                                                voicingRecall = Math.min(voicingRecall, sub);
                                                band = true;
                                                break;
                                            }
                                        }

                                        // A track whose quotients all miss flags the result
                                        // ambiguous, and the loop goes on with the next track.
                                        if (!band) {
                                            sp.ambiguous = true;
                                        }
                                    }

                                    float maxResult = Math.max(mainResult, voicingRecall);
                                    // mainResult is the larger value here, so the pitch is
                                    // mainResult divided by its nearest whole ratio to the base;
                                    // with 220 and 110 that is 220 / round(2) = 110.
                                    pitchCandidate = maxResult / Math.max(1, Math.round(maxResult / Math.min(mainResult, voicingRecall)));
                                }
                            }
                        }
                        // This branch allocates a new PitchResult on each call, while the other
                        // two reuse their detector's.
                        result = new PitchResult();
                        result.frequency = pitchCandidate;
                        // State 3 without a pitch or a first track; confidence 1 gives 1, or 2
                        // when ambiguous; confidence 2 gives 2; anything else gives 3.
                        result.state = pitchCandidate != 0 && trackedSources[0].bin != 0 ? trackedSources[0].confidence == 1 ?
                                sp.ambiguous ? 2 : 1 :
                                (trackedSources[0].confidence == 2 ? 2 : 3) : 3;
                    }

                    // null when the buffer was rejected.
                    return result;
                }

            default:
                {
                    // Difference-function branch: the correlation for every lag comes from one
                    // complex FFT of the signal packed with its own time-reversed window.
                    YinDetector yin = this.detectors.tuningListener;
                    float[] audio = this.buffer;
                    // With W = probs.length, the reads below stay inside the buffer only if maxLag
                    // + 2 ≤ W and W + maxLag + 1 ≤ 8192, the second bound also keeping the
                    // correlation from wrapping.
                    final int maxLag = yin.maxLag;
                    float[] probs = yin.cmnd;
                    if (audio == null) {
                        Logger.error("audioBuffer must not be null");
                        return result;
                    }
                    if (audio.length < 8192) {
                        Logger.error("Buffer must contain at least 8192 samples");
                        return result;
                    }
                    final FftEngine fft = yin.fft;
                    float[] complex = yin.complex;

                    // --- STEP 1: Raw Difference Function d(tau) ---

                    float[] squares = yin.squares;

                    // sliding energy of the window starting at each lag
                    squares[0] = 0.0f;

                    // squares[0] is the energy of the first W samples.
                    for (int i = 0; i < probs.length; i++) {
                        squares[0] += audio[i] * audio[i];
                    }
                    // Slides the window one sample per lag, so squares[tau] is the energy of
                    // audio[tau .. tau + W - 1]; e.g. samples 1, 2, 3 with W = 2 give 5, then 5 -
                    // 1 + 9 = 13.
                    for (int tau = 1; tau < maxLag + 2; tau++) {
                        squares[tau] = squares[tau - 1] - audio[tau - 1] * audio[tau - 1]
                                + audio[probs.length + tau - 1] * audio[probs.length + tau - 1];
                    }
                    // 1. Pack signal: real part x[n], imaginary part the time-reversed window x[len - 1 - n]
                    int len = probs.length;
                    // Packing both real sequences into one complex array lets a single forward
                    // transform yield both spectra, which step 3 separates.
                    for (int i = 0; i < len; i++) {
                        complex[i << 1] = audio[i]; // Real
                        complex[(i << 1) + 1] = audio[len - 1 - i]; // Imag (time-reversed)
                    }
                    // The signal keeps all 8192 samples while the reversed window is zero past W,
                    // so the product below correlates the window against every lag.
                    while (len < 8192) {
                        complex[len << 1] = audio[len]; // Real
                        complex[(len << 1) + 1] = 0; // Imag
                        len++;
                    }

                    // 2. Forward transform
                    fft.transform(complex, false);

                    // 3. Combine bins n and N - n
                    final int valid = 8192;

                    // DC component (n = 0)
                    complex[0] = complex[0] * complex[1];
                    // At DC both spectra are real, the real part belonging to the signal and the
                    // imaginary part to the reversed window, so their product is real and its
                    // imaginary part 0.
                    complex[1] = 0.0f;

                    // Nyquist component (n = N/2)
                    complex[valid] = complex[valid] * complex[valid + 1];
                    // Bin N/2 for N = 8192 sits at float index 8192 and, like DC, is its own
                    // mirror, so it is handled the same way.
                    complex[valid + 1] = 0.0f;

                    // With Z[n] = a + ib and Z[N - n] = c + id, the spectra are X = (Z[n] + conj
                    // Z[N - n]) / 2 and Y = (Z[n] - conj Z[N - n]) / 2i; re and im are X·Y
                    // expanded, (ab + cd) / 2 and (b² + c² - a² - d²) / 4.
                    for (int i = 1; i < valid/2; i++) {
                        // Element at n
                        float reN = complex[i << 1];
                        float imN = complex[(i << 1) + 1];
                        // Element at N - n
                        float reX = complex[((valid - i) << 1)];
                        float imX = complex[((valid - i) << 1) + 1];

                        float re = (reX * imX + reN * imN) * 0.5f;
                        float im = (reX * reX + (imN * imN - imX * imX) - reN * reN) * 0.25f;

                        // Positive n
                        complex[i << 1] = re;
                        complex[(i << 1) + 1] = im;

                        // Negative N - n (stored via symmetry)
                        complex[(valid - i) << 1] = re;
                        // The product of two real signals' spectra is conjugate-symmetric, so bin
                        // N - n gets the conjugate of bin n.
                        complex[((valid - i) << 1) + 1] = -im;
                    }

                    // 4. Inverse transform in time domain
                    fft.transform(complex, true);

                    // d(tau) = energy at 0 + energy at tau - 2 * correlation
                    for (int tau = 0; tau < maxLag + 2; tau++) {
                        // After the inverse, real part W - 1 + tau holds Σ x[i]·x[i + tau] over
                        // the window, so this is Σ (x[i] - x[i + tau])² expanded.
                        probs[tau] = squares[0] + squares[tau] - 2.0f * complex[(probs.length-1 + tau) << 1];
                    }

                    // --- STEP 2: Cumulative Mean Normalized Difference Function ---
                    float sum = 0.0f;
                    probs[0] = 1.0f; // CMND is always 1 at lag 0
                    for (int tau = 1; tau < maxLag + 2; tau++) {
                        float value = probs[tau];
                        sum += value;
                        // Each value is divided by the mean of d(1..tau); e.g. d(1) = 2 and d(2) =
                        // 1 give 1 and 2 / 3 · 1 ≈ 0.667.
                        probs[tau] = tau / sum * value;
                    }

                    // --- STEP 3: Absolute Threshold & Minima Search ---
                    int minTauThreshold = Math.max(2, yin.minLag);
                    int triggerLag = minTauThreshold;
                    boolean found = false;

                    // Takes the first lag below 0.15 and slides to the bottom of that dip, so the
                    // shortest qualifying period wins over a deeper minimum further out.
                    while (triggerLag <= maxLag) {
                        if (probs[triggerLag] < 0.15) {
                            // Slide to local minima
                            while (triggerLag < maxLag && probs[triggerLag + 1] < probs[triggerLag]) {
                                triggerLag++;
                            }
                            yin.voiced = true;
                            found = true;
                            break;
                        }
                        triggerLag++;
                    }

                    // If no threshold crossing, find the global minimum
                    if (!found || probs[triggerLag] >= 0.15) {
                        yin.voiced = false;
                        int minIdx = minTauThreshold;
                        float minVal = probs[minTauThreshold];
                        for (int i = minTauThreshold + 1; i <= maxLag; i++) {
                            if (probs[i] < minVal) {
                                minVal = probs[i];
                                minIdx = i;
                            }
                        }
                        triggerLag = minIdx;
                    }
                    int bestTauInt = triggerLag;

                    // --- STEP 4: Parabolic Interpolation for Precision ---
                    float betterTau;
                    // Ensure we don't read outside the tail
                    int x0 = Math.max(0, bestTauInt - 1);
                    int x1 = Math.min(probs.length - 1, bestTauInt + 1);

                    if (x0 == bestTauInt) {
                        if (probs[bestTauInt] <= probs[x1])
                            betterTau = bestTauInt;
                        else
                            betterTau = x1;
                    } else if (x1 == bestTauInt) {
                        if (probs[bestTauInt] <= probs[x0])
                            betterTau = bestTauInt;
                        else
                            betterTau = x0;
                    } else {
                        float s0 = probs[x0];
                        float s1 = probs[bestTauInt];
                        float s2 = probs[x1];
                        // Parabola Fit: x + (s2 - s0) / (2 * (2*s1 - s2 - s0))
                        float denominator = (2.0f * s1 - s2 - s0) * 2.0f;
                        if (Math.abs(denominator) < 1e-10f) { // avoid dividing by 0
                            betterTau = bestTauInt;
                        } else {
                            // e.g. s0 0.2, s1 0.1 and s2 0.15 at lag 100 give denominator -0.3 and
                            // betterTau = 100 + (-0.05)/(-0.3) ≈ 100.167, shifted toward the lower
                            // right neighbour.
                            betterTau = (s2 - s0) / denominator + bestTauInt;
                        }
                    }

                    // --- STEP 5: Result Translation ---
                    float rawPitch = 48000.0F / betterTau;
                    // Read at the integer lag, not at the interpolated one.
                    final float aperiodicity = probs[bestTauInt];
                    // Below 0.1 and voiced gives 1, below 0.15 gives 2, anything else 3.
                    final int confidence = aperiodicity < 0.15
                            ? aperiodicity < 0.1f && yin.voiced ? 1 : 2
                            : 3;

                    // The detector's shared result, overwritten by its next call; a pitch at or
                    // below 27.5 Hz, or NaN, reports 0.
                    result = yin.result;
                    result.frequency = (rawPitch > 27.5F) ? rawPitch : 0;
                    result.state = confidence;
                    return result;
                }
        }
    }
}
