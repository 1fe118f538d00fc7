/*
 * Resets the app's settings from a confirmation dialog: a positive click clears the shared
 * preferences, writes a fixed set of defaults and closes the settings activity. resetPreferences
 * is static and takes the editor and resources as arguments, so it can run without the dialog. It
 * writes every value to one editor and commits once at the end. setActivity must be called before
 * the dialog is confirmed, because onClick reads resources from that activity and then finishes
 * it.
 */
package android.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.AttributeSet;

import org.lordatec.gstrings.Globals;
import org.lordatec.gstrings.R;
import org.lordatec.gstrings.settings.SettingsActivity;

public class DialogPreferenceResetDefaults extends DialogPreference implements DialogInterface.OnClickListener {
	public SettingsActivity activity;
	
	public DialogPreferenceResetDefaults(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    super.onClick(dialog, which);
	    if (which == DialogInterface.BUTTON_POSITIVE) {
	    	SharedPreferences.Editor e = getSharedPreferences().edit();
	    	resetPreferences(e, activity.getResources());	
	    	// The settings screen is closed only after the reset has committed; a negative or
	    	// neutral button leaves both the preferences and the activity unchanged.
	    	activity.finish();
	    }
	}
	
	public void setActivity(SettingsActivity activity) {
		this.activity = activity;
	}
	
    static public void resetPreferences(SharedPreferences.Editor e, Resources res) {
		// On commit, an editor's clear is applied before its puts, so every key not written below
		// is removed and each listed key keeps the value written here.
		e.clear();

        // record the application version
		try {
			PackageInfo info = Globals.refGStrings.getPackageManager().getPackageInfo(Globals.refGStrings.getPackageName(), PackageManager.GET_META_DATA);
			e.putInt("RELEASE_VERSION", info.versionCode);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		// The run count is copied back from the application object, so a reset does not zero it.
		e.putInt(Globals.PREF_KEY_RUN_CNT, Globals.refGStrings.runCount);
		e.putInt("SKIN", Globals.M_SKIN_DEFAULT);

		e.putInt(Globals.PREF_KEY_LAST_SELECTED_TONE, Globals.PREF_DEFAULT_LAST_SELECTED_TONE);
		// Defaults are picked by position in the resource value arrays, for example index 1 for
		// octave and index 2 for scale range; an array shorter than its index throws here before
		// commit, leaving stored preferences untouched.
		e.putString(res.getString(R.string.prefOptimizeFor_key), res.getStringArray(R.array.OptimizeForValues)[0]);
		e.putString(res.getString(R.string.prefOctave_key), res.getStringArray(R.array.OctaveValues)[1]);
		e.putString(res.getString(R.string.prefToneNames_key), res.getStringArray(R.array.ToneNamesValues)[1]);
		e.putFloat(Globals.PREF_KEY_INTENSITY_MAX, 33333.0F);
		e.putInt(Globals.PREF_KEY_INTENSITY_THRESHOLD_PERCENT, Globals.PREF_INTENSITY_THRESHOLD_PERCENT);

		e.putInt(res.getString(R.string.prefOTReferenceNote_key), 0);
		e.putFloat(res.getString(R.string.prefOTReferenceFreq_key), 440.0F);
		// Temperament is stored as the string "0", while the reference note is stored as the int
		// 0.
		e.putString(res.getString(R.string.prefTemperament_key), "0");
		e.putBoolean(res.getString(R.string.prefUseHPS_key), false);
		e.putString(res.getString(R.string.prefHPSFactor_key), res.getStringArray(R.array.HPSFactorValues)[0]);
		e.putString(res.getString(R.string.prefWindowFunction_key), res.getStringArray(R.array.WindowFunctionValues)[0]);
		e.putBoolean(res.getString(R.string.prefFFTRounding_key), true);
		e.putBoolean(res.getString(R.string.prefDisplay137_key), true);
		e.putBoolean(res.getString(R.string.prefNonLinearScale_key), true);
		e.putString(res.getString(R.string.prefScaleRange_key), res.getStringArray(R.array.ScaleRangeValues)[2]);
		e.putBoolean(res.getString(R.string.pref8kHzBug_key), false);
		e.putBoolean(res.getString(R.string.pref16kHzBug_key), false);
		e.putString(res.getString(R.string.prefNDK_key), res.getStringArray(R.array.UseNdkForValues)[0]);
		e.putInt(res.getString(R.string.sampleWindowSizeKey), 4096);
		e.putInt(res.getString(R.string.sampleRate), 22050);
		e.commit();
	}	
	
}
