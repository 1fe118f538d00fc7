package org.lordatec.gstrings;

import android.os.Handler;

import org.lordatec.gstrings.billing.BillingManager;

/** Registered with the billing manager: on a billing change GStrings re-checks its ads on the UI thread. */
public class ButtonClickListener implements BillingManager.Observer {
	private final GStrings activity;
	private final Handler handler;

	public ButtonClickListener(GStrings activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void onBillingChanged() {
		handler.post(new Runnable() {
			public void run() {
				activity.hideAdsIfDisabled();
			}
		});
	}
}
