/*
 * Stand-in for the ad network's client (ad services are not rebuilt here): the ad sizes.
 */
package com.google.ads;

public final class AdSize {
	/** the banner, 320 x 50 dp */
	public static final AdSize BANNER = new AdSize(320, 50);

	public final int width, height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
