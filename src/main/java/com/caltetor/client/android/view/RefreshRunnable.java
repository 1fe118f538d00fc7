package com.caltetor.client.android.view;

import com.caltetor.client.android.session.AdSession;

/** Requests a fresh ad in place of the one shown. */
public class RefreshRunnable implements Runnable {
	private final CaltetorView view;
	/** the ad that the refresh replaces */
	private AdSession session;

	public RefreshRunnable(CaltetorView view) {
		this.view = view;
	}

	public void setSession(AdSession session) {
		this.session = session;
	}

	public void run() {
		view.requestFreshAd();
	}
}
