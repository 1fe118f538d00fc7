/*
 * Subclass of xs0 that hands its zs0 request unchanged to the superclass constructor.
 */
package unnamed;

import ads_mobile_sdk.xs0;
import ads_mobile_sdk.zs0;

public final class DelegatingRequest extends xs0 {
    public DelegatingRequest(final zs0 request) {
        super(request);
    }
}
