/*
 * Logs each ad outcome under the tag "Caltetor", prefixed with the activity's local class name. It
 * keeps no state and changes nothing about the ads.
 */
package com.caltetor.client.android;

import android.util.Log;

/** Logs what becomes of the ads of the Main screen. */
public class MainStatusListener implements CaltetorStatusListener {
	private final Main activity;

	public MainStatusListener(Main activity) {
		this.activity = activity;
	}

	public void onNoFill(int statusCode, String description) {
		Log.i("Caltetor", activity.getLocalClassName() + ": no ad (" + statusCode + "): " + description);
	}

	public void onNewAdReceived() {
		Log.i("Caltetor", activity.getLocalClassName() + ": new ad");
	}

	public void onQuestionAvailable() {
		Log.i("Caltetor", activity.getLocalClassName() + ": ad pending until the view shows");
	}
}
