/*
 * Stand-in for the in-app billing service (not rebuilt here): the helper keeps the application
 * context that the billing calls use.
 */
package org.lordatec.gstrings.billing;

import android.content.Context;

public class BillingHelper {
	final Context context;

	public BillingHelper(Context context) {
		this.context = context;
	}
}
