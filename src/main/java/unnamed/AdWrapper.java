/*
 * Final subclass that only passes its delegate to the superclass constructor.
 */
package unnamed;

public final class AdWrapper extends ads_mobile_sdk.xs0 {

  public AdWrapper(ads_mobile_sdk.zs0 delegate) {
    super(delegate);
  }
}
