/*
 * Inflates every layout the app uses and checks that each view id the code looks up is present,
 * and that the gadget and tone gallery are the app's own view classes. It then builds the settings
 * screen and checks that each preference key resolves to a preference, and that the defaults entry
 * has the reset dialog type. It runs on a plain Activity with its own runner, without the main
 * screen's start-up or AppTestCase's cleanup.
 */
package org.lordatec.gstrings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.preference.DialogPreferenceResetDefaults;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.lordatec.gstrings.gadget.GadgetSV;
import org.lordatec.gstrings.gadget.ToneGallery;
import org.lordatec.gstrings.settings.SettingsActivity;

/** Every layout inflates with the views that the code looks up, and so does the preference screen. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void layoutsInflateWithTheirViews() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// GStrings.gadgetThread is static and so outlives a single test; this class has no
		// AppTestCase cleanup, so it clears the field itself before inflating GadgetSV.
		GStrings.gadgetThread = null;
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Both orientations must carry the same shared views.
		for (int layout : new int[] { R.layout.main_portrait, R.layout.main_landscape }) {
			View main = inflater.inflate(layout, null);
			assertTrue(main.findViewById(R.id.gadget) instanceof GadgetSV);
			assertTrue(main.findViewById(R.id.toneGallery) instanceof ToneGallery);
			for (int id : new int[] { R.id.rootContainer, R.id.adContainer, R.id.adContainerContainer,
					R.id.ivSeparatorH, R.id.ivAdSeparatorH, R.id.playTarget, R.id.analyzeTarget, R.id.analyzeAuto }) {
				assertNotNull(main.findViewById(id));
			}
		}
		// The portrait layout keeps its buttons in a bottom container, while the landscape layout
		// splits them into left and right containers.
		assertNotNull(inflater.inflate(R.layout.main_portrait, null).findViewById(R.id.buttonContainerBottom));
		assertNotNull(inflater.inflate(R.layout.main_landscape, null).findViewById(R.id.buttonContainerLeft));
		assertNotNull(inflater.inflate(R.layout.main_landscape, null).findViewById(R.id.buttonContainerRight));
		// Pins the needle update interval at 40 ms.
		assertEquals(40, Globals.GADGET_UPDATE_NEEDLE_MS);

		assertNotNull(inflater.inflate(R.layout.splash, null).findViewById(R.id.splashProgress));
		assertNotNull(inflater.inflate(R.layout.upgrade, null));
		assertNotNull(inflater.inflate(R.layout.nag_dlg_waves, null).findViewById(R.id.WavesNagText));
		assertNotNull(inflater.inflate(R.layout.caltetor_main, null).findViewById(R.id.adFrame));
		// The calibration screen's bar, test button, OK and Cancel must all be present.
		View mic = inflater.inflate(R.layout.calibratemic, null);
		for (int id : new int[] { R.id.micPBar, R.id.micTest, R.id.micOk, R.id.micCancel }) {
			assertNotNull(mic.findViewById(id));
		}
		View tune = inflater.inflate(R.layout.orchestratune, null);
		for (int id : new int[] { R.id.otListOfNotes, R.id.otButtonRecord, R.id.otTextDefaultFreq, R.id.otTextCustomFreq,
				R.id.otTextCentDistance, R.id.otLotLess, R.id.otLess, R.id.otMore, R.id.otLotMore, R.id.otOk, R.id.otCancel }) {
			assertNotNull(tune.findViewById(id));
		}
	}

	@Test
	@SuppressWarnings("deprecation")
	public void thePreferenceScreenHoldsEveryKey() {
		// The settings screen is built directly here, not through the main screen's menu.
		PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (int key : new int[] { R.string.prefOptimizeFor_key, R.string.prefNDK_key, R.string.prefTemperament_key,
				R.string.prefToneNames_key, R.string.prefOctave_key, R.string.prefNonLinearScale_key,
				R.string.prefScaleRange_key, R.string.prefDisplay137_key, R.string.prefBlindUser_key,
				R.string.prefUseHPS_key, R.string.prefHPSFactor_key, R.string.prefWindowFunction_key,
				R.string.prefFFTRounding_key, R.string.pref8kHzBug_key, R.string.pref16kHzBug_key,
				R.string.prefOTReferenceNote_key, R.string.prefOTReferenceFreq_key }) {
			// The key string doubles as the failure message, naming the preference that is
			// missing.
			assertNotNull(settings.getString(key), settings.findPreference(settings.getString(key)));
		}
		// The defaults entry must be the reset-to-defaults dialog preference.
		assertTrue(settings.findPreference(settings.getString(R.string.prefDefaults_key)) instanceof DialogPreferenceResetDefaults);
	}
}
