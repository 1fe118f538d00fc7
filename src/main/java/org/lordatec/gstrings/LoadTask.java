/*
 * Runs the slow start-up off the UI thread. doInBackground copies the preferences into Globals,
 * fills the gadget's static tables, and calls activity.calibrate with this task so calibrate can
 * report progress. It then creates the sample buffer and both audio threads in GStrings' static
 * fields. Each reportProgress reaches onProgressUpdate on the UI thread, which moves the splash
 * bar. onPostExecute marks the app initialized, builds the layout, and warns if loading took too
 * long.
 */
package org.lordatec.gstrings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import org.lordatec.gstrings.engine.AudioDataBuffer;
import org.lordatec.gstrings.engine.AudioDataConsumer;
import org.lordatec.gstrings.engine.AudioDataProducer;
import org.lordatec.gstrings.gadget.GadgetThread;

/**
 * Loads the preferences, calibrates the tone tables and creates the audio threads in the
 * background while the splash shows the progress; then sets up the main layout.
 */
public class LoadTask extends AsyncTask<Void, Integer, Void> {
	/** Loading longer than this shows the timeout warning. */
	static final long TIMEOUT_MS = 10000;

	private final GStrings activity;

	public LoadTask(GStrings activity) {
		this.activity = activity;
	}

	/** Called by GStrings.calibrate() while it fills the cents table. */
	public void reportProgress(int progress) {
		// Safe to call from the background thread during calibrate, because publishProgress
		// delivers the value to onProgressUpdate on the UI thread.
		publishProgress(progress);
	}

	@Override
	protected Void doInBackground(Void... params) {
		final SharedPreferences prefs = activity.prefs;
		final Resources res = activity.resources;

		// The value is kept as a short, so a window size above 32767 does not fit.
		Globals.BUFF_WINDOW_SIZE = (short)prefs.getInt(res.getString(R.string.sampleWindowSizeKey), 4096);
		Globals.BUFF_SAMPLE_RATE = prefs.getInt(res.getString(R.string.sampleRate), 22050);
		Globals.display137 = prefs.getBoolean(res.getString(R.string.prefDisplay137_key), true);
		Globals.bug8kHz = prefs.getBoolean(res.getString(R.string.pref8kHzBug_key), false);
		Globals.bug16kHz = prefs.getBoolean(res.getString(R.string.pref16kHzBug_key), false);
		Globals.blindUser = prefs.getBoolean(res.getString(R.string.prefBlindUser_key), false);
		// A non-linear scale becomes mode 2 and a linear one mode 1.
		Globals.scaleMode = (prefs.getBoolean(res.getString(R.string.prefNonLinearScale_key), true) ? 2 : 1);
		// These settings are stored as strings, so a non-numeric value makes the parse throw
		// NumberFormatException. The gadget receives the range only after Globals holds it.
		Globals.scaleRange = Short.parseShort(prefs.getString(res.getString(R.string.prefScaleRange_key), "2"));
		GadgetThread.setScaleRange(Globals.scaleRange);
		Globals.octave = Short.parseShort(prefs.getString(res.getString(R.string.prefOctave_key), "1"));
		Globals.toneNames = Short.parseShort(prefs.getString(res.getString(R.string.prefToneNames_key), "1"));
		Globals.temperament = Integer.parseInt(prefs.getString(res.getString(R.string.prefTemperament_key), "0"));
		// Runs after octave, tone names and temperament are all set, so the tones are rebuilt from
		// the new values.
		Globals.refreshTones();

		GadgetThread.initStaticMembers();
		GadgetThread.precomputeNeedleSpeeds();

		// With no saved reference, calibration uses note 0 at 440 Hz.
		activity.calibrate(prefs.getInt(res.getString(R.string.prefOTReferenceNote_key), 0),
				prefs.getFloat(res.getString(R.string.prefOTReferenceFreq_key), 440f),
				Globals.temperament, Globals.BUFF_WINDOW_SIZE, this);

		// The buffer is sized from the window size that was read above.
		GStrings.sampleBuffer = new AudioDataBuffer(Globals.BUFF_WINDOW_SIZE);
		GStrings.sampleThread = new AudioDataConsumer();
		GStrings.sampleThread.updatePreferences();
		GStrings.pitchDetectThread = new AudioDataProducer();

		Globals.toneListSelected = prefs.getInt(Globals.PREF_KEY_LAST_SELECTED_TONE, Globals.PREF_DEFAULT_LAST_SELECTED_TONE);
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		ProgressBar bar = (ProgressBar)activity.findViewById(R.id.splashProgress);
		// The splash bar may already be gone, in which case the update is skipped.
		if(bar != null) {
			bar.setProgress(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		// Set before setupLayout runs. StartExample polls this flag to know that loading has
		// finished.
		GStrings.initialized = true;
		activity.setupLayout(activity.resources);
		// For example, a start at 0 ms and a finish at 12000 ms give 12000 > 10000, so the warning
		// shows; exactly 10000 ms does not show it.
		if(System.currentTimeMillis() - activity.startTime > TIMEOUT_MS) {
			activity.showDialog(GStrings.DLG_TIMEOUT_WARNING);
		}
	}
}
