/*
 * Stand-in for the caltetor ad client (an ad service is not rebuilt here): one plain text ad,
 * shown in its CaltetorView.
 */
package com.caltetor.client.android.session;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetor.client.android.view.CaltetorView;

public class AdSession {
	private final CaltetorView view;
	private final String text;
	private TextView adView;

	public AdSession(CaltetorView view, String text) {
		this.view = view;
		this.text = text;
	}

	public void show() {
		if (adView == null) {
			adView = new TextView(view.getContext());
			adView.setText(text);
			adView.setTextColor(Color.WHITE);
			adView.setGravity(Gravity.CENTER);
		}
		if (adView.getParent() == null) {
			view.addView(adView, new RelativeLayout.LayoutParams(-1, -1));
		}
	}

	public void hide() {
		if (adView != null) {
			view.removeView(adView);
		}
	}

	public void destroy() {
		hide();
		adView = null;
	}
}
