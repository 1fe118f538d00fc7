package org.lordatec.gstrings;

/** Closes the boost precision warning. */
public class BoostPrecisionListener extends RunNoticeListener {
	public BoostPrecisionListener(GStrings activity) {
		super(activity);
	}
}
