package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.lordatec.gstrings.GStringsApp;

/** The ad-supported build: purchases are read from the "tuner_bolt" preferences that billing keeps. */
public class FreeAdManager extends AdManager {
	private SharedPreferences purchases;

	@Override
	public void init() {
		purchases = GStringsApp.getInstance().getSharedPreferences("tuner_bolt", Context.MODE_PRIVATE);
	}

	@Override
	public boolean isPurchased(String itemId) {
		return purchases.getBoolean(itemId, false);
	}
}
