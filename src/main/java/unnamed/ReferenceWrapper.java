/*
 * Final xs0 subclass that only passes its zs0 argument to the superclass constructor.
 */
package unnamed;

import ads_mobile_sdk.xs0;
import ads_mobile_sdk.zs0;

public final class ReferenceWrapper extends xs0 {
    public ReferenceWrapper(zs0 disposableClass) {
        super(disposableClass);
    }
}
