/*
 * Adds nothing to xs0; it only hands the delegate to its constructor.
 */
package unnamed;

public final class DelegateForwarder extends ads_mobile_sdk.xs0 {
    public DelegateForwarder(ads_mobile_sdk.zs0 delegate) {
        super(delegate);
    }
}
