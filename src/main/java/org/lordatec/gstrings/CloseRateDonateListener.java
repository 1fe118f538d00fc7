package org.lordatec.gstrings;

/** Closes the 50th run dialog. */
public class CloseRateDonateListener extends RunNoticeListener {
	public CloseRateDonateListener(GStrings activity) {
		super(activity);
	}
}
