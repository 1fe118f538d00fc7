package org.lordatec.gstrings.engine;

import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.lordatec.gstrings.Globals;
import org.lordatec.gstrings.R;
import org.lordatec.gstrings.engine.fft.IntegerFFT;
import org.lordatec.gstrings.engine.fft.SignalWindow;

/**
 * Analysis thread: claims the buffer after the last consumed one, runs the FFT and pitch tracking
 * on it, then frees it for the producer.
 */
public class AudioDataConsumer extends Thread
{
  public static final String TAG = "AudioDataConsumer";

  boolean mFFT_ROUNDING = false;
  boolean mHPS = false;
  int mHPSFactor = 0;
  public IntegerFFT fft = new IntegerFFT(Globals.BUFF_WINDOW_SIZE);

  // number of top intensities to record/track
  static final int TOP_RECORDED_CNT = 5;
  int[] mTopIntensitiesIdx = new int[TOP_RECORDED_CNT];

  // number of results to use in calculating moving average
  public static final int TRACKED_RESULT_CNT = 5;
  // the most recent results are most highly weighted
  public static final float[] TRACKED_RESULT_WEIGHTS =
    new float[] { 0.1f, 0.1f, 0.2f, 0.25f, 0.35f };
  public static float[] mLastFewResults = new float[TRACKED_RESULT_CNT];

  SignalWindow mWF;

  AudioDataConsumerSpectrum mSpectrum = new AudioDataConsumerSpectrum();
  boolean DEBUG_STORE_SPECTRUM = false;
  int fileIdx = 0;
  private ObjectOutputStream spectrumOutStream;

  // 23 = running, 24 = stopped, 25 = exit
  public int mState = Globals.ADC_PAUSED;
  /**
   * ADC_WAIT is cleared before notify, so a wakeup sent while the thread is between checks is not
   * lost; the thread only waits while the flag is still set.
   */
  public void setADCState(int newState)
  {
    synchronized(Globals.ADC_Lock)
    {
      mState = newState;
      Globals.ADC_WAIT = false;
      Globals.ADC_Lock.notify();
    }
  }

  public void run()
  {
    int buffNext;
    while(mState != Globals.ADC_QUITTING)
    {
      switch(mState)
      {
      case Globals.ADC_PAUSED: // stopped
      {
        // no mic activity
        Globals.micIntensity = -1.0f;

        // clear statistics
        AudioDataBuffer.buffConsumedCnt = AudioDataBuffer.buffDroppedCnt = 0;

        synchronized(Globals.ADC_Lock)
        {
          if(Globals.ADC_WAIT)
          {
            try { Globals.ADC_Lock.wait(); }
            catch(InterruptedException ie)
            { /* whatever ... broken normally only */ }
          }
        }
      }
      break;

      case Globals.ADC_RUNNING: // running
      {
        synchronized(AudioDataBuffer.buffLocks)
        {
          // buffLatestConsumed only moves after analysis, so the producer's first candidate is the
          // buffer claimed here; seeing it not FREE, the producer writes the one after it instead.
          buffNext =
            (AudioDataBuffer.buffLocks.buffLatestConsumed + 1) %
                    AudioDataBuffer.CNT_BUFFERS;

          //  look for possible new data
          if((AudioDataBuffer.buffLocks.buffLatestProduced !=
                  AudioDataBuffer.buffLocks.buffLatestConsumed) &&
             (AudioDataBuffer.buffLocks.buffState[buffNext] ==
                     AudioDataBuffer.BuffLocks.BUFF_STATE_TAKEN))
          {
            // found something to consume ...
            // lock it now for the FFT stage from the AudioProducer
            AudioDataBuffer.buffLocks.buffState[buffNext] =
                    AudioDataBuffer.BuffLocks.BUFF_STATE_BUSY;
          }
        }

        // Only this thread ever sets BUSY and it resets it to FREE below, so this is true exactly
        // when the block above claimed the buffer.
        if(AudioDataBuffer.buffLocks.buffState[buffNext] ==
                AudioDataBuffer.BuffLocks.BUFF_STATE_BUSY)
        {
          // ... expensive stage outside of the locks
          handleAnalyzeBuffer(buffNext);

          // ... release to the AudioProducer
          synchronized(AudioDataBuffer.buffLocks)
          {
            AudioDataBuffer.buffLocks.buffState[buffNext] =
                    AudioDataBuffer.BuffLocks.BUFF_STATE_FREE;
            AudioDataBuffer.buffLocks.buffLatestConsumed = buffNext;
          }
          AudioDataBuffer.buffConsumedCnt++;

          // a buffer was analyzed, so skip waiting below
          break;
        }
        //  else no new data, sit and wait
        synchronized(Globals.ADC_Lock)
        {
          if(Globals.ADC_WAIT)
          {
            try { Globals.ADC_Lock.wait(); }
            catch(InterruptedException ie)
            { /* whatever ... broken normally only */ }
          }
        }
      }
      break;

      default:
      break;
      }// end of state switch

      //Set WAIT for next time around
      synchronized(Globals.ADC_Lock)
      { Globals.ADC_WAIT = true; }
    }// end of main loop
  }

  /**
   * Zero marks an empty history slot, so the next result starts the average from scratch.
   */
  public void clearLastFewResults()
  {
    for (int i = 0; i < mLastFewResults.length; i++) {
        mLastFewResults[i] = 0;
    }
  }

  public Message msg;

  /**
   * Needs mWF from updatePreferences. Returns early, leaving the history unchanged, when the pitch
   * falls outside 30 to 3322 Hz or past the end of the pitch table.
   */
  public void handleAnalyzeBuffer(int idxBuffer)
  {
    long[] daBuff = AudioDataBuffer.buffIntensity;
    float[] refLastFewResults = mLastFewResults;

    // may not *need* to be initialized to zero ...
    long lowestTopIntensity = 0;
    // this one is critical; it has to be initialized/cleared
    int[] topIntensitiesIdx = mTopIntensitiesIdx;
    for(int i = 0; i < TOP_RECORDED_CNT; i++)
    { topIntensitiesIdx[i] = 0; }

    long maxIntensity = 0;

    // clear Im[] buffer
    Arrays.fill(AudioDataBuffer.buffIm, 0);

    // 4096 real samples give 2048 usable bins; the upper half mirrors the lower.
    final int buffLen = AudioDataBuffer.buffRe[idxBuffer].length,
      buffLenMaxBinIdx = buffLen >> 1;

    // apply window function to buffer

    final int[] refDataBuff = AudioDataBuffer.buffRe[idxBuffer];
    final float[] refWFBuff = mWF.coefficient;

    for (int i = 0; i < buffLen; i++) {
      // The compound assignment truncates each windowed sample back to int.
      refDataBuff[i] *= refWFBuff[i];
    }

    if (mFFT_ROUNDING) {
      fft.forwardTransformRounded(refDataBuff, AudioDataBuffer.buffIm);
    } else {
      fft.forwardTransform(refDataBuff, AudioDataBuffer.buffIm);
    }

    for (int i = Globals.FFT_IGNORE_FIRST_BINS_CNT;
      i < buffLenMaxBinIdx; i++) {
      // find Intensity for each bucket, i.e. the sum of the squares ... skip
      // the expensive square root call, which isn't needed
      daBuff[i] =
        AudioDataBuffer.buffRe[idxBuffer][i] *
         AudioDataBuffer.buffRe[idxBuffer][i] +
        AudioDataBuffer.buffIm[i] *
         AudioDataBuffer.buffIm[i];

      // get running max for tone independent volume intensity
      if (maxIntensity < daBuff[i]) {
        maxIntensity = daBuff[i]; 
      }
    }

    synchronized(Globals.micIntensityLock) {
      if (Globals.updateMicIntensity) {
        Globals.micIntensity = maxIntensity;
        // E.g. a threshold preference of 10 with a maximum of 1e8 gives 1e7; quieter buffers are
        // not analyzed.
        Globals.micIntensityThreshold = Globals.PREF_INTENSITY_THRESHOLD_PERCENT *
          Globals.PREF_INTENSITY_MAX / 100.0f;
      }
    }

    if (Globals.IS_CALIBRATING) {
      // calibrating ... just record max Intensity, no analysis

      // bump up MAX intensity if we see anything near it
      if ( (1.25 * maxIntensity) > Globals.PREF_INTENSITY_MAX) {
        // Raises the maximum whenever a peak exceeds 80% of it, e.g. a peak of 900 against 1000
        // sets it to 1125.
        Globals.PREF_INTENSITY_MAX = 1.25f * maxIntensity;
      }

      // send message to the MicCalibratingActivity ..
      if (Globals.refMicActivity != null) {  
        msg = Message.obtain(Globals.refMicActivity.changeListener, Globals.MIC_INTENSITY_VALUE_READY);
        msg.sendToTarget();
      }
    } else {
      // running ...

      if(maxIntensity > Globals.micIntensityThreshold) {
        int maxBinIdx = buffLenMaxBinIdx;

        // With a factor below 2 the loop does nothing and the full 2048 bins are searched.
        if( mHPS ) {
          // harmonic product spectrum: downsample the spectrum, multiplying
          // along the way
          final long[] spectrum = daBuff.clone();
          for (int i = 2; i <= mHPSFactor; i++)
          {
            // the new FFT length is that much shorter
            int dsLen = buffLenMaxBinIdx / i;

            // Every pass multiplies by the bins as the FFT left them, not by earlier products, each
            // taken as a share of the strongest bin, so the product never grows past that bin.
            for (int j = 0; j < dsLen; j++)
            { daBuff[j] = (long)(daBuff[j] * ((double)spectrum[j * i] / maxIntensity)); }

            // The peak search stops at the last length, e.g. bin 1024 for a factor of 2.
            maxBinIdx = dsLen;
          }
        }

        // find/store top intensities
        for (int i = Globals.FFT_IGNORE_FIRST_BINS_CNT;
             i < maxBinIdx; i++) {
          // Slots hold bin indices sorted by intensity, 0 marking a free slot; with the rates in
          // SAMPLE_RATES the search starts at bin 2 or higher, so bin 0 never enters.
          if (lowestTopIntensity < daBuff[i]) {
            int insertIdx = i;
            boolean okToReplace = true;
            for(int j = 0; j < TOP_RECORDED_CNT; j++) {
                // peaks closer than 10 bins are treated as the same peak
                if(Math.abs(topIntensitiesIdx[j] - insertIdx) < 10) {
                    // At 11025 Hz, 10 bins span about 27 Hz.
                    if(! (daBuff[topIntensitiesIdx[j]] > daBuff[insertIdx])) {
                        // drop the weaker neighbour from the peaks array
                        int k = 0;
                        for (k = j; k < (TOP_RECORDED_CNT - 1); k++) {
                            topIntensitiesIdx[k] =
                                topIntensitiesIdx[k + 1];
                        }
                        topIntensitiesIdx[k] = 0;
                    } else {
                        // a stronger neighbour is already tracked
                        okToReplace = false;
                    }
                }
            }
            // insert into the top intensity array, kept sorted descending
            if(okToReplace) {
                for (int j = 0; j < TOP_RECORDED_CNT; j++) {
                   int newValue;
                   if (topIntensitiesIdx[j] == 0) {
                        // free slot, append
                        topIntensitiesIdx[j] = insertIdx;
                        break;
                  }

                  if (daBuff[topIntensitiesIdx[j]] < daBuff[insertIdx]) {
                      // swap and carry the smaller one further down
                      newValue = insertIdx;
                      insertIdx = topIntensitiesIdx[j];
                      topIntensitiesIdx[j] = newValue;
                  }
                }
            }

            // The weakest tracked peak is the bar the next candidate must beat.
            lowestTopIntensity =
              daBuff[topIntensitiesIdx[TOP_RECORDED_CNT - 1]];
          }
        }

        int maxIdx = topIntensitiesIdx[0];
        final float significantIntensityPercentOfMax = 0.05f;
        boolean missingFundamental = false;
        int missingFundamentalRatio = 1;

        int fundamental = topIntensitiesIdx[0];

        // if more than one intensity "peak" is showing up, see if they can be considered to be harmonics
        //    that would indicate a missing fundamental
        for (int i = 1;
             (i < TOP_RECORDED_CNT) &&
               (! (daBuff[topIntensitiesIdx[i]] <
                   (significantIntensityPercentOfMax * daBuff[topIntensitiesIdx[0]]))
               ); i++)
        {
          // The loop stops at the first peak under 5% of the strongest; slots are sorted, so all
          // later ones are weaker. E.g. peaks at bins 300 and 200 give 100, the largest GCD over
          // the plus-minus-one variants.
          fundamental =
              findFunkyGCD(
                  fundamental,
                  topIntensitiesIdx[i]);
        }

        if (fundamental != topIntensitiesIdx[0])
        {
          missingFundamental = true;
          // E.g. 300 / 100 gives 3: the strongest peak is taken as the third harmonic.
          missingFundamentalRatio =
            Math.round(((float)topIntensitiesIdx[0] /
                        (float)fundamental));
        }

        // make sure the peak index lies at least at the first bin that is
        //   not ignored
        if(maxIdx == 0)
        {
          // Keeps maxIdx - 1 and maxIdx + 1 inside the array when no peak was recorded.
          maxIdx = Globals.FFT_IGNORE_FIRST_BINS_CNT;
        }

        if(DEBUG_STORE_SPECTRUM)
        {
          debug_store_spectrum(daBuff, maxIdx,
            missingFundamentalRatio);
        }

        boolean logParams = true;

        // *** start of parabolic interpolation of peak
        // p - fractional bin offset

        float intensityMax, intensityLeft, intensityRight;

        if (logParams) {
          // don't bother with Log10() if the value is zero, it would give
          // -Infinity
          if (daBuff[maxIdx] == 0) {
            intensityMax = 0;
          } else {
            intensityMax = (float)Math.log10(daBuff[maxIdx]);
          }
          if (daBuff[maxIdx - 1] == 0) {
            intensityLeft = 0;
          } else {
            intensityLeft = (float)Math.log10(daBuff[maxIdx - 1]);
          }
          if (daBuff[maxIdx + 1] == 0) {
            intensityRight = 0;
          } else {
            intensityRight =
              (float)Math.log10(daBuff[maxIdx + 1]);
          }
        } else { // not log ...
          intensityMax = daBuff[maxIdx];
          intensityLeft = daBuff[maxIdx - 1];
          intensityRight = daBuff[maxIdx + 1];
        }

        // Fits a parabola through the log intensities. E.g. left 3, max 4, right 3.5 give p =
        // -0.25 / -1.5 = 0.167; bin 100 at 11025 Hz then gives 100.167 * 2.6917 = about 269.6 Hz.
        float p = (float)((0.5 * (intensityLeft - intensityRight)) /
                          (intensityLeft - (2.0 * intensityMax) + intensityRight));
        float peakInterpolated =
          (p + (float)maxIdx) *
            Globals.BUFF_SAMPLE_RATE / (float)Globals.BUFF_WINDOW_SIZE;
        // *** end of parabolic interpolation of peak

        if((peakInterpolated < Globals.FFT_IGNORE_FREQ_BELOW) || (peakInterpolated > Globals.FFT_IGNORE_FREQ_ABOVE))
        {
          return;
        }

        // snap to the next entry of the pitch table that is at least 2 cents higher
        int iRes = Math.round(10 * peakInterpolated);
        // pitchCents is indexed by tenths of Hz. The start entry never meets its own target, so
        // the search steps up 0.1 Hz at a time until the value has risen by 2.
        int target = Globals.pitchCents[iRes] + 2;
        final int bound = Globals.pitchCents.length - 1;
        boolean found = false;

        do {
          if (Globals.pitchCents[iRes] >= target) {
            found = true;
            break;
          }
        } while(++iRes < bound);

        if (!found) {
          return;
        }

        peakInterpolated = iRes / 10.0f;

        if (missingFundamental) {
          // scale down to the detected fundamental
          peakInterpolated /= missingFundamentalRatio;
        }

        // if we're close to the previous note, assume one is a harmonic
        // of the other
        float fundamental_result = peakInterpolated;

        int gsthreshold = 25;

        // A result above the previous tone is halved only when the half lies within 25 cents of
        // it; otherwise the higher value stands.
        if(peakInterpolated > Globals.toneMeasured)
        {
          // if we're a lot higher, often we resonate a harmonic
          //    over the fundamental
          fundamental_result /= 2;

          // the pitch table is indexed by tenths of Hz
          if((Math.abs(
               Globals.pitchCents[(int)(10 * fundamental_result)] -
               Globals.pitchCents[(int)(10 * Globals.toneMeasured)])
             ) <
             gsthreshold)
          {
            peakInterpolated = fundamental_result;
          }
        } else {
          // check also whether the history tracked the upper harmonic
          if((Math.abs(
                Globals.pitchCents[(int)(10 * fundamental_result)] -
                Globals.pitchCents[(int)(10 * Globals.toneMeasured / 2)])
              ) <
              gsthreshold)
          {
            // halve everything
            for(int i = 0; i < TRACKED_RESULT_CNT; i++)
            {
              refLastFewResults[i] /= 2.0f; 
            }
            // The history is halved along with the tone, so the average below stays consistent
            // with the lower octave.
            Globals.toneMeasured /= 2.0f;
          }
        }

        // drop the history when the new result is far from it
        gsthreshold = 100;
        // Checked after any octave correction above, so only a jump of more than 100 cents resets
        // the history.
        if((Math.abs(
                Globals.pitchCents[(int)(10 * peakInterpolated)] -
                Globals.pitchCents[(int)(10 * Globals.toneMeasured)])) >
            gsthreshold)
        {
          // mark history dead
          for(int i = 0; i < TRACKED_RESULT_CNT; i++)
          { refLastFewResults[i] = 0.0f; }
        }

        // Weights sum to 1.0. E.g. history [0,0,0,0,200] and a new 202: after the shift, 200 *
        // 0.25 = 50 is tracked, the empty slots give 0.4, and the result is 50 + 0.75 * 202 =
        // 201.5. With an empty history the result equals the new value.
        float tracked_total = 0;
        float results_not_computed = 0;
        // shift tracked results ...
        final int l = TRACKED_RESULT_CNT - 1;
        for(int i = 0; i < l; i++)
        {
          refLastFewResults[i] = refLastFewResults[i + 1]; 

          if(refLastFewResults[i] == 0)
          {
            results_not_computed += TRACKED_RESULT_WEIGHTS[i];
          } else {
            tracked_total += refLastFewResults[i] * TRACKED_RESULT_WEIGHTS[i];
          }
        }

        // ... then set last tracked result
        refLastFewResults[l] = peakInterpolated;

        // weights of empty history slots go to the newest result
        Globals.toneMeasured =
            (tracked_total +
             ((TRACKED_RESULT_WEIGHTS[TRACKED_RESULT_CNT - 1] +
               results_not_computed) *
              peakInterpolated));

        // send message to the OrchestraTuneActivity ..
        if(Globals.IS_OT_ACTIVE && (Globals.refOTActivity != null))
        {
          msg = Message.obtain(Globals.refOTActivity.tuneListener, Globals.OT_ADJUSTED_VALUE_READY);
          msg.sendToTarget();
        }
      }
    }// end info needed for running mode, i.e. fft
  }

  /**
   * Largest GCD over all plus-minus-one variants of both bins. Below FFT_IGNORE_FIRST_BINS_CNT, as
   * for nearly coprime bins, the smaller input is returned.
   */
  public int findFunkyGCD(int a, int b) {
    int result = 0;
    // tolerate an error of one bin in each value
    for (int da = -1; da <= 1; da++) {
      for (int db = -1; db <= 1; db++) {
        int r = findGCD(a + da, b + db);
        if (r > result) {
          result = r;
        }
      }
    }
    // if the funky GCD fails, fall back to the lower value of a & b
    if (result < Globals.FFT_IGNORE_FIRST_BINS_CNT) {
      if (a < b) {
        result = a;
      } else {
        result = b;
      }
    }

    return result;
  }

  /**
   * finds GCD of two numbers
   * 
   * @param a
   *            number1
   * @param b
   *            number2
   * @return GCD(a,b)
   */
  public int findGCD(int a, int b) {
    // Euclid's algorithm: gcd(a, 0) is a. With -1 arising from a bin of 0, Java's % keeps the
    // dividend's sign and a negative result may come back; the caller keeps only the largest
    // value.
    for (;;) {
      if (b == 0) {
        return a;
      }
      int divisor = b;
      b = a % b;
      a = divisor;
    }
  }

  /**
   * Must run before the first analysis, since mWF stays null until here. Defaults: no rounding,
   * HPS on, factor 2, window 1. parseInt throws on a non-numeric stored string.
   */
  public void updatePreferences() {
    mFFT_ROUNDING  =
      Globals.refGStrings.prefs.getBoolean(
        Globals.refGStrings.getResources().getString(
          R.string.prefFFTRounding_key), false);

    mHPS  =
      Globals.refGStrings.prefs.getBoolean(
        Globals.refGStrings.getResources().getString(R.string.prefUseHPS_key),
          true);
    mHPSFactor  =
      Integer.parseInt(Globals.refGStrings.prefs.getString(
       Globals.refGStrings.getResources().getString(
         R.string.prefHPSFactor_key), "2"));

    int i =
      Integer.parseInt(Globals.refGStrings.prefs.getString(
       Globals.refGStrings.getResources().getString(
         R.string.prefWindowFunction_key), "1"));
    mWF = new SignalWindow(Globals.BUFF_WINDOW_SIZE, i);
  }

  /** Re-reads the preferences and rebuilds the FFT and the window for BUFF_WINDOW_SIZE. */
  public void reinitialize()
  {
    fft = new IntegerFFT(Globals.BUFF_WINDOW_SIZE);
    updatePreferences();
  }

  /**
   * Stores a reference to daBuff, serialized at write time. Each call writes a new numbered file;
   * the index only advances on success, and errors are ignored.
   */
  public void debug_store_spectrum(long[] daBuff,
                                   int topIntensitiesIdx0,
                                   int missingFundamentalRatio)
  {
    mSpectrum.spectrum = daBuff;
    mSpectrum.selectedMax = topIntensitiesIdx0;
    mSpectrum.missingFundamentalRatio = missingFundamentalRatio;

    try
    {
      spectrumOutStream =
        new ObjectOutputStream(
          new BufferedOutputStream(
            new FileOutputStream(("/sdcard/spectrum_" + fileIdx + ".obj"))));
      spectrumOutStream.writeObject(mSpectrum);
      spectrumOutStream.close();
      fileIdx++;
    }
    catch(Exception e)
    { /* do nothing */ }
  }
}
