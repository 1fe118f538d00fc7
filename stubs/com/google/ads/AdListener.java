/*
 * Stand-in for the ad network's client (ad services are not rebuilt here): told whether an ad came.
 */
package com.google.ads;

public interface AdListener {
	void onReceiveAd(AdView ad);

	void onFailedToReceiveAd(AdView ad);
}
