/*
 * Updates the custom frequency and the display only while the activity is recording; every other
 * message is ignored.
 */
package org.lordatec.gstrings.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.lordatec.gstrings.Globals;

/** Takes the measured pitch (303), rounded to 0.1 Hz, as the custom frequency. */
public class TuneListener extends Handler {
	private final OrchestraTuneActivity activity;

	public TuneListener(OrchestraTuneActivity activity, Context context) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == Globals.OT_ADJUSTED_VALUE_READY && activity.recording) {
			// For example, 440.26 Hz becomes 4402.6, which rounds to 4403 and then divides back to
			// 440.3.
			activity.referenceFreq = Math.round(Globals.toneMeasured * 10.0f) / 10.0f;
			activity.updateDisplay();
		}
	}
}
