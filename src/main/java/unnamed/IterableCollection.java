/*
 * An abstract base whose b() always reports true and a() zero, and whose iteration goes through a
 * helper built on this object.
 */
package unnamed;

import java.util.Iterator;

public abstract class IterableCollection extends ads_mobile_sdk.qq {
    @Override
    public final boolean b() {
        return true;
    }

    @Override
    public final int a() {
        return 0;
    }

    /**
     * Subclasses decide whether they match the node at the given offset.
     */
    public abstract boolean matchesAt(ads_mobile_sdk.qq node, int offset, int minOffset);

    @Override
    public final Iterator iterator() {
        return new ads_mobile_sdk.hq(this);
    }
}
