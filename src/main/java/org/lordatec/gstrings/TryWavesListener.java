package org.lordatec.gstrings;

import android.content.DialogInterface;

/** Searches the market for WAVES, as the info dialog's button says. */
public class TryWavesListener extends RunNoticeListener {
	public TryWavesListener(GStrings activity) {
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RateListener.openMarket(activity, "market://search?q=WAVES");
	}
}
