package unnamed;

/** Tells which purchases (such as "disable_ads") this installation has. */
public abstract class AdManager {
	public abstract void init();

	public abstract boolean isPurchased(String itemId);

	/** Whether the property that a purchase gives is set. */
	public boolean checkProperty(String property) {
		return isPurchased(property);
	}
}
