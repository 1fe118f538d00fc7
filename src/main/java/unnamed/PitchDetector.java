/*
 * Turns frequency estimates into tuner readings. combineEstimates merges three PitchResult
 * estimates by how closely their cents values agree. clampToRange rejects readings outside the
 * configurable band, and detectPitch reports a pitch only after two consecutive readings agree,
 * keeping its candidate in instance fields between calls. The constructor builds the three
 * detectors, three PitchTask stages bound to this object and a small thread pool, and
 * resultOrEmpty collects a Future's result. refreshHistogram turns the SplDetector band levels
 * into 0..1 values in ThemeState.levels, then posts message 15 to TunerApp.handler.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.lordatec.gstrings.TunerApp;

public final class PitchDetector {
    /**
     * The five weights add up to exactly 1.0, and there are as many of them as recentPitches has
     * entries.
     */
    public static final float[] SMOOTHING_WEIGHTS = new float[]{0.1f, 0.1f, 0.2f, 0.25f, 0.35f};
    public final YinDetector tuningListener;
    public final SplDetector stats;
    public final MpmDetector sessionState;
    public final PitchTask filterStage2;
    public final PitchTask filterStage1;
    public final PitchTask filterStage0;
    public final float[] history;
    public int historySize;
    public float bestDistance;
    public boolean isActive;
    public float minValidFrequency;
    public float maxValidFrequency;
    public int lowCount;
    public int highCount;
    public float lastDiff;
    public final PitchResult pendingResult;
    public float lastPitch;
    public int pendingCount;
    public float lastCandidate;
    public int stableCount;
    public int sampleIndex;
    public final PitchResult stableResult;
    public final float[] recentPitches;
    public int consecutiveCount;
    public int lastStatus;
    public float accumulator;
    public float smoothedValue;
    public int resultCount;
    public int lastStringIndex;
    public final ExecutorService executor;

    public PitchDetector() {
        tuningListener = new YinDetector();
        stats = new SplDetector();
        sessionState = new MpmDetector();
        bestDistance = Float.MAX_VALUE;
        // history is sized from historySize only here; changing historySize later does not resize
        // the array.
        historySize = 16;
        history = new float[this.historySize];
        isActive = true;
        lowCount = 0;
        highCount = 0;
        lastDiff = Float.MAX_VALUE;
        pendingResult = new PitchResult();
        lastPitch = 0.0f;
        pendingCount = 0;
        lastCandidate = 0.0f;
        stableCount = 0;
        sampleIndex = 0;
        stableResult = new PitchResult();
        recentPitches = new float[5];
        consecutiveCount = 0;
        lastStatus = 0;
        lastStringIndex = -1;
        // The band starts at the same 27.5 limit isInRange uses and at TuningLimits.maxFrequency,
        // so clampToRange rejects nothing until these are narrowed.
        minValidFrequency = 27.5f;
        maxValidFrequency = TuningLimits.maxFrequency;

        filterStage2 = new PitchTask(this, 2);
        filterStage1 = new PitchTask(this, 1);
        filterStage0 = new PitchTask(this, 0);
        // The thread count is the processor count clamped to 1..3: 8 processors give 3 threads, 2
        // give 2 and 1 gives 1.
        executor = Executors.newFixedThreadPool(Math.min(3, Math.max(1, Runtime.getRuntime().availableProcessors())), new WorkerThreadFactory());
    }

    /**
     * Both bounds are exclusive, so exactly 27.5 or exactly TuningLimits.maxFrequency count as out
     * of range.
     */
    public static boolean isInRange(final float frequency) {
        return frequency > 27.5f && frequency < TuningLimits.maxFrequency;
    }

    /**
     * Blocks until the future finishes. On interruption it restores the thread's interrupt flag,
     * and on interruption or a failed task it returns a fresh PitchResult instead of throwing.
     */
    public static PitchResult resultOrEmpty(final Future future) {
        try {
            return (PitchResult)future.get();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex2) {}
        return new PitchResult();
    }

    /**
     * NaN on either side never agrees, so an out-of-range estimate matches nothing. The gap must
     * be strictly under 33 cents: 10 and 42 agree, but 10 and 43 do not.
     */
    public static boolean areClose(final float cents, final float otherCents) {
        return !Float.isNaN(cents) && !Float.isNaN(otherCents) && Math.abs(cents - otherCents) < 33.0f;
    }

    // Merges three estimates according to how many pairs of them agree.
    public static PitchResult combineEstimates(final PitchResult first, final PitchResult second, final PitchResult third) {
        Objects.requireNonNull(second);
        Objects.requireNonNull(third);
        // Out-of-range frequencies get NaN cents, so every pair that includes them counts as
        // disagreeing.
        final boolean firstInRange = isInRange(first.frequency);
        final boolean secondInRange = isInRange(second.frequency);
        final boolean thirdInRange = isInRange(third.frequency);
        float firstCents;
        if (firstInRange) {
            final float frequency = first.frequency;
            // getClass only forces a NullPointerException when TunerApp.pitchScale is null;
            // toCents itself is called statically.
            TunerApp.pitchScale.getClass();
            firstCents = PitchScale.toCents(frequency);
        } else {
            firstCents = Float.NaN;
        }
        float secondCents;
        if (secondInRange) {
            final float frequency = second.frequency;
            TunerApp.pitchScale.getClass();
            secondCents = PitchScale.toCents(frequency);
        } else {
            secondCents = Float.NaN;
        }
        float thirdCents;
        if (thirdInRange) {
            final float frequency = third.frequency;
            TunerApp.pitchScale.getClass();
            thirdCents = PitchScale.toCents(frequency);
        } else {
            thirdCents = Float.NaN;
        }
        final boolean firstSecondClose = areClose(firstCents, secondCents);
        final boolean firstThirdClose = areClose(firstCents, thirdCents);
        final boolean secondThirdClose = areClose(secondCents, thirdCents);
        // Agreement is not transitive, so any count from 0 to 3 can occur: cents 0, 20 and 40 give
        // two agreeing pairs, because 0 and 40 are 40 apart.
        final int agreeingPairs = (firstSecondClose ? 1 : 0) + (firstThirdClose ? 1 : 0) + (secondThirdClose ? 1 : 0);
        final int firstStatus = first.status;
        int thirdStable = 0;
        int firstStable = 0;
        int secondStable = 0;
        if (firstStatus == 1) {
            firstStable = 1;
        }
        if (second.status == 1) {
            secondStable = 1;
        }
        if (third.status == 1) {
            thirdStable = 1;
        }
        // Counts the inputs whose status is 1; only the three-way case uses it.
        final int stableVotes = firstStable + secondStable + thirdStable;
        final PitchResult combined = new PitchResult();
        averaged:
        {
            switch (agreeingPairs) {
                // agreeingPairs is a sum of three 0-or-1 terms, so this branch is not reached; if
                // it were, the method would return null below.
                default: {
                    Log2.warn(Messages.concat("FixMe. agreeingPairs=", agreeingPairs));
                    break;
                }
                // All three agree, so the result is the plain mean (110, 111 and 112 give 111),
                // with status 1 only when at least two inputs had status 1, else 2.
                case 3: {
                    combined.frequency = (first.frequency + second.frequency + third.frequency) / 3.0f;
                    int stable = 0;
                    if (stableVotes >= 2) {
                        stable = 1;
                    }
                    combined.status = (stable == 1) ? 1 : 2;
                    return combined;
                }
                case 2: {
                    // Median of three: for 100, 104 and 102, min(100,104)=100 and
                    // min(max(100,104),102)=102, and the max of those is 102.
                    combined.frequency = Math.max(Math.min(first.frequency, second.frequency), Math.min(Math.max(first.frequency, second.frequency), third.frequency));
                    break averaged;
                }
                // No pair agrees, so the result is frequency 0 with status 3, the same shape
                // clampToRange uses for a rejected reading.
                case 0: {
                    combined.frequency = 0.0f;
                    combined.status = 3;
                    return combined;
                }
                // Exactly one pair agrees: the mean of that pair is used and the third estimate is
                // dropped, so 100 and 101 with an outlier give 100.5.
                case 1: {
                    if (firstSecondClose) {
                        combined.frequency = (first.frequency + second.frequency) * 0.5f;
                        break averaged;
                    }
                    if (firstThirdClose) {
                        combined.frequency = (first.frequency + third.frequency) * 0.5f;
                        break averaged;
                    }
                    combined.frequency = (second.frequency + third.frequency) * 0.5f;
                    break averaged;
                }
            }
            return null;
        }
        // Partial agreement (one or two pairs) yields status 2, whatever the inputs' own statuses.
        combined.status = 2;
        return combined;
    }

    /**
     * Rejects only frequencies that lie inside the absolute range but outside [minValidFrequency,
     * maxValidFrequency]: they become 0 with status 3, and true is returned. With
     * minValidFrequency at 80, 60 is rejected, while 20 fails isInRange and is returned untouched
     * with false.
     */
    public final boolean clampToRange(final PitchResult pitchResult) {
        if (isInRange(pitchResult.frequency)) {
            final float frequency = pitchResult.frequency;
            if (frequency < this.minValidFrequency || frequency > this.maxValidFrequency) {
                pitchResult.status = 3;
                pitchResult.frequency = 0.0f;
                return true;
            }
        }
        return false;
    }

    // Returns a result once two consecutive pitches agree; otherwise keeps the pitch as the next candidate.
    public final PitchResult detectPitch(final float frequency) {
        TunerApp.pitchScale.getClass();
        final float cents = PitchScale.toCents(frequency);
        final float lastCandidate = this.lastCandidate;
        TunerApp.pitchScale.getClass();
        // The first call cannot match because pendingCount starts at 0, so the initial
        // lastCandidate of 0 never decides anything.
        final boolean agrees = Math.abs(cents - PitchScale.toCents(lastCandidate)) < 33.0f;
        if (this.pendingCount > 0 && agrees) {
            this.lastPitch = frequency;
            this.stableCount = 0;
            // Clearing pendingCount makes the next reading start a new pair: three readings that
            // each agree with the one before return null, a result for the second, then null.
            this.pendingCount = 0;
            (this.stableResult).frequency = frequency;
            (this.stableResult).status = 1;
            // Returns the shared stableResult object, which the next successful call overwrites;
            // callers that keep it must copy it.
            return this.stableResult;
        }
        // A mismatch or a first reading becomes the new candidate and yields null.
        this.pendingCount = 1;
        this.lastCandidate = frequency;
        return null;
    }

    // Normalizes the band levels into the shared array, then posts message 15.
    public final void refreshHistogram() {
        // Only the first 20 bands are read, so bandLevels must hold at least 20 entries.
        final int[] levels = this.stats.bandLevels;
        synchronized (ThemeState.lock) {
            int min = Integer.MAX_VALUE;
            for (int i = 0; i < 20; ++i) {
                final int level = levels[i];
                if (min > level) {
                    min = level;
                }
            }
            // The floor is the lowest level capped at 60, so the divisor 70 - floor is at least 10
            // and never zero, and every scaled value lies in 0..1.
            final int floor = Math.min(60, min);
            for (int band = 0; band < 20; ++band) {
                final float[] histogram = ThemeState.levels;
                // Levels above 70 are capped at 70 before the floor is subtracted: floor 40 and
                // level 55 give 15.
                final float scaled = Math.min(70, levels[band]) - floor;
                histogram[band] = scaled;
                // Divides by the span and squares the result: 15/30 = 0.5 becomes 0.25, while a
                // capped level of 70 gives 1.0.
                histogram[band] = (histogram[band] = scaled / (70 - floor)) * histogram[band];
            }
        }
        // Dropping any queued message 15 first leaves only this newest one pending on the handler.
        TunerApp.handler.removeMessages(15);
        TunerApp.handler.sendMessage(TunerApp.handler.obtainMessage(15));
    }
}
