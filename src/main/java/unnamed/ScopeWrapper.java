/*
 * A final subclass that only passes its scope context to the superclass.
 */
package unnamed;

public final class ScopeWrapper extends ads_mobile_sdk.xs0 {
    public ScopeWrapper(ads_mobile_sdk.zs0 scopeContext) {
        super(scopeContext);
    }
}
