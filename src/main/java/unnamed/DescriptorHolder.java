/*
 * Holds one shared ek1, built once at class load from tn3.STRING, tn3.MESSAGE and uq0.p().
 */
package unnamed;

import ads_mobile_sdk.ek1;
import ads_mobile_sdk.tn3;
import ads_mobile_sdk.uq0;

public abstract class DescriptorHolder
{
    public static final ek1 descriptor;

    static {
        descriptor = new ek1(tn3.STRING, tn3.MESSAGE, uq0.p());
    }
}
