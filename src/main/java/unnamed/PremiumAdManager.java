package unnamed;

/** The paid build: everything is bought. */
public class PremiumAdManager extends AdManager {
	@Override
	public void init() {
	}

	@Override
	public boolean isPurchased(String itemId) {
		return true;
	}
}
