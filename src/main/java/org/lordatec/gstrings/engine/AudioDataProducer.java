package org.lordatec.gstrings.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.lordatec.gstrings.Globals;

/**
 * Capture thread with its own Looper: message 10 reads one buffer and posts itself again, message
 * 11 stops recording and drops pending reads.
 */
public class AudioDataProducer extends Thread
{
  public static final String TAG = "AudioDataProducer";

  AudioRecord mRecord;

  /** Notified once message 11 has stopped recording. */
  public static final Object lock = new Object();

  static final int CNT_HW_BUFFER_CHUNK = 2,
    BYTES_PER_SAMPLE = 2;

  static final int DEFAULT_RATE = 11025;

  static final int[] SAMPLE_RATES = {11025, 22050, 44100, 48000, 8000};
  // sampling rate we actually end up using on this device
  static int sampleRate = DEFAULT_RATE,
    // number of samples to skip to downsample, 1=no downsampling
    downSampleFactor = 1;

  short[] bufShortPCM;
  int cntBytesRead, lastBinStartPosition;

  /**
   * Null until run has finished initMicAudio; messages cannot be sent before then.
   */
  public Handler mHandler;
  public Message msg;

  AudioManager mAudioManager;

  @Override
  public void run()
  {
    Looper.prepare();

    initMicAudio();

    // this thread stays alive in the Looper so the Handler can receive messages
    mHandler = new Handler()
    {
      // Lets the self-posted start messages skip startRecording after the first.
      boolean recordingStarted = false;

      @Override
      public void handleMessage(Message msg)
      {
        switch(msg.what)
        {
          case Globals.MSG_ADP_FILLBUFFER: // start

            if(! recordingStarted)
            {
              mAudioManager.setMicrophoneMute(false);

              mRecord.startRecording();
              recordingStarted = true;
            }

            handleFillBuffer();
            break;

          case Globals.MSG_ADP_STOP: // stop
            mRecord.stop();

            // return to default state, muted & off
            mAudioManager.setMicrophoneMute(true);

            recordingStarted = false;

            // Drops a read already queued, so the chain does not restart after a stop.
            removeMessages(Globals.MSG_ADP_FILLBUFFER);
            synchronized(lock) { lock.notifyAll(); }
            break;

          default: break;
        }
      }
    };

    Looper.loop();
  }

  public void handleFillBuffer()
  {
    // Returns the number of shorts read, or a negative error code; anything short of a full buffer
    // is logged and the read is retried.
    cntBytesRead =
      mRecord.read(bufShortPCM, 0,
        AudioDataBuffer.buffRe[0].length * downSampleFactor);

    if(cntBytesRead == (AudioDataBuffer.buffRe[0].length * downSampleFactor))
    {
      final int buffLen = AudioDataBuffer.buffRe[0].length;
      int buffNext;
      synchronized(AudioDataBuffer.buffLocks)
      {
        // Normally the buffer after the last consumed one. If that one is still held, the next is
        // used, overwriting unconsumed data there and counting a drop.
        buffNext =
          (AudioDataBuffer.buffLocks.buffLatestConsumed + 1) %
            AudioDataBuffer.CNT_BUFFERS;

        //  look for STATE_FREE buffer to march audio into
        if(AudioDataBuffer.buffLocks.buffState[buffNext] !=
           AudioDataBuffer.BuffLocks.BUFF_STATE_FREE)
        {
          // take the following buffer instead
          buffNext =
            (buffNext + 1) %
              AudioDataBuffer.CNT_BUFFERS;

          // unconsumed data there gets overwritten
          if(AudioDataBuffer.buffLocks.buffState[buffNext] ==
               AudioDataBuffer.BuffLocks.BUFF_STATE_TAKEN)
          {
            AudioDataBuffer.buffDroppedCnt++;
          }
        }

        AudioDataBuffer.buffLocks.buffState[buffNext] =
          AudioDataBuffer.BuffLocks.BUFF_STATE_PRODUCER_BUSY;
      }

      // copy the samples, skipping downSampleFactor - 1 between each
      for(int i = 0, j = 0; i < buffLen; i++, j += downSampleFactor)
      { AudioDataBuffer.buffRe[buffNext][i] = bufShortPCM[j]; }

      synchronized(AudioDataBuffer.buffLocks)
      {
        //Give it back
        AudioDataBuffer.buffLocks.buffState[buffNext] =
          AudioDataBuffer.BuffLocks.BUFF_STATE_TAKEN;
        // The buffer becomes TAKEN only after the copy, so the consumer never claims a half-filled
        // buffer.
        AudioDataBuffer.buffLocks.buffLatestProduced = buffNext;
      }

      //Wake up the Consumer
      synchronized(Globals.ADC_Lock)
      {
        Globals.ADC_WAIT = false;
        Globals.ADC_Lock.notify();
      }

      // and fire away the next read
      if(! mHandler.hasMessages(Globals.MSG_ADP_STOP))
      {
        // Not posted while a stop is pending, so the stop ends the chain.
        msg =
          Message.obtain(mHandler, Globals.MSG_ADP_FILLBUFFER);
        mHandler.sendMessage(msg);
      }
    } else {
      // NOTE: this might not be fatal, but keep reading
      Log.i("ADP ERROR:",
        "read only " +
          cntBytesRead +
          " frames from the microphone, instead of the requested " +
          (AudioDataBuffer.buffRe[0].length * downSampleFactor));

      if(! mHandler.hasMessages(Globals.MSG_ADP_STOP))
      {
        msg =
          Message.obtain(mHandler, Globals.MSG_ADP_FILLBUFFER);
        mHandler.sendMessage(msg);
      }
    }
  }

  /** Re-opens the microphone for the current rate and window size. */
  public void reinitialize()
  {
    if(mRecord != null) { mRecord.release(); }
    initMicAudio();
  }

  public void initMicAudio()
  {
    // the rate the program asks for (22050 or 11025) is tried first
    final int requestedRate = Globals.BUFF_SAMPLE_RATE;
    String msg = "";
    boolean foundSupported = false;

    mAudioManager = (AudioManager)Globals.refGStrings.
      getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

    // try the sample rates in order of preference
    int bufferSize =
      ((AudioDataProducer.sampleRate / requestedRate) * (8192)) *
      (AudioDataProducer.BYTES_PER_SAMPLE);

    // bufferSize carries over between attempts and only grows; at the default rate it starts at
    // 16384 bytes.
    for(int i = -1; i < AudioDataProducer.SAMPLE_RATES.length; i++)
    {
      int aRate = (i < 0 ? requestedRate : AudioDataProducer.SAMPLE_RATES[i]);

      int minBufferSize =
        AudioRecord.getMinBufferSize(
          aRate,
          AudioFormat.CHANNEL_CONFIGURATION_MONO,
          AudioFormat.ENCODING_PCM_16BIT);

      if(minBufferSize == AudioRecord.ERROR_BAD_VALUE)
      {
        msg += aRate + "Hz not supported\n";
        continue;
      }

      if (minBufferSize != AudioRecord.ERROR) {
        if (bufferSize < minBufferSize) {
            bufferSize = minBufferSize;
        }
      }

      // volume of audio we process per read
      int readChunkSize =
        (int)Math.ceil(
          (double)aRate / requestedRate) *
            Globals.BUFF_WINDOW_SIZE *
            AudioDataProducer.BYTES_PER_SAMPLE;

      // the hardware buffer holds at least two reads
      if (bufferSize < (2 * readChunkSize)) {
        // E.g. at 48000 Hz ceil(4.35) = 5 gives 5 * 4096 * 2 = 40960 bytes per read, so at least
        // 81920 bytes.
        bufferSize = 2 * readChunkSize;
      }

      mRecord =
        new AudioRecord(
          MediaRecorder.AudioSource.MIC,
          aRate,
          AudioFormat.CHANNEL_CONFIGURATION_MONO,
          AudioFormat.ENCODING_PCM_16BIT,
          bufferSize);

      if(mRecord.getState() ==
         android.media.AudioRecord.STATE_INITIALIZED) {
        // got one
        foundSupported = true;

        AudioDataProducer.sampleRate = aRate;

        // remember how many samples we need to skip
        // Integer division: against 11025, 22050 gives 2, 44100 and 48000 give 4; rates at or
        // below the requested one give 1.
        AudioDataProducer.downSampleFactor =
          Math.max(1, AudioDataProducer.sampleRate / requestedRate);
        break;
      } else {
        msg += aRate + "Hz not supported\n";
        // A failed recorder is released before the next rate is tried.
        mRecord.release();
      }
    }

    if(! "".equals(msg))
    {
      Log.i("GSTRINGS MIC INIT:", "ERROR initializing rates:\n" + msg);
    }

    if(! foundSupported)
    {
      new AlertDialog.
        Builder(Globals.refGStrings).
        setTitle("gStrings ERROR").
        setMessage(
          "Failed to initialize the microphone (has another app locked it?):\n\n" +
          msg +
          "\nThe application will exit now."
        ).
        setPositiveButton(android.R.string.ok,
          new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which) {
              Globals.refGStrings.finish();
            }
          }
        ).
        show();
    } else {
      if (AudioDataProducer.sampleRate < 11025) {
        Toast.makeText(Globals.refGStrings,
                       "\u8fd9\u90e8\u624b\u673a\u786c\u4ef6\u597d\u50cf\u53ea\u652f\u6301\u4f4e\u91c7\u6837\u7387\uff1a " +
                         AudioDataProducer.sampleRate + "Hz.\n\n\u4f1a\u5f71\u54cd\u91cf\u7684\u7cbe\u786e\u5ea6\u3002",
                       Toast.LENGTH_LONG).
                       show();
      }

      Log.i("GSTRINGS MIC INIT:", 
            "Using sampling rate: " + AudioDataProducer.sampleRate + " Hz");

      Globals.BUFF_SAMPLE_RATE = AudioDataProducer.sampleRate / AudioDataProducer.downSampleFactor;
      // 11025 / 4096 gives 2.69 Hz, so 11 bins are ignored; 22050 / 4096 gives 5.38, ignoring 5.
      Globals.FFT_BIN_FREQ_RANGE = (float)Globals.BUFF_SAMPLE_RATE/Globals.BUFF_WINDOW_SIZE;

      // ignore the bins below 30Hz
      Globals.FFT_IGNORE_FIRST_BINS_CNT = (int)(Globals.FFT_IGNORE_FREQ_BELOW / Globals.FFT_BIN_FREQ_RANGE);

      // Sized to hold one full read of a window times downSampleFactor samples.
      bufShortPCM =
        new short[(Globals.BUFF_WINDOW_SIZE *
                   AudioDataProducer.downSampleFactor)];
    }
  }
}
