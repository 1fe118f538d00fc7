package com.caltetor.client.android.view;

/**
 * The ad state of a CaltetorView: 0 loading, 1 a new ad came, 4 an ad is pending, 5 no fill.
 * A new request may start in any state but loading.
 */
public class AdStateMachine {
	public static final int LOADING = 0;

	private final CaltetorView view;
	private int state = -1;

	public AdStateMachine(CaltetorView view) {
		this.view = view;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean canRequest() {
		return state != LOADING;
	}
}
