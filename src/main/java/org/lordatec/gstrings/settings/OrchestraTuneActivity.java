/*
 * Lets the user pick a reference note and nudge a custom frequency in tenths of Hz, showing its
 * distance in cents from the default tone, then saves both to shared preferences and recalibrates
 * the main activity. onResume loads the saved note and frequency, searches octaves for the default
 * tone nearest that frequency, selects the matching spinner entry and refreshes the three text
 * views. The record toggle starts and stops audio capture by messaging pitchDetectThread under
 * AudioDataProducer.lock and switching sampleThread's ADC state, with OK and Cancel disabled while
 * it runs. Globals.refOTActivity points at this activity from onResume until onPause.
 */
package org.lordatec.gstrings.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.lordatec.gstrings.GStrings;
import org.lordatec.gstrings.Globals;
import org.lordatec.gstrings.R;

import org.lordatec.gstrings.engine.AudioDataProducer;

public class OrchestraTuneActivity extends Activity implements OnClickListener,
		OnItemSelectedListener, OnCheckedChangeListener {

	Spinner noteSpinner;
	ToggleButton recordToggle;
	Button lotLessButton;
	Button lessButton;
	Button moreButton;
	Button lotMoreButton;
	TextView defaultFreqView;
	TextView customFreqView;
	TextView centDistanceView;
	Button okButton;
	Button cancelButton;
	SharedPreferences prefs;
	Editor prefsEditor; 
	/**
	 * Custom frequency in Hz; onClick keeps it rounded to tenths so referenceFreq * 10 is a whole
	 * pitchCents index.
	 */
	float referenceFreq;
	short sampleWindowSize;
	/**
	 * Index into Globals.tones of the default tone that the custom frequency is compared with.
	 */
	int referenceIndex;
	/**
	 * Entry k pairs spinner position k with note value OTNoteListValues[k]; that array must be at
	 * least as long as OTNoteList or the loop in onCreate throws.
	 */
	NoteEntry[] noteEntries;
	int referenceNote = 0;
	boolean recording = false;
	public final TuneListener tuneListener = new TuneListener(this, this);
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//create the list of notes
		String[] sortedNotes = getResources().getStringArray(R.array.OTNoteList);
		int[] sortedIndexes = getResources().getIntArray(R.array.OTNoteListValues);
		
		noteEntries = new NoteEntry[sortedNotes.length];
		for (int k = 0; k < sortedNotes.length; k++) { 
			noteEntries[k] = new NoteEntry(this);
			noteEntries[k].position = k;
			noteEntries[k].note = sortedIndexes[k];
			noteEntries[k].name = sortedNotes[k];
		}
		
		setContentView(R.layout.orchestratune);
		
		//initialize activity layout
		noteSpinner = (Spinner) findViewById(R.id.otListOfNotes);
		recordToggle = (ToggleButton) findViewById(R.id.otButtonRecord);
		defaultFreqView = (TextView) findViewById(R.id.otTextDefaultFreq);
		customFreqView = (TextView) findViewById(R.id.otTextCustomFreq);
		centDistanceView = (TextView) findViewById(R.id.otTextCentDistance);
		lotLessButton = (Button) findViewById(R.id.otLotLess);
		lessButton = (Button) findViewById(R.id.otLess);
		moreButton = (Button) findViewById(R.id.otMore);
		lotMoreButton = (Button) findViewById(R.id.otLotMore);
		okButton = (Button) findViewById(R.id.otOk);
		cancelButton = (Button) findViewById(R.id.otCancel);
	
		noteSpinner.setOnItemSelectedListener(this);
		recordToggle.setOnCheckedChangeListener(this);
		lotLessButton.setOnClickListener(this);
	    lessButton.setOnClickListener(this);
	    moreButton.setOnClickListener(this);
	    lotMoreButton.setOnClickListener(this);
	    okButton.setOnClickListener(this);
	    cancelButton.setOnClickListener(this);
	    
	    //get the shared preferences for editing
	    prefs = this.getSharedPreferences(Globals.PREF_NAME, MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}
	
	public void onResume() {
		
	    super.onResume();
	    
	    //reset the toggle button
	    recordToggle.setChecked(false);
		
	    //keep reference to this activity
	    Globals.refOTActivity = this;
		
	    //get current values 
	    referenceNote = prefs.getInt(getResources().getString(R.string.prefOTReferenceNote_key), 0);
	    // Defaults apply only when nothing is stored yet: 440 Hz and a window of 4096.
	    referenceFreq = prefs.getFloat(getResources().getString(R.string.prefOTReferenceFreq_key), 440f);
	    sampleWindowSize = (short)prefs.getInt(getResources().getString(R.string.sampleWindowSizeKey), 4096);
	    
	    //find the octave of the reference note closest to the custom frequency;
	    //pitchCents is indexed by tenths of Hz
	    referenceIndex = referenceNote;
	    // pitchCents is indexed by frequency in tenths of Hz, so 440f reads index 4400. A
	    // frequency at or above pitchCents.length / 10 Hz throws ArrayIndexOutOfBoundsException.
	    int customFreqIndex = Globals.pitchCents[(int)(referenceFreq * 10f)];
	    // The search starts at tones[referenceNote], the lowest octave of the note.
	    int currentDistance = Math.abs(Globals.pitchCents[(int) (Globals.tones[referenceIndex] * 10f)] - customFreqIndex);
	    int previousDistance = Integer.MAX_VALUE;
	
	    // The body always runs once, since any distance is below Integer.MAX_VALUE; it moves up by
	    // 12 while the cent distance shrinks. For example, if octave 4 is nearest, the loop moves
	    // to octave 5, finds a larger distance and exits one octave too high.
	    while (currentDistance < previousDistance) {
	    	previousDistance = currentDistance;
	    	referenceIndex = referenceIndex + 12;
	    	// Stops before reading past tones or pitchCents; referenceIndex is then one octave
	    	// past the last valid one, which the step back below also undoes.
	    	if (referenceIndex >= Globals.tones.length || 
	    			(int) (Globals.tones[referenceIndex] * 10f) >= Globals.pitchCents.length) { 
	    		break;
	    	}
	    	currentDistance = Math.abs(Globals.pitchCents[(int) (Globals.tones[referenceIndex] * 10f)] - customFreqIndex);
	    }
	    
	    //step back one octave
	    if (referenceIndex >= 12) referenceIndex = referenceIndex - 12;
	    
	    //display in spinner the relevant note
	    int spinnerIndex = 0;    
	    // Linear search for the entry holding referenceNote; if none matches it stops on the last
	    // entry.
	    while (noteEntries[spinnerIndex].note != referenceNote && spinnerIndex < noteEntries.length - 1) {
	    	spinnerIndex++;
	    }
	    
	    // When this selection reaches onItemSelected, referenceNote already equals the entry's
	    // note, so the saved custom frequency is not replaced by the default.
	    noteSpinner.setSelection(spinnerIndex);
	    
	    updateDisplay();
	}
	
	public void onPause()
	{
	    super.onPause();
	    
	    //stop recording
	    if (recording == true) { 
			recordToggle.setChecked(false);
		}
	    
	    Globals.refOTActivity = null;
	}

	public void onClick(View v) {
		
		   switch (v.getId()) {
		   case R.id.otLotLess:
			   referenceFreq = (float) (referenceFreq - 1.0);
			   // Rounded to tenths after each step so float error cannot pile up. For example,
			   // 440.0 - 0.1 can come out just off 439.9 and is rounded back to it, keeping it
			   // aligned with pitchCents's tenth-of-Hz index.
			   referenceFreq = Math.round(referenceFreq * 10.0f) / 10.0f;
			   updateDisplay();
		       break;
		   case R.id.otLess:
			   referenceFreq = (float) (referenceFreq - 0.1);
			   referenceFreq = Math.round(referenceFreq * 10.0f) / 10.0f;
			   updateDisplay();
		       break;
		   case R.id.otMore:
			   referenceFreq = (float) (referenceFreq + 0.1);
			   referenceFreq = Math.round(referenceFreq * 10.0f) / 10.0f;
			   updateDisplay();
		       break;
		   case R.id.otLotMore:
			   referenceFreq = (float) (referenceFreq + 1.0);
			   referenceFreq = Math.round(referenceFreq * 10.0f) / 10.0f;
			   updateDisplay();
		       break;
		   case R.id.otOk:
			   // A distance of exactly 100 cents is applied without the warning.
			   if (Integer.parseInt((String) centDistanceView.getText()) > 100) {
				   
				   AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
					dialogBuilder
					.setTitle("Warning")
					.setMessage("Your custom frequency is more than 100 cents away from the default value.\n\nThis is more than a full semitone.\n\nAre you sure you want to do this?")
					.setPositiveButton(android.R.string.yes, new OverrideConfirmListener(this))
					.setNegativeButton(android.R.string.no, new OverrideCancelListener(this)).show();
					// Both branches break, so OK never falls through into the Cancel case.
					break;
			   }
			   else {
				   applyReference();
				   break;
			   }
		   case R.id.otCancel:
			   this.finish();
		       break;
		   }
	}
	
	/** Stores and applies the new reference, then closes the screen. */
	void applyReference() {
		prefsEditor.putInt(getResources().getString(R.string.prefOTReferenceNote_key), referenceNote);
		prefsEditor.putFloat(getResources().getString(R.string.prefOTReferenceFreq_key), referenceFreq);
		prefsEditor.commit();
		// Recalibration uses the current temperament and the window size read in onResume.
		Globals.refGStrings.calibrate(referenceNote, referenceFreq, Globals.temperament, sampleWindowSize, null);
		this.finish();
	}

	/*
	 * Shows the default frequency, the custom frequency and their distance in cents
	 */
	void updateDisplay() {
		
		// Indexes tones by referenceIndex, so onResume or onItemSelected must have set
		// it before this call.
		defaultFreqView.setText(Float.toString(Globals.tones[referenceIndex]));
		customFreqView.setText(Float.toString(referenceFreq));
		// Both frequencies are looked up by tenths-of-Hz index and subtracted; the absolute value
		// drops whether the custom frequency is above or below.
		centDistanceView.setText(Integer.toString(Math.abs(Globals.pitchCents[(int) (Globals.tones[referenceIndex] * 10.f)]
				- Globals.pitchCents[(int) (referenceFreq * 10.f)])));
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Branches on the recording flag, not on isChecked, so each change flips between starting
		// and stopping.
		if (recording) {
			recording = false;
			//stop recording
			synchronized(AudioDataProducer.lock) {
				Message.obtain(GStrings.pitchDetectThread.mHandler, Globals.MSG_ADP_STOP).sendToTarget();
		 	}
			GStrings.sampleThread.setADCState(Globals.ADC_PAUSED);
			Globals.IS_OT_ACTIVE = false;
			okButton.setEnabled(true);			
			cancelButton.setEnabled(true);
		}
		else {
			//start recording
			okButton.setEnabled(false);			
			cancelButton.setEnabled(false);
			if (Globals.micIntensityThreshold == 0) {
				// Computed only while still 0. PREF_INTENSITY_THRESHOLD_PERCENT is a percentage of PREF_INTENSITY_MAX, e.g. 30 *
				// 20000 / 100 = 6000.
				Globals.micIntensityThreshold = (Globals.PREF_INTENSITY_THRESHOLD_PERCENT * Globals.PREF_INTENSITY_MAX) / 100;
			}
			recording = true;
			Globals.IS_OT_ACTIVE = true;
			synchronized(AudioDataProducer.lock) {
				Message.obtain(GStrings.pitchDetectThread.mHandler, Globals.MSG_ADP_FILLBUFFER).sendToTarget();
			}
			GStrings.sampleThread.setADCState(Globals.ADC_RUNNING);
		}
	}

	public void onItemSelected(AdapterView parent, View view, int position, long id) {

		int spinnerIndex = 0;
		
		// Position k was stored in entry k, so this finds entry k; the last entry is the fallback.
		while (noteEntries[spinnerIndex].position != position && spinnerIndex < noteEntries.length - 1) {
			spinnerIndex++;
		}
		
		// Reselecting the current note keeps any nudged custom frequency.
		if(referenceNote != noteEntries[spinnerIndex].note){
			
			referenceNote = noteEntries[spinnerIndex].note;
			// 48 steps is four octaves above the note's lowest index, e.g. note 9 gives index 57;
			// the custom frequency is reset to that tone, so the shown distance becomes 0.
			referenceIndex = referenceNote + 48;
		
			referenceFreq = Globals.tones[referenceIndex];
			
		    updateDisplay();
		}
	}

	public void onNothingSelected(AdapterView parent) {

	}
}
