package org.lordatec.gstrings.settings;

import android.content.DialogInterface;

/** Keeps the orchestra tuning screen open to go on editing. */
public class OverrideCancelListener implements DialogInterface.OnClickListener {
	private final OrchestraTuneActivity activity;

	public OverrideCancelListener(OrchestraTuneActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
