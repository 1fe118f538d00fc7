/*
 * Binder interface whose descriptor is built by replacing each dollar sign with a dot.
 */
package unnamed;

import android.os.IInterface;

public interface ICustomTabsService extends IInterface {
  String DESCRIPTOR = "android$support$customtabs$ICustomTabsService".replace('$', '.');
}
