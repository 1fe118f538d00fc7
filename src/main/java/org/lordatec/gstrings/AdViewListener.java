package org.lordatec.gstrings;

import com.google.ads.AdListener;
import com.google.ads.AdView;

/** When no ad comes, the ad container shows the app's label in place of the AdView. */
public class AdViewListener implements AdListener {
	private final GStrings activity;

	public AdViewListener(GStrings activity) {
		this.activity = activity;
	}

	public void onReceiveAd(AdView ad) {
	}

	public void onFailedToReceiveAd(AdView ad) {
		final android.widget.LinearLayout container = activity.adContainer;
		if(container != null && ad.getParent() == container) {
			container.removeView(ad);
			container.addView(activity.createAdLabel(activity.toneGallery.selectionSpan.getForegroundColor()),
					Globals.adViewIndex);
		}
	}
}
