package org.lordatec.gstrings;

/** Closes the notice dialog. */
public class NagCancelListener extends RunNoticeListener {
	public NagCancelListener(GStrings activity) {
		super(activity);
	}
}
