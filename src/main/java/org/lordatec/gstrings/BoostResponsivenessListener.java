package org.lordatec.gstrings;

/** Closes the boost responsiveness warning. */
public class BoostResponsivenessListener extends RunNoticeListener {
	public BoostResponsivenessListener(GStrings activity) {
		super(activity);
	}
}
