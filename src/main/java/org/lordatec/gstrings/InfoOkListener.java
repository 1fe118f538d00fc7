package org.lordatec.gstrings;

/** Closes the info dialog. */
public class InfoOkListener extends RunNoticeListener {
	public InfoOkListener(GStrings activity) {
		super(activity);
	}
}
