package org.lordatec.gstrings.settings;

import android.content.DialogInterface;

/** Saves a custom frequency more than 100 cents away from the default, once confirmed. */
public class OverrideConfirmListener implements DialogInterface.OnClickListener {
	private final OrchestraTuneActivity activity;

	public OverrideConfirmListener(OrchestraTuneActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.applyReference();
	}
}
