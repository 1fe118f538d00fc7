package org.lordatec.gstrings;

/** Closes the loading timeout warning. */
public class TimeoutWarningListener extends RunNoticeListener {
	public TimeoutWarningListener(GStrings activity) {
		super(activity);
	}
}
