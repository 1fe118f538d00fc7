/*
 * Maps a saved state to the play, analyze or auto button and replays a click on it through the
 * activity's buttonListener. Any other state clicks nothing. In every case appState is reset to
 * NONE_PRESSED afterwards.
 */
package org.lordatec.gstrings;

import android.widget.Button;

/** Presses the button of a saved state again, once the activity has resumed. */
public class RestoreStateRunnable implements Runnable {
	private final GStrings activity;
	private final int state;

	public RestoreStateRunnable(GStrings activity, int state) {
		this.activity = activity;
		this.state = state;
	}

	@Override
	public void run() {
		Button target = null;
		switch(state) {
		case GStrings.PLAY_PRESSED:
			target = activity.playButton;
			break;
		case GStrings.ANALYZE_PRESSED:
			target = activity.analyzeButton;
			break;
		case GStrings.AUTO_PRESSED:
			target = activity.autoButton;
			break;
		}
		if(target != null) {
			activity.buttonListener.onClick(target);
		}
		activity.appState = GStrings.NONE_PRESSED;
	}
}
