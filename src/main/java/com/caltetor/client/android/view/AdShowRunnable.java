package com.caltetor.client.android.view;

import com.caltetor.client.android.session.AdSession;

/** Destroys the ad that a request replaced, once the new ad is shown. */
public class AdShowRunnable extends NoFillRunnable {
	public AdShowRunnable(CaltetorView view, AdSession staleAd) {
		super(view, staleAd);
	}
}
