/*
 * Holds the app's process-wide state as static fields that other classes read and write directly,
 * so a change made by one class is seen by every other user. It covers message and state codes
 * passed between the UI and the worker threads, tuning preferences, audio buffer and FFT
 * parameters, and the table of note frequencies with their names. Derived values such as
 * FFT_BIN_FREQ_RANGE and the length of tonesText are fixed once, when the class is first loaded.
 * sTones only follows the naming preference after refreshTones is called.
 */
package org.lordatec.gstrings;

import java.util.HashSet;
import java.util.Set;

import org.lordatec.gstrings.settings.MicCalibratingActivity;
import org.lordatec.gstrings.settings.OrchestraTuneActivity;

public final class Globals {
	public static boolean PREF_RESET = false;
	public static final String PREF_NAME = "GSTRINGS_PREFS";
	
	// Skin menu item IDs
	public static final int M_SKINS = 1; // skins menu item
	public static final int M_SKIN_DEFAULT = 10;
	public static final int M_SKIN_BLUE = 11;
	public static final int M_SKIN_APRICOT = 12;
	public static final int M_SKIN_REDTINT = 13;
	public static final int M_SKIN_RED = 14;
	public static final int M_SKIN_LIGHTBLUE = 15;

	/**
	 * Gadget thread states passed to setState.
	 */
	public static final int GT_PAUSED = 0;
	public static final int GT_RUNNING = 1;
	public static final int GT_QUITTING = 2;
	public static final int GT_HALTED = 3;

	/**
	 * The GT_, ADP_ and ADC_ state codes use disjoint ranges (0–3, 13–15, 23–25), so a value can
	 * be told apart by its group.
	 */
	public static final int ADP_RUNNING 	= 13;
	public static final int ADP_PAUSED 		= 14;
	public static final int ADP_QUITTING 	= 15;
	
	public static final int ADC_RUNNING 	= 23;
	public static final int ADC_PAUSED 		= 24;
	public static final int ADC_QUITTING 	= 25;
	
	/**
	 * These are Message what codes. The UI codes (101–104) and the worker codes (10–21) do not
	 * overlap, and the handler chosen in Message.obtain decides which set applies.
	 */
	public static final int MSG_GADGET_INVALIDATE = 101;
	public static final int MSG_GALLERY_SELECT = 102;
	public static final int MSG_GADGET_INITED = 103;
	public static final int MSG_UNHANDLED_EXCEPTION = 104;
	
	public static final int MSG_ADP_FILLBUFFER = 10;
	public static final int MSG_ADP_STOP = 11;
	public static final int MSG_ADC_ANALYZEBUFFER = 20;
	public static final int MSG_ADC_STOP = 21;
	
	// Pref values for intensity threshold setting
	public static final String  PREF_KEY_INTENSITY_THRESHOLD_PERCENT	= "MIC_THRESHOLD";
	public static final float   PREF_DEFAULT_INTENSITY_MAX    			= 41262;
	public static final String  PREF_KEY_INTENSITY_MAX              	= "MIC_LEVEL";
	public static int			PREF_DEFAULT_INTENSITY_THRESHOLD_PERCENT= 15;
	public static int			PREF_INTENSITY_THRESHOLD_PERCENT;
	public static float			PREF_INTENSITY_MAX 						= 0;
    public static final String  PREF_KEY_LAST_SELECTED_TONE				= "LAST_SELECTED_TONE";
    public static final String  PREF_KEY_RUN_CNT						= "RUN_CNT";
    public static final int		PREF_DEFAULT_LAST_SELECTED_TONE			= 9;
    /**
     * Holds the current microphone level, where -1 (micIntensityInitValue) means no level has been
     * read yet. Stopping analysis writes that value back, so the next run does not start from a
     * stale reading. Read and write this field, updateMicIntensity and
     * hasRunSinceMicIntensityReset only while holding micIntensityLock.
     */
    public static float micIntensity = -1;
	public static final Object	micIntensityLock 						= new Object();
	public static final float 	micIntensityInitValue 	= -1;
	public static boolean		updateMicIntensity 		= false;
	public static boolean 		hasRunSinceMicIntensityReset = false;
	/**
	 * The default 9 is "a" in all three TONE_NAMES rows. playSelectedNote maps it to ((9+3)%12)+36
	 * = 36, then adds 12 because it is 9 or more, giving tones[48] = 440 Hz.
	 */
	public static int 			toneListSelected = 9; // selected note, index into sTones
	public static int 			toneIdxSelected = 0;
	public static final int 	CENTS_OFFSET = 5;
	/**
	 * 7 octaves of 12 semitones give the 84 entries of default_tones.
	 */
	public static final int 	OCTAVES_COVERED = 7;
	public static float 		LCD_DIP_SCALING_FACTOR;
	
	/**
	 * Equal-tempered semitone frequencies in Hz, rising from 27.5 (index 0, an "a") to 3322.4.
	 * Each entry is about 1.0595 times the one before it, e.g. 27.5 × 1.0595 ≈ 29.1, and index 48
	 * is 440.0.
	 */
	public static float default_tones[] = {
		(float) 27.5,
		(float) 29.1,
		(float) 30.9,
		(float) 32.7,
		(float) 34.6,
		(float) 36.7,
		(float) 38.9,
		(float) 41.2,
		(float) 43.7,
		(float) 46.2,
		(float) 49.0,
		(float) 51.9,
		(float) 55.0,
		(float) 58.3,
		(float) 61.7,
		(float) 65.4,
		(float) 69.3,
		(float) 73.4,
		(float) 77.8,
		(float) 82.4,
		(float) 87.3,
		(float) 92.5,
		(float) 98.0,
		(float) 103.8,
		(float) 110.0,
		(float) 116.5,
		(float) 123.5,
		(float) 130.8,
		(float) 138.6,
		(float) 146.8,
		(float) 155.6,
		(float) 164.8,
		(float) 174.6,
		(float) 185.0,
		(float) 196.0,
		(float) 207.7,
		(float) 220.0,
		(float) 233.1,
		(float) 246.9,
		(float) 261.6,
		(float) 277.2,
		(float) 293.7,
		(float) 311.1,
		(float) 329.6,
		(float) 349.2,
		(float) 370.0,
		(float) 392.0,
		(float) 415.3,
		(float) 440.0,
		(float) 466.2,
		(float) 493.9,
		(float) 523.3,
		(float) 554.4,
		(float) 587.3,
		(float) 622.3,
		(float) 659.3,
		(float) 698.5,
		(float) 740.0,
		(float) 784.0,
		(float) 830.6,
		(float) 880.0,
		(float) 932.3,
		(float) 987.8,
		(float) 1046.5,
		(float) 1108.7,
		(float) 1174.7,
		(float) 1244.5,
		(float) 1318.5,
		(float) 1396.9,
		(float) 1480.0,
		(float) 1568.0,
		(float) 1661.2,
		(float) 1760.0,
		(float) 1864.7,
		(float) 1975.5,
		(float) 2093.0,
		(float) 2217.5,
		(float) 2349.3,
		(float) 2489.0,
		(float) 2637.0,
		(float) 2793.8,
		(float) 2960.0,
		(float) 3136.0,
		(float) 3322.4,
	};	
	
	// Active tone table; shares the default table
	public static float tones[] = default_tones;
	
	/**
	 * The reference is final but the 12 strings are not: refreshTones overwrites them in place, so
	 * every holder of this array sees the new names.
	 */
	public final static String[] sTones = new String[] {
		"c", "c#", "d", "d#", "e", "f", "f#", "g", "g#", "a", "a#", "b"
	};
	
	/**
	 * Has one slot per tone table entry and starts with all 84 entries null.
	 */
	public static String[] tonesText = new String[default_tones.length];
	
	/**
	 * Values are in tenths of a hertz: 275 is 27.5 Hz and 33225 is 3322.5 Hz, which bracket the
	 * ends of default_tones.
	 */
	public static int MAX_FREQ_TENTHS = 33225;
	public static int MIN_FREQ_TENTHS = 275;
	
	public static int[] pitchCents;

	public static boolean ADC_WAIT = true;
	public static final Object ADC_Lock = new Object();
	// Properties of buffer
	public static final int BUFF_WINDOW_CNT  = 3;
	/**
	 * 4096 samples at 11025 Hz take 4096 / 11025 ≈ 0.3715 s, rounded to 372 ms. This constant is
	 * not recomputed if either of those values changes.
	 */
	public static final int BUFF_WINDOW_LEN_MS = 372; // ~ time it takes to fill (will depend on the Globals.BUFF_SAMPLE_RATE)
	public static short BUFF_WINDOW_SIZE = 4096;
	
	public static final int BUFF_WINDOW_EMPTY = 0;
	public static final int BUFF_WINDOW_READY = 1;
	public static final int BUFF_WINDOW_CONSUMER_PROCESSING = 2;
	public static final int BUFF_WINDOW_PRODUCER_PROCESSING = 3;	
	
	public static int BUFF_SAMPLE_RATE = 11025;
	
	/** Hz per bin: 11025 / 4096 = 2.69. */
	public static float FFT_BIN_FREQ_RANGE = (float)BUFF_SAMPLE_RATE / BUFF_WINDOW_SIZE;
	/**
	 * Below 30 Hz lie only the first two table entries (27.5 and 29.1), and 3322 sits at the top
	 * of the table. Like FFT_BIN_FREQ_RANGE, the bin count derived from these is computed once
	 * when the class loads, so later changes to BUFF_SAMPLE_RATE or BUFF_WINDOW_SIZE do not update
	 * it.
	 */
	public static final int FFT_IGNORE_FREQ_BELOW = 30;
	public static final int FFT_IGNORE_FREQ_ABOVE = 3322;

	/** 30 / 2.69 = 11 bins, the last of them just below 30 Hz. */
	public static int FFT_IGNORE_FIRST_BINS_CNT = (int)(FFT_IGNORE_FREQ_BELOW/FFT_BIN_FREQ_RANGE);
	/**
	 * refGStrings must be assigned before UserEventListener is constructed, because its field
	 * initializers call findViewById and getApplicationContext on it.
	 */
	public static GStrings refGStrings;
	public static OrchestraTuneActivity refOTActivity;
	public static MicCalibratingActivity refMicActivity;
	public static final int MIC_INTENSITY_VALUE_READY = 301;
	public static final int OT_ADJUSTED_VALUE_READY = 303;
	public static float toneMeasured = 0;
	public static final float TONE_MEASURED_INITVALUE = 0;
	public static float micIntensityThreshold = 0;
	/**
	 * These are the values of GStrings.pressedState. Each main button starts its action only from
	 * APP_STATE_IDLE, and otherwise sets the state back to idle.
	 */
	public static final int APP_STATE_IDLE 			= 0;
	public static final int APP_STATE_PLAYTONE 		= 1;
	public static final int APP_STATE_ANALYZETONE	= 2;
	public static final int APP_STATE_ANALYZEAUTO	= 3;
	
	// for activity result
	public static final int SETTINGS_ACTIVITY_REQ_CODE = 701;
	public static final int INFO_ACTIVITY_REQ_CODE = 702;
	public static int GADGET_UPDATE_NEEDLE_MS;

	/**
	 * Holds the thread and throwable of the last uncaught exception, which PooExceptionHandler
	 * stores before it posts MSG_UNHANDLED_EXCEPTION.
	 */
	static Thread t;	
	static Throwable e;

	public static boolean IS_CALIBRATING = false; // Mic calibrating activity?
	public static boolean IS_OT_ACTIVE = false;	// Orchestra tune activity?

	/**
	 * PooExceptionHandler copies the default handler it was constructed with into this field when
	 * it handles an uncaught exception.
	 */
	static Thread.UncaughtExceptionHandler DefaultExceptionHandler = null;
	
	// Menu item IDs
	public static final int M_SETTINGS = 0; 
	public static final int M_INFO = 2;

	/** Tone naming preference: index into TONE_NAMES, 1 being the names of sTones' initializer. */
	public static short toneNames = 1;
	/** Index into settings.Temperaments, 0 being equal temperament. */
	public static int temperament = 0;
	public static int sdkVersion;
	public static String versionName;
	/** NDK preference: 0 boost responsiveness, 1 boost precision, 2 boost battery life. */
	public static short ndkSetting;
	public static boolean landscape;
	/** Position of the AdView in its container. */
	public static int adViewIndex = 0;
	public static Set<String> adKeywords = new HashSet<String>();
	public static boolean dbInitialized;
	public static boolean display137;
	public static boolean bug8kHz;
	public static boolean bug16kHz;
	public static boolean blindUser;
	/** Gadget scale: 2 non-linear, 1 linear. */
	public static float scaleMode;
	/** Semitones the gadget scale spans on each side of the centre, 0 meaning half a semitone. */
	public static short scaleRange;
	public static short octave;

	/**
	 * toneNames selects the row. Row 0 names the last two semitones "b" and "h", row 1 equals the
	 * sTones initializer, and row 2 uses solfège syllables. Each row must keep 12 entries in the
	 * same c-to-b semitone order.
	 */
	private static final String[][] TONE_NAMES = {
		{ "c", "c#", "d", "d#", "e", "f", "f#", "g", "g#", "a", "b", "h" },
		{ "c", "c#", "d", "d#", "e", "f", "f#", "g", "g#", "a", "a#", "b" },
		{ "do", "do#", "re", "re#", "mi", "fa", "fa#", "sol", "sol#", "la", "la#", "si" },
	};

	/** Rewrites the 12 entries of sTones for the naming preference toneNames. */
	public static void refreshTones() {
		// Copies row toneNames over sTones. A toneNames value outside 0–2 throws
		// ArrayIndexOutOfBoundsException, and the names change only when this is called after
		// toneNames changes.
		System.arraycopy(TONE_NAMES[toneNames], 0, sTones, 0, sTones.length);
	}
}
