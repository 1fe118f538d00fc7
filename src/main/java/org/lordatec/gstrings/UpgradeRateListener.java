package org.lordatec.gstrings;

/** Opens the app's page in the market from the upgrade dialog. */
public class UpgradeRateListener extends RateListener {
	public UpgradeRateListener(GStrings activity) {
		super(activity);
	}
}
