package org.lordatec.gstrings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import org.lordatec.gstrings.gadget.GadgetThread;

/** Runs on the UI thread what the gadget, the gallery and the exception handler ask for. */
public class UiHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		final GStrings activity = Globals.refGStrings;
		switch(msg.what) {
		case Globals.MSG_GADGET_INVALIDATE: // a tone was picked in the gallery
			GadgetThread.refresh();
			break;
		case Globals.MSG_GALLERY_SELECT: // the gadget found another tone in auto mode
			if(activity != null && activity.toneGallery != null) {
				activity.toneGallery.setSelection(Globals.toneListSelected);
			}
			break;
		case Globals.MSG_UNHANDLED_EXCEPTION:
			new AlertDialog.Builder(activity)
				.setTitle("Error")
				.setMessage("Unexpected error in " + Globals.t.getName() + ":\n\n" + Globals.e
						+ "\n\nThe trace was written to gstrings.trace on the external storage.")
				.setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if(Globals.DefaultExceptionHandler != null) {
							Globals.DefaultExceptionHandler.uncaughtException(Globals.t, Globals.e);
						}
					}
				})
				.show();
			break;
		}
	}
}
