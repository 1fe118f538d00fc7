/*
 * Handles messages on the looper of the thread that created it, and ignores the context. Only an
 * intensity-ready message that arrives while calibration is testing updates the bar.
 */
package org.lordatec.gstrings.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.lordatec.gstrings.Globals;

/** Shows the live microphone level (301) as the calibration bar's secondary progress. */
public class MicChangeListener extends Handler {
	private final MicCalibratingActivity activity;

	public MicChangeListener(MicCalibratingActivity activity, Context context) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == Globals.MIC_INTENSITY_VALUE_READY && activity.testing) {
			// For example, an intensity of 50 with a maximum of 200 gives 100 * 50 / 200 = 25
			// percent.
			activity.levelBar.setSecondaryProgress((int)(100 * Globals.micIntensity / Globals.PREF_INTENSITY_MAX));
		}
	}
}
