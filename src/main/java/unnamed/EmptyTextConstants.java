/*
 * Holds one shared ek1 constant, built once from tn3.STRING for both kind arguments and an empty
 * string.
 */
package unnamed;

import ads_mobile_sdk.ek1;
import ads_mobile_sdk.tn3;

public abstract class EmptyTextConstants {
   public static final ek1 EMPTY;

   static {
      final FieldKind stringKind = tn3.STRING;
      EMPTY = new ek1(stringKind, stringKind, "");
   }
}
