/*
 * Stand-in for the caltetor ad client (an ad service is not rebuilt here): a local ad source that
 * makes a plain text ad instead of asking an ad server.
 */
package com.caltetor.client.android.ad;

import com.caltetor.client.android.session.AdSession;
import com.caltetor.client.android.view.CaltetorView;

public class AdController {
	private final boolean testMode;
	private final String publisherId;
	private final CaltetorView view;
	private int served;

	public AdController(boolean testMode, String publisherId, CaltetorView view) {
		this.testMode = testMode;
		this.publisherId = publisherId;
		this.view = view;
	}

	/** Makes the next ad. */
	synchronized AdSession nextAd() {
		served++;
		String text = (testMode ? "Test ad " : "Ad ") + served + " for " + publisherId;
		return new AdSession(view, text);
	}
}
