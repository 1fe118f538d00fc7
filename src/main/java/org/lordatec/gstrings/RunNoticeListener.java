package org.lordatec.gstrings;

import android.content.DialogInterface;

/** Closes the first run notice; the other dialogs' close buttons do the same. */
public class RunNoticeListener implements DialogInterface.OnClickListener {
	protected final GStrings activity;

	public RunNoticeListener(GStrings activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
