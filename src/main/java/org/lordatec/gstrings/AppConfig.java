package org.lordatec.gstrings;

import android.os.Build;

/** Build-wide configuration: the platform's API level, and whether this is the paid build. */
public final class AppConfig {
	public static int apiLevel;

	public static void init() {
		apiLevel = Build.VERSION.SDK_INT;
	}

	/** This is the ad-supported build. */
	public static boolean isPremium() {
		return false;
	}
}
