package org.lordatec.gstrings.settings;

import android.preference.Preference;

import org.lordatec.gstrings.Globals;

/** Stores the 16 kHz bug setting in Globals as soon as it changes. */
public class Pref16kHzBugListener implements Preference.OnPreferenceChangeListener {
	private final SettingsActivity activity;

	public Pref16kHzBugListener(SettingsActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Globals.bug16kHz = (Boolean) newValue;
		return true;
	}
}
