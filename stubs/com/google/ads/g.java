/*
 * Stand-in for the ad network's client (ad services are not rebuilt here): the ad sizes.
 */
package com.google.ads;

public final class g {
	/** the banner, 320 x 50 dp */
	public static final g b = new g(320, 50);

	public final int width, height;

	private g(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
