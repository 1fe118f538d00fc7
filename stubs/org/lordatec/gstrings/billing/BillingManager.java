/*
 * Stand-in for the in-app billing service (not rebuilt here): the observers that the app registers
 * are told when the purchase state may have changed.
 */
package org.lordatec.gstrings.billing;

import java.util.ArrayList;
import java.util.List;

public final class BillingManager {
	/** Told when the purchase state may have changed. */
	public interface Observer {
		void onBillingChanged();
	}

	private static final List<Observer> observers = new ArrayList<Observer>();

	public static synchronized void register(Observer observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	static synchronized void notifyObservers() {
		for (Observer observer : observers) {
			observer.onBillingChanged();
		}
	}
}
