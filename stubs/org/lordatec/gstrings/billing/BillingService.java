/*
 * Stand-in for the in-app billing service (not rebuilt here). There is no store to ask: it answers
 * unpaid. Purchases live in the "tuner_bolt" preferences as booleans by item id; only test code
 * writes one.
 */
package org.lordatec.gstrings.billing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class BillingService extends Service {
	public static final String PURCHASE_DB = "tuner_bolt";

	private Context context;
	private BillingManager.Observer callback;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setCallback(BillingManager.Observer callback, int requestId) {
		this.callback = callback;
	}

	/** Asks the store for earlier purchases: it knows none, so the purchase db is only marked initialized. */
	public void restoreTransactions() {
		SharedPreferences db = context.getSharedPreferences(PURCHASE_DB, Context.MODE_PRIVATE);
		db.edit().putBoolean("db_initialized", true).commit();
		BillingManager.notifyObservers();
		if (callback != null) {
			callback.onBillingChanged();
		}
	}

	public void release() {
		context = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
