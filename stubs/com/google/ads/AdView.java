/*
 * Stand-in for the ad network's client (ad services are not rebuilt here). There is no ad server:
 * a load reports "no ad" to the listener on the UI thread.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private final AdSize size;
	private AdListener listener;
	/** the request of the last load */
	public AdRequest request;
	private boolean destroyed;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		this.size = size;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Loads an ad: with no ad server, none comes. */
	public void loadAd(AdRequest request) {
		this.request = request;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null && !destroyed) {
					listener.onFailedToReceiveAd(AdView.this);
				}
			}
		});
	}

	/** Destroys the view. */
	public void destroy() {
		destroyed = true;
	}

	/** Stops loading. */
	public void stopLoading() {
		listener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int)(size.width * density), (int)(size.height * density));
	}
}
