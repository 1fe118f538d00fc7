package org.lordatec.gstrings.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreferenceResetDefaults;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import org.lordatec.gstrings.Globals;
import org.lordatec.gstrings.R;

public class SettingsActivity extends PreferenceActivity {

	CheckBoxPreference soundBugPref;
	CheckBoxPreference micBugPref;

    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);    
        
        //custom preferences name
        getPreferenceManager().setSharedPreferencesName(Globals.PREF_NAME);
        addPreferencesFromResource(R.layout.preferences);
        
        //pass this activity to the reset defaults preference
        DialogPreferenceResetDefaults prefDefaultReset = (DialogPreferenceResetDefaults)findPreference(getResources().getText(R.string.prefDefaults_key));
        prefDefaultReset.setActivity(this);
        
        //set temperament list for dialog, entries and corresponding values
        ListPreference subModeList = (ListPreference) findPreference(getResources().getString(R.string.prefTemperament_key));
        subModeList.setEntries(Temperaments.names);
        // Names and values are paired by position, so both arrays must have the same length and
        // order.
        subModeList.setEntryValues(Temperaments.values);
        
        soundBugPref = (CheckBoxPreference) findPreference(getResources().getString(R.string.pref8kHzBug_key));
        micBugPref = (CheckBoxPreference) findPreference(getResources().getString(R.string.pref16kHzBug_key));
        	
        //set listeners for the bugfix preferences
        //these get called before the new value is stored in prefs
        soundBugPref.setOnPreferenceChangeListener(new Pref8kHzBugListener(this));
        micBugPref.setOnPreferenceChangeListener(new Pref16kHzBugListener(this));
    }
}
