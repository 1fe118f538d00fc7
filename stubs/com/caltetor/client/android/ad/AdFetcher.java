/*
 * Stand-in for the caltetor ad client (an ad service is not rebuilt here): fetches an ad from the
 * local source on its own thread and hands it to the view on the view's handler.
 */
package com.caltetor.client.android.ad;

import com.caltetor.client.android.session.AdSession;
import com.caltetor.client.android.view.CaltetorView;

public class AdFetcher implements Runnable {
	private final CaltetorView view;

	public AdFetcher(CaltetorView view) {
		this.view = view;
	}

	public void run() {
		final AdSession ad = view.adManager.nextAd();
		view.handler.post(new Runnable() {
			public void run() {
				view.handleNewAd(ad);
				view.showAd(ad);
			}
		});
	}
}
