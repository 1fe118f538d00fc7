/*
 * Opens the microphone at 48 kHz mono by trying source and encoding pairs until one initializes
 * and starts recording, switches off the session's AGC, noise suppression and echo cancellation,
 * then loops filling a five-slot pool shared through AudioBuffers and BufferPool with 8192-sample
 * float blocks. Early blocks are checked for steady full reads and non-zero samples; failing that
 * within 10 s persists AUDIO_INPUT_QUIRK, so later runs try only LAST_RESORT_CONFIG. An open
 * failure posts message 13 to TunerApp.handler and ends the thread; clearing capturing ends the
 * loop, after which the watchdog, recording callback, effects and recorder are released.
 */
package unnamed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.ArrayList;

import org.lordatec.gstrings.TunerApp;

/*
  Captures microphone audio into the shared buffer pool on a background thread.
*/
public final class AudioCaptureThread extends Thread {
    // Effect status: 1 = not available, 2 = created and disabled, 3 = creation failed
    public static volatile int agcStatus = 1;
    public static volatile int noiseSuppressorStatus = 1;
    public static volatile int echoCancelerStatus = 1;
    /**
     * Both are -1 while no recorder is open. They take the chosen config's source and encoding on
     * open and are reset to -1 when no config works and at shutdown.
     */
    public static volatile int activeSource = -1;
    public static volatile int activeEncoding = -1;
    /**
     * When set, the next finished block is handed back as free instead of ready. The loop clears
     * the flag after that block, but only once CaptureGate.held is false.
     */
    public static volatile boolean forceSilent = false;
    /** VOICE_RECOGNITION at PCM_16BIT, tried after every other configuration. */
    public static final AudioConfig LAST_RESORT_CONFIG = new AudioConfig(6, 2);

    /**
     * Assigned only when a config reaches STATE_INITIALIZED. It is nulled again after a failed
     * start and at shutdown.
     */
    public volatile AudioRecord recorder = null;
    public AutomaticGainControl agc = null;
    public NoiseSuppressor noiseSuppressor = null;
    public AcousticEchoCanceler echoCanceler = null;
    /**
     * restartRequested is copied into the slot's restartFlags with every block. It is cleared
     * after a block is stored unless paused is set, so a request rides on every block recorded
     * while paused.
     */
    public volatile boolean paused = false;
    public volatile boolean restartRequested = false;
    /**
     * Loop condition of run(). finishQuirkCheck clears it, and the recorder is released once the
     * loop sees it false.
     */
    public volatile boolean capturing = true;

    /**
     * Lines from appendLog. The text is copied into initLog when opening fails or a quirk is
     * latched.
     */
    public final StringBuffer log = new StringBuffer();
    public int encoding = AudioFormat.ENCODING_PCM_FLOAT; // Tracks the active encoding
    /**
     * Allocated with one 8192-sample block only for 16-bit capture. It stays null for float
     * capture, whose reads go straight into the pool slot.
     */
    public short[] shortBuffer = null; // e.g. short[N]

    /** Full periodic reads required before we trust the open. */
    private static final int VERIFY_MIN_PERIODIC = 5;
    /** Backstop window before an un-verified open is declared a device quirk. */
    private static final long VERIFY_TIMEOUT_NANOS = 10_000_000_000L;
    /**
     * verified latches once the check passes or is judged inconclusive. verifyDeadlineNanos is set
     * 10 s after a successful start, on the elapsedRealtimeNanos clock.
     */
    public boolean verified = false;
    public long verifyDeadlineNanos = 0L;
    /** Full-sized periodic reads counted so far. */
    public int periodicReadCount = 0;
    /** True once >= VERIFY_MIN_PERIODIC full periodic reads have arrived. */
    public volatile boolean periodicReadsOk = false;
    /**
     * True once any captured sample was non-zero (a working mic, not pure ADC
     * silence).
     */
    public boolean nonZeroSeen = false;
    /** True once a full read arrived while the recording was not reported silenced. */
    public boolean nonSilencedReadSeen = false;
    /** True once this open latches a device quirk (verification failed). */
    public boolean quirkFound = false;

    /**
     * While true, full reads neither count as non-silenced reads nor get scanned for non-zero
     * samples.
     */
    public volatile boolean sawNonSilence = false;

    // Content user initialization, if something is wrong, set to get the log
    // instead of start button
    public static volatile String initLog = "";

    /**
     * callbackRegistered ensures the recording monitor is registered at most once, and
     * unregistered only if it was registered. lock serialises finishQuirkCheck.
     */
    public boolean callbackRegistered = false;
    public final Object lock = new Object();
    public VerifyWatchdog watchdog = null;
    /**
     * Set true before the watchdog is interrupted at shutdown. It is reset to false before a new
     * watchdog starts.
     */
    public volatile boolean watchdogStopped = false;

    /**
     * Created only on API 29 and above. Registration and unregistration are both skipped when it
     * is null.
     */
    public final RecordingMonitor recordingCallback;

    public AudioCaptureThread() {
        super("j41");
        String[] values = StringArrays.VALUES;
        recordingCallback = Build.VERSION.SDK_INT >= 29 ? new RecordingMonitor(this) : null;
    }

    /**
     * Labels a MediaRecorder source code for the log. The -1 case matches the unset value of
     * activeSource.
     */
    public static String sourceName(int s) {
        switch (s) {
            case -1:
                return "unset";
            case MediaRecorder.AudioSource.DEFAULT:
                return "DEFAULT";
            case MediaRecorder.AudioSource.MIC:
                return "MIC";
            case MediaRecorder.AudioSource.CAMCORDER:
                return "CAMCORDER";
            case MediaRecorder.AudioSource.VOICE_RECOGNITION:
                return "VOICE_RECOGNITION";
            case MediaRecorder.AudioSource.VOICE_COMMUNICATION:
                return "VOICE_COMMUNICATION";
            case MediaRecorder.AudioSource.UNPROCESSED:
                return "UNPROCESSED/RAW";
            default:
                return TextUtil.concat("source#", s);
        }
    }

    public static String encodingName(int e) {
        switch (e) {
            case AudioFormat.ENCODING_PCM_16BIT:
                return "PCM_16BIT";
            case AudioFormat.ENCODING_PCM_FLOAT:
                return "PCM_FLOAT";
            default:
                return TextUtil.concat("encoding#", e);
        }
    }

    /** Preferred source mode from settings; unprocessed falls back to automatic until calibrated. */
    public static int sourceMode() {
        int mode = EnumCodes.fromValue((Integer) TunerApp.settings.get("AUDIO_SOURCE"));
        return mode == 2 && !((Boolean) TunerApp.settings.get("UNPROC_CALIBRATED")).booleanValue() ? 1 : mode;
    }

    /**
     * Latches the quirk at most once per open, since quirkFound is reset when recording starts:
     * logs the reason, persists AUDIO_INPUT_QUIRK so the next run() tries only LAST_RESORT_CONFIG,
     * publishes the log and stops the loop. Later calls do nothing.
     */
    public final void finishQuirkCheck(String reason) {
        synchronized (lock) {
            if (!quirkFound) {
                appendLog(reason);
                TunerApp.settings.put("AUDIO_INPUT_QUIRK", Boolean.TRUE, true);
                TunerApp.settings.save();
                initLog = log.toString();
                quirkFound = true;
                capturing = false; // Stop the run loop
            }
        }
    }

    /** Collect for later display. */
    public final void appendLog(String msg) {
        log.append(msg).append('\n');
    }

    /**
     * Releases the session audio effects, ignoring failures of individual releases
     */
    public final void releaseEffects() {
        // Each effect is nulled after release, so a second call does nothing. It runs both when
        // starting fails and at shutdown.
        if (agc != null) {
            try {
                agc.release();
            } catch (Exception ignored) {
            }
            agc = null;
        }
        if (noiseSuppressor != null) {
            try {
                noiseSuppressor.release();
            } catch (Exception ignored) {
            }
            noiseSuppressor = null;
        }
        if (echoCanceler != null) {
            try {
                echoCanceler.release();
            } catch (Exception ignored) {
            }
            echoCanceler = null;
        }
    }

    @Override
    public final void run() {
        AudioConfig lastResort = LAST_RESORT_CONFIG;
        boolean quirkFlagged = (Boolean) TunerApp.settings.get("AUDIO_INPUT_QUIRK");
        ArrayList<AudioConfig> configs = new ArrayList<>();
        // A quirk persisted by an earlier failed verification bypasses the whole source search.
        if (quirkFlagged) {
            appendLog("audio-input quirk flag set: skipping waterfall, using last-resort config");
            configs.add(lastResort);
        } else {
            String property = ((AudioManager) TunerApp.context.getSystemService(Context.AUDIO_SERVICE))
                    .getProperty("android.media.property.SUPPORT_AUDIO_SOURCE_UNPROCESSED");
            // The property counts as supported whenever it is present and not "false", ignoring
            // case, so any other string enables UNPROCESSED.
            boolean unprocessedSupported = property != null && !"false".equalsIgnoreCase(property);
            int[] sources;
            // Mode ordinal: 0 = automatic, 1 = unprocessed only, 2 = processed sources only
            switch (EnumCodes.ordinal(sourceMode())) {
                case 0:
                    // Sources in order of preference: 9 UNPROCESSED, 6 VOICE_RECOGNITION, 5
                    // CAMCORDER, 1 MIC.
                    sources = unprocessedSupported ? new int[]{9, 6, 5, 1} : new int[]{6, 5, 1};
                    break;
                case 1:
                    sources = new int[]{9};
                    break;
                case 2:
                    sources = new int[]{6, 5, 1};
                    break;
                default:
                    throw new IncompatibleClassChangeError();
            }
            // Float capture first for every source, then 16-bit
            for (int source : sources) {
                configs.add(new AudioConfig(source, 4));
            }
            for (int source : sources) {
                configs.add(new AudioConfig(source, 2));
            }
            // Example: automatic mode with UNPROCESSED support yields 9 configs: four float, four
            // 16-bit, then VOICE_RECOGNITION 16-bit a second time as the last resort.
            configs.add(lastResort);
        }

        boolean opened = false;
        for (AudioConfig config : configs) {
            int configEncoding = config.encoding;
            // The target is 81920 mono samples, which is 327680 bytes for float or 163840 bytes
            // for 16-bit. The platform minimum is used when it is larger.
            int wantedSize = (configEncoding == 4 ? 4 : 2) * 81920;
            int minBufferSize = AudioRecord.getMinBufferSize(48000, 16, configEncoding);
            int bufferSize;
            // -2 is AudioRecord.ERROR_BAD_VALUE and -1 is ERROR. Either one skips this config
            // without building a recorder. Channel mask 16 is CHANNEL_IN_MONO.
            if (minBufferSize == -2) {
                appendLog("getMinBufferSize: bad value for " + encodingName(configEncoding) + " @ 48000 Hz (unsupported)");
                bufferSize = -1;
            } else if (minBufferSize != -1) {
                bufferSize = Math.max(wantedSize, minBufferSize);
            } else {
                appendLog("getMinBufferSize: generic error for " + encodingName(configEncoding) + " @ 48000 Hz");
                bufferSize = -1;
            }
            if (bufferSize <= 0) {
                appendLog("skip " + config.describe() + ": unsupported buffer size");
                continue;
            }
            AudioFormat format = new AudioFormat.Builder().setEncoding(config.encoding).setSampleRate(48000)
                    .setChannelMask(16).build();
            int source = config.source;
            AudioRecord record;
            try {
                record = new AudioRecord.Builder().setAudioSource(source).setAudioFormat(format)
                        .setBufferSizeInBytes(bufferSize).build();
            } catch (Exception e) {
                // A builder exception is logged and leaves record null, so the next config is
                // tried.
                appendLog("AudioRecord.Builder failed for source " + sourceName(source) + ": " + e);
                record = null;
            }
            if (record == null) {
                continue;
            }
            // Only STATE_INITIALIZED is accepted. Anything else is logged and released before the
            // next config is tried.
            if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder = record;
                activeSource = config.source;
                activeEncoding = config.encoding;
                // encoding follows the chosen format, because the loop picks its read path from
                // it.
                shortBuffer = (this.encoding = config.encoding) == 2 ? new short[8192] : null;
                int audioSessionId = recorder.getAudioSessionId();

                // Each effect is created on the session only to be switched off. An effect that
                // was created stays referenced for releaseEffects even when setEnabled throws and
                // its status becomes 3.
                int agcState;
                if (!AutomaticGainControl.isAvailable()) {
                    agcState = 1;
                } else {
                    try {
                        AutomaticGainControl control = AutomaticGainControl.create(audioSessionId);
                        agc = control;
                        if (control != null) {
                            control.setEnabled(false);
                            agcState = 2;
                        } else {
                            agcState = 3;
                        }
                    } catch (Exception e) {
                        agcState = 3;
                    }
                }
                agcStatus = agcState;

                int nsState;
                if (!NoiseSuppressor.isAvailable()) {
                    nsState = 1;
                } else {
                    try {
                        NoiseSuppressor suppressor = NoiseSuppressor.create(audioSessionId);
                        noiseSuppressor = suppressor;
                        if (suppressor != null) {
                            suppressor.setEnabled(false);
                            nsState = 2;
                        } else {
                            nsState = 3;
                        }
                    } catch (Exception e) {
                        nsState = 3;
                    }
                }
                noiseSuppressorStatus = nsState;

                int aecState;
                if (!AcousticEchoCanceler.isAvailable()) {
                    aecState = 1;
                } else {
                    try {
                        AcousticEchoCanceler canceler = AcousticEchoCanceler.create(audioSessionId);
                        echoCanceler = canceler;
                        if (canceler != null) {
                            canceler.setEnabled(false);
                            aecState = 2;
                        } else {
                            aecState = 3;
                        }
                    } catch (Exception e) {
                        aecState = 3;
                    }
                }
                echoCancelerStatus = aecState;

                appendLog("Session effects: AGC=" + EnumCodes.statusName(agcStatus) + ", NS="
                        + EnumCodes.statusName(noiseSuppressorStatus) + ", AEC=" + EnumCodes.statusName(echoCancelerStatus));
                appendLog("initialized: ".concat(config.describe()));
                opened = true;
                // The first working config wins; the configs after it are never tried.
                break;
            }
            appendLog(config.describe().concat(" did not reach STATE_INITIALIZED"));
            try {
                record.release();
            } catch (Exception ignored) {
            }
        }
        // No config opened, so the published source and encoding are cleared.
        if (!opened) {
            appendLog("Failed to initialize the microphone with any configuration (mic locked by another app, or HW unavailable?)");
            activeSource = -1;
            activeEncoding = -1;
        }

        if (opened) {
            try {
                // A throw, or any recording state other than RECORDSTATE_RECORDING, undoes the
                // open: effects and recorder are released and opened is cleared.
                recorder.startRecording();
            } catch (Exception e) {
                appendLog("AudioRecord.startRecording threw: " + e);
                releaseEffects();
                try {
                    recorder.release();
                } catch (Exception ignored) {
                }
                recorder = null;
                opened = false;
            }
            if (opened) {
                int recordingState = recorder.getRecordingState();
                if (recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                    appendLog("AudioRecord.startRecording: success");
                } else {
                    releaseEffects();
                    try {
                        recorder.release();
                    } catch (Exception ignored) {
                    }
                    recorder = null;
                    appendLog("AudioRecord.startRecording: failed. State=" + recordingState);
                    opened = false;
                }
            }
        }
        // Failure path: the log is published for display, message 13 goes to TunerApp.handler, and
        // the thread ends without entering the loop.
        if (!opened) {
            initLog = log.toString();
            Handler handler = TunerApp.handler;
            handler.sendMessage(Message.obtain(handler, 13));
            return;
        }

        // Verification state is reset for this open, and the 10 s window starts only now that
        // recording has started.
        initLog = null;
        verified = false;
        quirkFound = false;
        periodicReadCount = 0;
        periodicReadsOk = false;
        nonZeroSeen = false;
        nonSilencedReadSeen = false;
        verifyDeadlineNanos = SystemClock.elapsedRealtimeNanos() + VERIFY_TIMEOUT_NANOS;
        if (recordingCallback != null && !callbackRegistered) {
            AudioManager am = (AudioManager) TunerApp.context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.registerAudioRecordingCallback(recordingCallback, null);
                callbackRegistered = true;
            }
        }
        watchdogStopped = false;
        (watchdog = new VerifyWatchdog(this, "j41".concat("-verify-watchdog"))).setDaemon(true);
        watchdog.start();

        while (capturing) {
            int slot;
            // Buffer states: 0 = free, 1 = being recorded, 2 = ready for consumers
            synchronized (AudioBuffers.pool) {
                int oldestStamp = Integer.MAX_VALUE;
                slot = -1;
                // Find the oldest FREE (0) buffer
                for (int i = 0; i < 5; i++) {
                    if (BufferPool.states[i] == 0) {
                        int stamp = BufferPool.stamps[i];
                        if (oldestStamp > stamp) {
                            slot = i;
                            oldestStamp = stamp;
                        }
                    }
                }
                // Example: states {2,1,2,2,2} with stamps {7,8,4,9,5} have no free slot, so ready
                // slot 2 (stamp 4) is overwritten and its unconsumed block is lost.
                if (slot == -1) {
                    // Find the OLDEST READY (2) buffer -> overwrite
                    for (int i = 0; i < 5; i++) {
                        if (BufferPool.states[i] == 2) {
                            int stamp = BufferPool.stamps[i];
                            if (oldestStamp > stamp) {
                                slot = i;
                                oldestStamp = stamp;
                            }
                        }
                    }
                }
                // Reached only when no slot is free or ready. The exception lists every slot's
                // state and ends run().
                if (slot == -1) {
                    StringBuilder diag = new StringBuilder("ADB messed up:");
                    for (int i = 0; i < 5; i++) diag.append(" idx[").append(i).append("]=").append(BufferPool.states[i]);
                    throw new RuntimeException(diag.toString());
                }
                BufferPool.states[slot] = 1; // Mark as recording-in-progress for OUR buffer
            }
            if (slot != -1) {
                int readEncoding = this.encoding;
                AudioRecord rec = recorder;
                int read = -1;
                readBlock: {
                    try {
                        // The last argument 0 is READ_BLOCKING. 16-bit samples are scaled by
                        // 1/32768, so -32768 becomes -1.0 and 16384 becomes 0.5. A failed read or
                        // an exception skips the conversion.
                        if (readEncoding == 4) {
                            read = rec.read(AudioBuffers.samples[slot], 0, 8192, 0);
                            break readBlock;
                        }
                        read = rec.read(shortBuffer, 0, 8192, 0);
                        if (read <= 0) {
                            break readBlock;
                        }
                    } catch (Exception e) {
                        break readBlock;
                    }
                    float[] samples = AudioBuffers.samples[slot];
                    for (int i = 0; i < read; i++) {
                        samples[i] = shortBuffer[i] / 32768.0F;
                    }
                }
                // Only a complete 8192-sample block counts as full. Partial reads, zero and error
                // codes do not.
                boolean full = read == 8192;
                // Verification read: count the FULL READ and look for a non-zero sample -> open OK.
                // Stop verifying after latching
                if (!verified && !quirkFound) {
                    if (full) {
                        // Five full blocks at 48 kHz are 5 × 8192 / 48000 ≈ 0.85 s of audio.
                        if (++periodicReadCount >= VERIFY_MIN_PERIODIC) {
                            periodicReadsOk = true;
                        }
                        if (!sawNonSilence) {
                            nonSilencedReadSeen = true;
                            // The scan stops at the first non-zero sample, and once one is found
                            // later blocks are not scanned.
                            if (!nonZeroSeen) {
                                float[] samples = AudioBuffers.samples[slot];
                                for (int i = 0; i < 8192; i++) {
                                    if (samples[i] != 0.0F) {
                                        nonZeroSeen = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Passing needs both conditions. The deadline is checked only after a read
                    // returns. Example: full reads that all arrive while sawNonSilence is true
                    // leave nonSilencedReadSeen false and pass as inconclusive. The same reads
                    // with sawNonSilence false and all-zero samples latch the quirk.
                    if (periodicReadsOk && nonZeroSeen) {
                        verified = true;
                        initLog = null;
                        appendLog("verification passed (periodic reads + non-zero samples)");
                    } else if (SystemClock.elapsedRealtimeNanos() >= verifyDeadlineNanos) {
                        if (periodicReadsOk && (nonZeroSeen || !nonSilencedReadSeen)) {
                            verified = true;
                            initLog = null;
                            appendLog("verification inconclusive but not a quirk (OS-silenced the whole window)");
                        } else {
                            finishQuirkCheck("device-quirk verification FAILED after 10s: periodicReads=" + periodicReadsOk
                                    + ", nonZeroSamples=" + nonZeroSeen + ", nonSilencedReads=" + nonSilencedReadSeen);
                        }
                    }
                }
                // A dropped buffer is handed back as free instead of ready
                if (forceSilent || CaptureGate.held) {
                    // While the gate is held every block is dropped. forceSilent drops blocks
                    // until the gate is released and then clears itself.
                    if (!CaptureGate.held) {
                        forceSilent = false;
                    }
                    full = false;
                }
                // The flag is sampled once, so the slot carries the value seen for this block.
                boolean restart = restartRequested;
                synchronized (AudioBuffers.pool) {
                    // Each stamp comes from an increasing sequence, so a later block always looks
                    // newer to the slot search.
                    BufferPool.stamps[slot] = BufferPool.sequence.incrementAndGet();
                    BufferPool.states[slot] = full ? 2 : 0;
                    BufferPool.restartFlags[slot] = restart;
                }
                if (full) {
                    // notify wakes one waiter, and only when a ready block was published.
                    Object signal = AudioBuffers.signal;
                    synchronized (signal) {
                        signal.notify();
                    }
                }
                if (restartRequested && !paused) {
                    restartRequested = false;
                }
                continue;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {
            }
        }
        // Stop the watchdog and wait briefly for it before releasing the recorder
        watchdogStopped = true;
        // The join waits at most 1 s, so a stuck watchdog cannot hold up releasing the recorder.
        if (watchdog != null) {
            watchdog.interrupt();
            try { watchdog.join(1000); } catch (InterruptedException ignored) {}
        }
        watchdog = null;
        if (recordingCallback != null && callbackRegistered) {
            AudioManager am = (AudioManager) TunerApp.context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.unregisterAudioRecordingCallback(recordingCallback);
            }
            callbackRegistered = false;
        }
        try {
            // stop is called only while recording, and its exceptions are ignored so that the
            // release still happens.
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) recorder.stop();
        } catch (Exception ignored) {}
        releaseEffects();
        recorder.release(); recorder = null;
        shortBuffer = null;
        activeSource = -1;
        activeEncoding = -1;
        // Message 18 is posted only after everything is released, and only when this open latched
        // a quirk.
        if (quirkFound) TunerApp.handler.sendMessage(Message.obtain(TunerApp.handler, 18));
    }
}
