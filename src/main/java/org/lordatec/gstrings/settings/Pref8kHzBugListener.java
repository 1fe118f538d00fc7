package org.lordatec.gstrings.settings;

import android.preference.Preference;

import org.lordatec.gstrings.Globals;

/** Stores the 8 kHz bug setting in Globals as soon as it changes. */
public class Pref8kHzBugListener implements Preference.OnPreferenceChangeListener {
	private final SettingsActivity activity;

	public Pref8kHzBugListener(SettingsActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Globals.bug8kHz = (Boolean) newValue;
		return true;
	}
}
