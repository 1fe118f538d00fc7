/*
 * Opens a market URI through an ACTION_VIEW intent. onClick builds the app's details URI from its
 * package name. openMarket is shared with the donate and WAVES listeners, and it turns a missing
 * market app into a short toast instead of a crash.
 */
package org.lordatec.gstrings;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Opens the app's page in the market. */
public class RateListener extends RunNoticeListener {
	public RateListener(GStrings activity) {
		super(activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		openMarket(activity, "market://details?id=" + activity.getPackageName());
	}

	static void openMarket(GStrings activity, String uri) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "No market app found", Toast.LENGTH_SHORT).show();
		}
	}
}
