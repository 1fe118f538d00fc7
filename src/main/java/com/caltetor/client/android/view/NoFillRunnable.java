package com.caltetor.client.android.view;

import com.caltetor.client.android.session.AdSession;

/** Destroys the ad that a request replaced, once the request has ended without an ad; AdShowRunnable does so once a new ad came. */
public class NoFillRunnable implements Runnable {
	private final CaltetorView view;
	private final AdSession staleAd;

	public NoFillRunnable(CaltetorView view, AdSession staleAd) {
		this.view = view;
		this.staleAd = staleAd;
	}

	public void run() {
		if (staleAd != view.currentAd) {
			staleAd.destroy();
		}
	}
}
