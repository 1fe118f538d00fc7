/*
 * Drives the microphone calibration and orchestra tuning screens the way a user reaches them. The
 * main screen opens settings from its menu, the test finds the preference whose intent names the
 * wanted screen, and it starts that screen with that intent. The microphone tests feed a sine
 * through the shadowed recorder, start and stop a level test, and check what OK and Cancel leave
 * in the shared preferences. The tuning tests move the reference pitch with the step buttons or by
 * recording, then check the stored reference and note 48 of Globals.tones, including the dialog
 * that asks before large moves. Every test relies on AppTestCase.stopApp to reset the process-wide
 * state afterwards.
 */
package org.lordatec.gstrings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import org.lordatec.gstrings.settings.MicCalibratingActivity;
import org.lordatec.gstrings.settings.OrchestraTuneActivity;
import org.lordatec.gstrings.settings.SettingsActivity;

/** The microphone calibration and orchestra tuning screens, started from the settings' entries. */
public class CalibrationScreensTest extends AppTestCase {

	/** Starts the screen that the settings entry for it opens. */
	@SuppressWarnings("deprecation")
	private <T extends Activity> ActivityController<T> openFromSettings(Class<T> screen) {
		// start() fills controller and activity with the main screen; controller is paused below
		// and torn down by stopApp.
		start();
		// Under Robolectric the menu click only records the intent it starts, and the settings
		// screen is built from that recorded intent on the next line.
		shadowOf(activity).clickMenuItem(GStrings.SETTINGS);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// Pauses the main screen, as a device does when another screen covers it.
		controller.pause();
		// The intent is taken from the inflated preference tree rather than built here, so the
		// test fails if the settings entry is missing or points at another class.
		Intent intent = find(settings.getPreferenceScreen(), screen.getName());
		assertNotNull(intent);
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/**
	 * Depth-first search. Each preference's own intent is checked before a group is descended
	 * into, and the first match wins. Returns null when no preference in the tree has an intent
	 * for className.
	 */
	private static Intent find(PreferenceGroup group, String className) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			Intent intent = preference.getIntent();
			if (intent != null && className.equals(intent.getComponent().getClassName())) {
				return intent;
			}
			if (preference instanceof PreferenceGroup) {
				intent = find((PreferenceGroup)preference, className);
				if (intent != null) {
					return intent;
				}
			}
		}
		return null;
	}

	@Test
	public void aTestedLevelIsStoredOnOk() {
		// A steady 440 Hz sine gives the level test something constant to measure.
		feedMicrophone(440);
		final MicCalibratingActivity mic = openFromSettings(MicCalibratingActivity.class).get();
		final SeekBar bar = (SeekBar)mic.findViewById(R.id.micPBar);
		Button test = (Button)mic.findViewById(R.id.micTest);
		// The first click starts the level test; OK stays disabled while it runs.
		test.performClick();
		assertFalse(mic.findViewById(R.id.micOk).isEnabled());
		// The bar's secondary progress shows the live level, so a value above zero shows that
		// samples reached the screen.
		waitFor(new Condition() { public boolean met() { return bar.getSecondaryProgress() > 0; } });
		assertTrue(Globals.PREF_INTENSITY_MAX > 0);

		// The second click stops the test: the calibrating flag clears and the live level on the
		// bar drops to 0, while PREF_INTENSITY_MAX keeps the measured peak.
		test.performClick();
		assertFalse(Globals.IS_CALIBRATING);
		assertEquals(0, bar.getSecondaryProgress());
		bar.setProgress(40);
		// The level is read before OK so that the stored MIC_LEVEL can be compared with it exactly
		// (delta 0), next to the threshold of 40 taken from the bar.
		float level = Globals.PREF_INTENSITY_MAX;
		mic.findViewById(R.id.micOk).performClick();
		assertEquals(level, activity.prefs.getFloat("MIC_LEVEL", 0), 0);
		assertEquals(40, activity.prefs.getInt("MIC_THRESHOLD", 0));
		assertTrue(mic.isFinishing());
	}

	@Test
	public void cancelStoresNothingAndLeavingStopsTheTest() {
		feedMicrophone(440);
		ActivityController<MicCalibratingActivity> screen = openFromSettings(MicCalibratingActivity.class);
		MicCalibratingActivity mic = screen.get();
		mic.findViewById(R.id.micTest).performClick();
		assertTrue(Globals.IS_CALIBRATING);
		// Pausing in the middle of a test must clear both the calibrating flag and
		// Globals.refMicActivity; resuming afterwards brings the screen back for the Cancel check.
		screen.pause();
		assertFalse(Globals.IS_CALIBRATING);
		assertNull(Globals.refMicActivity);
		screen.resume();

		// The default of -1 stands for a missing key. The bar is moved 30 above the stored
		// threshold so that a wrongly saved value would show.
		int threshold = activity.prefs.getInt("MIC_THRESHOLD", -1);
		((SeekBar)mic.findViewById(R.id.micPBar)).setProgress(threshold + 30);
		// Cancel must leave MIC_THRESHOLD unchanged and still close the screen.
		mic.findViewById(R.id.micCancel).performClick();
		assertEquals(threshold, activity.prefs.getInt("MIC_THRESHOLD", -1));
		assertTrue(mic.isFinishing());
	}

	@Test
	public void aRecordedPitchBecomesTheReferenceAndRecalibrates() {
		// 442 Hz is 2 Hz away from the default 440, so a recorded value can be told apart from the
		// default.
		feedMicrophone(442);
		final OrchestraTuneActivity tune = openFromSettings(OrchestraTuneActivity.class).get();
		final TextView custom = (TextView)tune.findViewById(R.id.otTextCustomFreq);
		assertEquals("440.0", ((TextView)tune.findViewById(R.id.otTextDefaultFreq)).getText().toString());
		// The large step is 1 Hz (440 clicks reach 880 below), so 440.0 + small step − 1.0 = 439.1
		// makes the small step 0.1 Hz.
		tune.findViewById(R.id.otMore).performClick();
		tune.findViewById(R.id.otLotLess).performClick();
		assertEquals("439.1", custom.getText().toString());

		((ToggleButton)tune.findViewById(R.id.otButtonRecord)).setChecked(true);
		// OK is disabled while recording runs.
		assertFalse(tune.findViewById(R.id.otOk).isEnabled());
		// Waits until the custom frequency on screen reads within 1 Hz of the 442 Hz being played.
		waitFor(new Condition() { public boolean met() { return Math.abs(Float.parseFloat(custom.getText().toString()) - 442) < 1; } });
		((ToggleButton)tune.findViewById(R.id.otButtonRecord)).setChecked(false);
		assertFalse(Globals.IS_OT_ACTIVE);

		// 442 Hz is about 7.9 cents above 440 (1200·log2(442/440)), less than a semitone, so OK
		// stores the value without a confirm dialog.
		tune.findViewById(R.id.otOk).performClick();
		assertTrue(tune.isFinishing());
		float stored = activity.prefs.getFloat("prefOTReferenceFreq_key", 0);
		assertEquals(442, stored, 1);
		// tones[48] follows the stored reference to within 0.05 Hz, which shows the table was
		// recalculated from it.
		assertEquals(stored, Globals.tones[48], 0.05f);
	}

	@Test
	public void aReferenceAnOctaveUpKeepsTheTable() {
		// No microphone feed: only the step buttons set the reference here.
		OrchestraTuneActivity tune = openFromSettings(OrchestraTuneActivity.class).get();
		// 440 large steps of 1 Hz raise the reference from 440 to 880, exactly one octave.
		for (int i = 0; i < 440; i++) {
			tune.findViewById(R.id.otLotMore).performClick();
		}
		tune.findViewById(R.id.otOk).performClick();
		// An octave is more than a semitone, so OK first shows a dialog; its positive button
		// confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(880, activity.prefs.getFloat("prefOTReferenceFreq_key", 0), 0);
		// The preference keeps 880, yet tones[48] stays at 440: a reference exactly one octave up
		// leaves the table as it was.
		assertEquals(440, Globals.tones[48], 0.05f);
	}

	@Test
	public void moreThanASemitoneAsksFirst() {
		OrchestraTuneActivity tune = openFromSettings(OrchestraTuneActivity.class).get();
		// 30 large steps give 470 Hz, about 114 cents above 440 (1200·log2(470/440)), which is
		// more than the 100 cents of a semitone.
		for (int i = 0; i < 30; i++) {
			tune.findViewById(R.id.otLotMore).performClick();
		}
		assertTrue(Integer.parseInt(((TextView)tune.findViewById(R.id.otTextCentDistance)).getText().toString()) > 100);

		tune.findViewById(R.id.otOk).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button declines: the screen stays open and the stored reference stays at
		// 440.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(tune.isFinishing());
		assertEquals(440, activity.prefs.getFloat("prefOTReferenceFreq_key", 0), 0);

		// Asking again and confirming stores 470 and recalculates tones[48] to match it.
		tune.findViewById(R.id.otOk).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(tune.isFinishing());
		assertEquals(470, activity.prefs.getFloat("prefOTReferenceFreq_key", 0), 0);
		assertEquals(470, Globals.tones[48], 0.05f);
	}
}
