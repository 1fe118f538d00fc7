package com.caltetor.client.android;

/** Told what becomes of the ads that a CaltetorView requests. */
public interface CaltetorStatusListener {
	void onNoFill(int statusCode, String description);

	void onNewAdReceived();

	/** An ad came but the view can't show it now: it is kept pending. */
	void onQuestionAvailable();
}
