package org.lordatec.gstrings.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.SeekBar;

import org.lordatec.gstrings.GStrings;
import org.lordatec.gstrings.Globals;
import org.lordatec.gstrings.R;

import org.lordatec.gstrings.engine.AudioDataProducer;

public class MicCalibratingActivity extends Activity implements OnClickListener {

	SeekBar levelBar;
	Button testButton;
	Button okButton;
	Button cancelButton;
	SharedPreferences prefs;
	Editor prefsEditor;
	boolean testing = false;
	public final MicChangeListener changeListener = new MicChangeListener(this, this);
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calibratemic);
	
		//initialize activity layout
	    levelBar = (SeekBar) findViewById(R.id.micPBar);
	    testButton = (Button) findViewById(R.id.micTest);
		okButton = (Button) findViewById(R.id.micOk);
		cancelButton = (Button) findViewById(R.id.micCancel);
 
		//finally, add the new style for the progress bar
		levelBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_mic_intensity));
		
	    //get the shared preferences for editing 
		prefs = this.getSharedPreferences(Globals.PREF_NAME, MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		//initialize buttons events
		testButton.setOnClickListener(this); 
		okButton.setOnClickListener(this); 
		cancelButton.setOnClickListener(this);
	}
	
	public void onResume()
	{
	    super.onResume();
	    
	    //set reference to current activity
	    Globals.refMicActivity = this;
	    
	    //get current values and update progress bar
	    Globals.PREF_INTENSITY_MAX = prefs.getFloat(Globals.PREF_KEY_INTENSITY_MAX, 33333.0F);
	    // The bar is scaled 0 to 100, so the threshold is shown as a percentage. The secondary bar
	    // starts at 0.
	    Globals.PREF_INTENSITY_THRESHOLD_PERCENT = prefs.getInt(Globals.PREF_KEY_INTENSITY_THRESHOLD_PERCENT, Globals.PREF_DEFAULT_INTENSITY_THRESHOLD_PERCENT);
	    updateLevelBar(100, Globals.PREF_INTENSITY_THRESHOLD_PERCENT, 0);
	}

	public void onPause() {
	    
		super.onPause();
		
		if (testing == true) { 
			// Leaving mid-test runs the stop branch of onClick. That sends the stop messages and
			// clears the calibration flags before the global reference is dropped.
			onClick(testButton);
		}
		  
		Globals.refMicActivity = null;
	}
	
	public void updateLevelBar(int max, int progress, int secondaryProgress){
		levelBar.setMax(max);
		levelBar.setProgress(progress);
		levelBar.setSecondaryProgress(secondaryProgress);
		return;
	}
	
	public void onClick(View v) {
	   switch (v.getId()) {
	   case R.id.micTest:
		   if (testing) {
			   testing = false;
			   synchronized(Globals.micIntensityLock) {
				   // hasRunSinceMicIntensityReset false and micIntensity -1 reset the peak for the next test.
				   Globals.updateMicIntensity = false;
				   Globals.hasRunSinceMicIntensityReset = false;
				   Globals.micIntensity = -1;
			   }
			   synchronized(AudioDataProducer.lock) {
				   Message.obtain(GStrings.pitchDetectThread.mHandler, Globals.MSG_ADP_STOP).sendToTarget();
			   }
			   GStrings.sampleThread.setADCState(Globals.ADC_PAUSED);
			   Globals.IS_CALIBRATING = false;
			   okButton.setEnabled(true);
			   cancelButton.setEnabled(true);
			   testButton.setText(R.string.micBtnTest);
			   levelBar.setSecondaryProgress(0);
			   levelBar.invalidate();
		   }
		   else {
			   testing = true;
			   // PREF_INTENSITY_MAX restarts at 0 for each test. OK and Cancel stay disabled until the test
			   // stops, so a level cannot be saved while a test is running.
			   Globals.PREF_INTENSITY_MAX = 0;
			   Globals.IS_CALIBRATING = true;
			   synchronized(Globals.micIntensityLock) {
				   Globals.updateMicIntensity = true;
			   }
			   synchronized(AudioDataProducer.lock) {
				   Message.obtain(GStrings.pitchDetectThread.mHandler, Globals.MSG_ADP_FILLBUFFER).sendToTarget();
			   }
			   GStrings.sampleThread.setADCState(Globals.ADC_RUNNING);
			   okButton.setEnabled(false);
			   cancelButton.setEnabled(false);
			   testButton.setText(R.string.micBtnTestStop);
		   }
	       break;
	   case R.id.micOk:
	       prefsEditor.putFloat(Globals.PREF_KEY_INTENSITY_MAX, Globals.PREF_INTENSITY_MAX);
	       // The saved threshold is the bar's primary progress (0 to 100), stored separately from
	       // PREF_INTENSITY_MAX.
	       prefsEditor.putInt(Globals.PREF_KEY_INTENSITY_THRESHOLD_PERCENT, levelBar.getProgress());
	       prefsEditor.commit(); 
		   this.finish();
	       break;
	   case R.id.micCancel:
		   this.finish();
	       break;
	   }
	}
}
