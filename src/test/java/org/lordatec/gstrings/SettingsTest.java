/*
 * These tests open the settings screen from the main activity's menu and change preferences
 * directly on their preference objects. They then hand a RESULT_OK back and check what the main
 * activity applied: sample rate and window size, temperament tones, the gadget's scale, tone names
 * and the sampling thread's analysis options. openSettings must run first, because it fills the
 * settings field and the intent that returnFromSettings reuses. The main activity is paused while
 * settings is open and resumed on return, as a real screen switch would do.
 */
package org.lordatec.gstrings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreferenceResetDefaults;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import org.lordatec.gstrings.engine.fft.SignalWindow;
import org.lordatec.gstrings.gadget.GadgetThread;
import org.lordatec.gstrings.settings.SettingsActivity;
import org.lordatec.gstrings.settings.Temperaments;

/** The settings screen opened from the menu, and what GStrings applies on return. */
public class SettingsTest extends AppTestCase {
	/**
	 * Null until openSettings builds it from the started intent.
	 */
	private SettingsActivity settings;
	private Intent settingsIntent;

	/**
	 * Asserts that the menu item started SettingsActivity, then pauses the main activity before
	 * building the settings screen, as when one screen covers another.
	 */
	private void openSettings() {
		assertTrue(shadowOf(activity).clickMenuItem(GStrings.SETTINGS));
		settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
		controller.pause();
		settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
	}

	/**
	 * Unchecked cast: the caller's variable type decides T, so a mismatched preference fails with
	 * ClassCastException at the assignment. Keys are read from string resources rather than
	 * written out.
	 */
	@SuppressWarnings("deprecation")
	private <T> T preference(int keyId) {
		return (T)settings.findPreference(settings.getString(keyId));
	}

	/**
	 * The result is delivered with the same intent that started settings, so it matches the
	 * pending request. Idling the main looper runs posted work, such as dialogs, toasts and
	 * redraws, before the asserts.
	 */
	private void returnFromSettings() {
		settings.finish();
		shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_OK, null);
		controller.resume();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reads private fields by reflection; owner is null for static fields, as with GadgetThread's
	 * fields.
	 */
	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * The activity's own preferences, the store the settings screen writes to.
	 */
	private SharedPreferences prefs() {
		return activity.prefs;
	}

	@Test
	public void boostPrecisionSamplesMoreAndStillMeasures() {
		feedMicrophone(440);
		start();
		openSettings();
		ListPreference ndk = preference(R.string.prefNDK_key);
		ndk.setValue("1");
		returnFromSettings();

		// List value "1" gives 22050 Hz with an 8192-sample window, and the window size is also
		// stored.
		assertEquals(22050, Globals.BUFF_SAMPLE_RATE);
		assertEquals(8192, Globals.BUFF_WINDOW_SIZE);
		assertEquals(8192, prefs().getInt("sampleWindowSizeKey", 0));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("boost precision"));

		activity.analyzeButton.performClick();
		// Polls until the measured tone is within 2 Hz of the 440 Hz fed to the microphone.
		waitFor(new Condition() { public boolean met() { return Math.abs(Globals.toneMeasured - 440) < 2; } });
	}

	@Test
	public void batteryLifeSamplesAt11025() {
		start();
		openSettings();
		ListPreference ndk = preference(R.string.prefNDK_key);
		ndk.setValue("2");
		returnFromSettings();
		assertEquals(11025, Globals.BUFF_SAMPLE_RATE);
		assertEquals(4096, Globals.BUFF_WINDOW_SIZE);
	}

	@Test
	public void aTemperamentMovesTheTonesByItsCents() {
		start();
		openSettings();
		ListPreference temperament = preference(R.string.prefTemperament_key);
		assertArrayEquals(Temperaments.names, temperament.getEntries());
		temperament.setValue("1");
		returnFromSettings();

		// Index 48 is A at 440 Hz; index 55, seven half steps up, is the fifth.
		assertEquals(440.0f, Globals.tones[48], 0.05f);
		// a pure fifth above A: 440 * 3 / 2
		assertEquals(660.0f, Globals.tones[55], 0.1f);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Pythagorean"));
	}

	@Test
	public void scaleRangeOneRedrawsTheGadgetWithOneLabelEachSide() throws Exception {
		start();
		BitmapSurfaceHolder surface = attachSurface();
		// Waits for a first drawn tone so the captured row is not a blank surface.
		waitFor(new Condition() { public boolean met() { return GadgetThread.displayedToneIdx != 0; } });
		int[] before = new int[surface.bitmap.getWidth()];
		// One pixel row a quarter of the way down; a differing row after return shows the gadget
		// was redrawn.
		surface.bitmap.getPixels(before, 0, before.length, 0, surface.bitmap.getHeight() / 4, before.length, 1);
		openSettings();
		ListPreference range = preference(R.string.prefScaleRange_key);
		range.setValue("1");
		returnFromSettings();

		assertEquals(1, field(null, GadgetThread.class, "labelsEachSide"));
		assertEquals(100, field(null, GadgetThread.class, "halfSteps"));
		int[] after = new int[before.length];
		surface.bitmap.getPixels(after, 0, after.length, 0, surface.bitmap.getHeight() / 4, after.length, 1);
		assertFalse(Arrays.equals(before, after));
	}

	@Test
	public void toneNamesRenameTheGalleryAndTheButtons() {
		start();
		openSettings();
		ListPreference names = preference(R.string.prefToneNames_key);
		names.setValue("2");
		returnFromSettings();
		// Index 11 is the twelfth tone of the octave.
		assertEquals("si", activity.toneGallery.adapter.mToneViews[11].getText().toString());
		assertEquals("Sound\n'la'", activity.playButton.getText().toString());
	}

	@Test
	public void analysisOptionsReachTheConsumerAndANoteWithHarmonicsIsMeasured() throws Exception {
		feedMicrophone(440, 7000, 5000, 4000, 3000, 2000, 1000);
		start();
		openSettings();
		CheckBoxPreference hps = preference(R.string.prefUseHPS_key);
		hps.setChecked(true);
		ListPreference factor = preference(R.string.prefHPSFactor_key);
		factor.setValue("4");
		ListPreference window = preference(R.string.prefWindowFunction_key);
		window.setValue("0");
		CheckBoxPreference rounding = preference(R.string.prefFFTRounding_key);
		// Flipping whatever the default was lets the later assert prove that the new value reached
		// the consumer.
		rounding.setChecked(!rounding.isChecked());
		returnFromSettings();

		Class<?> consumer = GStrings.sampleThread.getClass();
		assertEquals(4, field(GStrings.sampleThread, consumer, "mHPSFactor"));
		assertEquals(rounding.isChecked(), field(GStrings.sampleThread, consumer, "mFFT_ROUNDING"));
		assertEquals(SignalWindow.WINDOW_GAUSS, ((SignalWindow)field(GStrings.sampleThread, consumer, "mWF")).type);
		// the harmonic product spectrum of four harmonics neither overflows nor takes an octave
		activity.analyzeButton.performClick();
		// A fixed wait lets the sampling thread analyse a few windows before the measured tone is
		// read.
		Thread.sleep(1500);
		assertEquals(440, Globals.toneMeasured, 2);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void bugFlagsAreStoredAtOnce() {
		start();
		openSettings();
		// performClick goes through each checkbox's click handling, so the flags and the stored
		// value are checked without returning to the main activity.
		PreferenceScreen screen = settings.getPreferenceScreen();
		((CheckBoxPreference)preference(R.string.pref8kHzBug_key)).performClick(screen);
		((CheckBoxPreference)preference(R.string.pref16kHzBug_key)).performClick(screen);
		assertTrue(Globals.bug8kHz);
		assertTrue(Globals.bug16kHz);
		assertTrue(prefs().getBoolean("pref8kHzBug_key", false));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void resetRestoresTheDefaultsAndClosesTheScreen() {
		start();
		openSettings();
		ListPreference ndk = preference(R.string.prefNDK_key);
		// A non-default value first, so the reset has something to restore.
		ndk.setValue("2");
		DialogPreferenceResetDefaults reset = preference(R.string.prefDefaults_key);
		reset.performClick(settings.getPreferenceScreen());
		AlertDialog dialog = (AlertDialog)reset.getDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog's positive button before the stored values are read.
		ShadowLooper.idleMainLooper();

		assertEquals("0", prefs().getString("prefNDK_key", null));
		assertEquals(440f, prefs().getFloat("prefOTReferenceFreq_key", 0), 0);
		assertTrue(settings.isFinishing());
	}
}
