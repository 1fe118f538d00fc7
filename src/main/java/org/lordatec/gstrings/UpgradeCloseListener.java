package org.lordatec.gstrings;

/** Closes the upgrade dialog. */
public class UpgradeCloseListener extends RunNoticeListener {
	public UpgradeCloseListener(GStrings activity) {
		super(activity);
	}
}
