package org.lordatec.gstrings;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import org.lordatec.gstrings.engine.AudioDataConsumer;
import org.lordatec.gstrings.gadget.ToneGallery;

/**
 * Each button toggles between idle and its own mode. While one mode runs, the other two buttons
 * are disabled, so the else branches are reached only from that button's own state.
 */
public class UserEventListener implements View.OnClickListener {
	public static String lastButtonText;
	//***** START BLOCK FOR TEST AUDIO 
    AudioTrack mTrack = null;
    int sampling_rate = 11025;
    /**
     * 2 bytes per 16-bit sample × 11025 = 22050 bytes, exactly the one-second mono buffer built in
     * playSelectedNote.
     */
    int BUFFERSIZE = 2*sampling_rate;
    //***** END BLOCK FOR TEST AUDIO
    // Main menu button refs
    Button bPlayTarget = (Button)Globals.refGStrings.findViewById(R.id.playTarget);
    /**
     * Field initializers run at construction, so refGStrings must be set and its layout inflated
     * before this listener is created.
     */
    Button bAnalyzeTarget = (Button)Globals.refGStrings.findViewById(R.id.analyzeTarget);	
    Button bAnalyzeAuto = (Button)Globals.refGStrings.findViewById(R.id.analyzeAuto);
    ToneGallery refToneGallery = (ToneGallery) Globals.refGStrings.findViewById(R.id.toneGallery);
    
    public Message msg;
    AudioManager mAudioManager = (AudioManager) Globals.refGStrings.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    
    
    @Override
    public void onClick(View v) {
    	if (v != null) {
    		switch (v.getId()) {
    	    	case R.id.playTarget:
    	    		if (Globals.refGStrings.pressedState == Globals.APP_STATE_IDLE) { // IDLE
    	    			Globals.refGStrings.pressedState = Globals.APP_STATE_PLAYTONE;	    	    			
    	    			bAnalyzeTarget.setEnabled(false); // disable analyze buttons while playing the tone
    	    			bAnalyzeAuto.setEnabled(false);     	    			
    	    			// lastButtonText is shared by the play and analyze-target buttons. This is
    	    			// valid only because the two modes never overlap.
    	    			lastButtonText = (String) bPlayTarget.getText();
    	    			bPlayTarget.setText(R.string.bPlayToneStop);
    	    			refToneGallery.setCanScroll(false);
    	    			
    	    	        // Play the tone
    	    			playSelectedNote();
    	    		} else {
    	    			Globals.refGStrings.pressedState = Globals.APP_STATE_IDLE;
    	    			bAnalyzeTarget.setEnabled(true); // enable analyze buttons while not playing the anymore
    	    			bAnalyzeAuto.setEnabled(true); 
    	    			bPlayTarget.setText(lastButtonText);	// reset button text
    	    			refToneGallery.setCanScroll(true);
    	    			
    	            	// Stop the tone
    	    			stopPlayback();
    	    		}
    	    		break;
    	    	case R.id.analyzeTarget: // Main menu: Start/Stop analysis for target tone
    	    		if (Globals.refGStrings.pressedState == Globals.APP_STATE_IDLE) { // IDLE
    	    			Globals.refGStrings.pressedState = Globals.APP_STATE_ANALYZETONE;
    	    			bPlayTarget.setEnabled(false); // Disable playback button during analyzing
    	    			bAnalyzeAuto.setEnabled(false);     	    			
    	    			lastButtonText = (String) bAnalyzeTarget.getText();
    	    			bAnalyzeTarget.setText(R.string.bAnalyzeToneStop);
    	    			refToneGallery.setCanScroll(false);
    	    			
    	            	// Start analyzing the tone
    	    			GStrings.gadgetThread.setState(Globals.GT_RUNNING);
    	    	        
    	    	        // Let's make sure we potentially gather intensity as soon as we start ADP
    	    	        synchronized(Globals.micIntensityLock) {
    	    	        	Globals.updateMicIntensity = true;
    	    	        }    	
    	    			
    	            	msg = Message.obtain(GStrings.pitchDetectThread.mHandler, Globals.MSG_ADP_FILLBUFFER);
    	            	msg.sendToTarget();
    	            	
    	            	// Stale consumer results are cleared before the consumer starts running.
    	            	GStrings.sampleThread.clearLastFewResults();
    	                GStrings.sampleThread.setADCState(Globals.ADC_RUNNING);
    	    		} else {
    	    			Globals.refGStrings.pressedState = Globals.APP_STATE_IDLE;
    	    			bPlayTarget.setEnabled(true); // enable buttons again after analyzing
    	    			bAnalyzeAuto.setEnabled(true); 	
    	    			bAnalyzeTarget.setText(lastButtonText);
    	    			refToneGallery.setCanScroll(true);
    	    			
    	            	// Stop analyzing the tone
    	    	        synchronized(Globals.micIntensityLock) {
    	    	        	// All three fields are reset together under the lock, so the next run
    	    	        	// starts from the -1 sentinel.
    	    	        	Globals.updateMicIntensity = false;
    	    	        	Globals.hasRunSinceMicIntensityReset = false;
    	    	        	Globals.micIntensity = Globals.micIntensityInitValue; // If you need a new value next time you run
    	    	        }
    	            	msg = Message.obtain(GStrings.pitchDetectThread.mHandler, Globals.MSG_ADP_STOP);
    	            	msg.sendToTarget();
    	            	
    	            	GStrings.sampleThread.setADCState(Globals.ADC_PAUSED);
    	            	GStrings.gadgetThread.setState(Globals.GT_PAUSED);
	            		clearLastFewResults();	
    	    		}
    	    		break;
    	    	
    	    		
        	    case R.id.analyzeAuto: // Main menu: Start/Stop automatic instrument tuning
    	    		if (Globals.refGStrings.pressedState == Globals.APP_STATE_IDLE) { // IDLE
    	    			Globals.refGStrings.pressedState = Globals.APP_STATE_ANALYZEAUTO;
    	    			bPlayTarget.setEnabled(false); // disable play button during analyzing
    	    			bAnalyzeTarget.setEnabled(false); // disable target analyze button during analyzing
    	    			// This mode restores a fixed string resource rather than lastButtonText.
    	    			bAnalyzeAuto.setText(R.string.bAnalyzeAutoStop);
    	    			refToneGallery.setCanScroll(false);
    	    			
    	            	// Start analyzing the tone
    	    			GStrings.gadgetThread.setState(Globals.GT_RUNNING);
    	    	        
    	    	        // Let's make sure we potentially gather intensity as soon as we start ADP
    	    	        synchronized(Globals.micIntensityLock) {
    	    	        	Globals.updateMicIntensity = true;
    	    	        }    	
    	    			
    	            	msg = Message.obtain(GStrings.pitchDetectThread.mHandler, Globals.MSG_ADP_FILLBUFFER);
    	            	msg.sendToTarget();
    	            	
    	            	GStrings.sampleThread.clearLastFewResults();
    	                GStrings.sampleThread.setADCState(Globals.ADC_RUNNING);
    	    		} else {
    	    			Globals.refGStrings.pressedState = Globals.APP_STATE_IDLE;
    	    			bPlayTarget.setEnabled(true); // enable buttons again after analyzing
    	    			bAnalyzeTarget.setEnabled(true);
    	    			bAnalyzeAuto.setText(R.string.bAnalyzeAuto);
    	    			refToneGallery.setCanScroll(true);
    	    			
    	            	// Stop analyzing the tone
    	    	        synchronized(Globals.micIntensityLock) {
    	    	        	Globals.updateMicIntensity = false;
    	    	        	Globals.hasRunSinceMicIntensityReset = false;
    	    	        	Globals.micIntensity = Globals.micIntensityInitValue; // If you need a new value next time you run
    	    	        }
    	            	msg = Message.obtain(GStrings.pitchDetectThread.mHandler, Globals.MSG_ADP_STOP);
    	            	msg.sendToTarget();
    	            	
    	            	GStrings.sampleThread.setADCState(Globals.ADC_PAUSED);
    	            	GStrings.gadgetThread.setState(Globals.GT_PAUSED);
	            		clearLastFewResults();	
    	    		}
    	    		break;
    		        default:
    		            break;
    		    }
    		    
    	}
    }

    // Resets the last few analysis results
	public void clearLastFewResults() {
		for (int i=0; i<AudioDataConsumer.TRACKED_RESULT_CNT; i++) {
			AudioDataConsumer.mLastFewResults[i] = 0;
		}
	}    
    

    // Stops and releases the playing tone
	public void stopPlayback() {
        // Requires mTrack to be non-null. It is reached only after playSelectedNote in the toggle.
        mTrack.stop();
        mTrack.release();
        mTrack = null;
        
        mAudioManager.setSpeakerphoneOn(false);
	}
	
	/**
	 * Plays the currently selected tone.
	 */
	public void playSelectedNote() {
		mTrack = new AudioTrack(AudioManager.STREAM_SYSTEM, sampling_rate, 
	            AudioFormat.CHANNEL_CONFIGURATION_MONO, 
	            AudioFormat.ENCODING_PCM_16BIT, BUFFERSIZE, AudioTrack.MODE_STATIC);
	    // A failed initialization is only logged, and playback setup continues.
	    if (mTrack.getState() != AudioTrack.STATE_NO_STATIC_DATA) {
	        Log.i("AUDIOTRACK", "Initialization failed!");
	    }
	    // Index of the selected note in the tone table
	    int idx = ((Globals.toneListSelected + 3)%12)+36;
	    if (Globals.toneListSelected >= 9) {
	    	idx += 12;
	    }
	    float target_freq = Globals.tones[idx];
	    
	    
	    // Truncated: 11025 / 440 = 25.06 becomes 25, so 441 Hz is actually played.
	    int wave_size_in_samples =  (int) (sampling_rate / target_freq);
	    // The tone and its two harmonics add up to 1.9 times this, which stays inside a short.
	    int Amplitude = 17000;
	    
	    // Create the base tone: one second of samples
	    short[] sound = new short[sampling_rate];
	    
	    // One period of the base tone plus two harmonics
	    int i;
	    for (i = 0; i < wave_size_in_samples; i++) {
	    	sound[i] = (short) (Amplitude * Math.sin(2 * Math.PI * i / (wave_size_in_samples)));
	    	// The harmonic periods are integer-divided too: for 25 samples they are 12 and 6.
	    	sound[i] += (short) (0.6 * Amplitude * Math.sin(2 * Math.PI * i / (wave_size_in_samples/2)));            
	    	sound[i] += (short) (0.3 * Amplitude * Math.sin(2 * Math.PI * i / (wave_size_in_samples/4)));            
	    }
	    
	    // Fill the rest of the second by repeating the first period
	    // Assume for now that wave_size_in_samples will always be less than sampling_rate
	    for (; i < sampling_rate; i++) {
	    	sound[i] = sound[i % wave_size_in_samples];
	    }
	    
        // Turned back off in stopPlayback.
        mAudioManager.setSpeakerphoneOn(true);
	    
	    // Only these two error codes are reported. Any other result falls through to looping and
	    // play.
	    int res = mTrack.write(sound, 0, sound.length);
	    switch (res) {
	        case AudioTrack.ERROR_INVALID_OPERATION:
	            Log.i("PLAYBACK", "ERROR_INVALID_OPERATION");
	            break;
	        case AudioTrack.ERROR_BAD_VALUE:
	            Log.i("PLAYBACK", "ERROR_BAD_VALUE");
	            break;
	    }
	    // A loop count of -1 repeats the whole second until stopPlayback is called.
	    if (mTrack.setLoopPoints(0, sound.length, -1) != AudioTrack.SUCCESS) {
	    	Log.i("PLAYBACK", "Couldnt set loop. ;(");
	    }
	    mTrack.setStereoVolume(0.8f, 0.8f);
	    mTrack.play();
	}
}
