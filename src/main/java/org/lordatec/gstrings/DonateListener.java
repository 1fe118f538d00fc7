package org.lordatec.gstrings;

import android.content.DialogInterface;

/** Searches the market for a way to donate. */
public class DonateListener extends RunNoticeListener {
	public DonateListener(GStrings activity) {
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RateListener.openMarket(activity, "market://search?q=donate");
	}
}
