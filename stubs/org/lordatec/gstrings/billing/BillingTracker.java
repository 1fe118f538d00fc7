/*
 * Stand-in for the in-app billing service (not rebuilt here): follows which activity is in the
 * foreground, where a purchase flow would be shown.
 */
package org.lordatec.gstrings.billing;

import android.app.Activity;

public class BillingTracker {
	/** the activity in the foreground, null while paused */
	private Activity activity;

	public void onActivityResume(Activity activity) {
		this.activity = activity;
	}

	public void onActivityPause() {
		activity = null;
	}
}
