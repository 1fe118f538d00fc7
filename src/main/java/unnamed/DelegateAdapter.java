/*
 * Adds nothing to xs0; it only hands the delegate to its constructor.
 */
package unnamed;

public final class DelegateAdapter extends ads_mobile_sdk.xs0 {
    public DelegateAdapter(ads_mobile_sdk.zs0 delegate) {
        super(delegate);
    }
}
