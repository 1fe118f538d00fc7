package unnamed;

import ads_mobile_sdk.do_;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.libraries.ads.mobile.sdk.internal.nativead.InternalNativeAd;

import java.lang.ref.WeakReference;

/**
 * Base class for a native ad view.
 */
public abstract class NativeAdView2 extends FrameLayout {

  /** Holds the frame layout for the content that's part of the native ad. */
  public final FrameLayout contentLayout;

  /** Holds information we need to keep for the ad view's content. */
  public final ads_mobile_sdk.jt1 adViewContainer;

  /**
   * Constructor used when view is inflated from an XML layout file.
   */
  public NativeAdView2(Context context, AttributeSet attrs) {
    // The content layout fills this view and is the child the overrides below keep in front.
    super(context, attrs);
    FrameLayout layout = new FrameLayout(context);
    layout.setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    addView(layout);
    contentLayout = layout;
    adViewContainer = new ads_mobile_sdk.jt1(this, layout);
  }

  public NativeAdView2(androidx.activity.a activity) {
    super(activity);
    FrameLayout layout = new FrameLayout(activity);
    layout.setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    addView(layout);
    contentLayout = layout;
    adViewContainer = new ads_mobile_sdk.jt1(this, layout);
  }

  /**
   * Clears the native ad for this view.
   */
  public final void clearNativeAd() {
    // Holds the same lock as onInterceptTouchEvent, so a touch never sees a half-cleared
    // container.
    synchronized (adViewContainer) {
      // Nothing to clear once the container has been cleared.
      if (adViewContainer.d.get()) {
        return;
      }
      if (adViewContainer.i != null) {
        adViewContainer.c(adViewContainer.i);
      }
      adViewContainer.i = null;
      if (adViewContainer.b != null) {
        adViewContainer.b.setOnClickListener(null);
      }
      if (adViewContainer.b != null) {
        adViewContainer.b.setOnTouchListener(null);
      }
      adViewContainer.h.clear();
      if (adViewContainer.b != null) {
        adViewContainer.b.removeAllViews();
      }
      if (adViewContainer.c != null) {
        adViewContainer.c.removeAllViews();
      }
      adViewContainer.e = null;
      adViewContainer.b = null;
      adViewContainer.c = null;
      // Mark the container as cleared.
      adViewContainer.d.set(true);
      adViewContainer.g = null;
    }
  }

  /** Brings the content layout to the front. */
  @Override
  public final void addView(View child, int index, ViewGroup.LayoutParams params) {
    // All addView overloads end here, so every add keeps contentLayout last.
    super.addView(child, index, params);
    // Keeps the contentLayout last among the children.
    super.bringChildToFront(contentLayout);
  }

  /** Brings the specified child to the front. */
  @Override
  public final void bringChildToFront(View child) {
    super.bringChildToFront(child);
    // When the child is contentLayout itself, the first call already put it last.
    if (!Equality.areEqual(contentLayout, child)) {
      // Keeps the contentLayout last among the children.
      super.bringChildToFront(contentLayout);
    }
  }

  /** Gets the view used for the ad's AdChoices asset, or null. */
  public final AdChoicesView getAdChoicesView() {
    // Returns null when the stored view is not an AdChoicesView.
    View result = adViewContainer.b("3011");
    return result instanceof AdChoicesView ? (AdChoicesView) result : null;
  }

  /** Gets the view used for the ad's call to action asset. */
  public final View getCallToActionView() {
    return adViewContainer.b("3002");
  }

  /** Gets the view used for the ad's headline asset. */
  public final View getHeadlineView() {
    return adViewContainer.b("3001");
  }

  /** Gets the view used for the ad's icon asset. */
  public final View getIconView() {
    return adViewContainer.b("3003");
  }

  /** Gets the view used for the ad's star rating asset. */
  public final View getStarRatingView() {
    return adViewContainer.b("3009");
  }

  /**
   * Sets the View to use for the ad's AdChoices asset.
   *
   * @param adChoicesView The View to be used.
   */
  public final void setAdChoicesView(AdChoicesView adChoicesView) {
    // Each getter and setter pair must use the same key string.
    adViewContainer.a(adChoicesView, "3011");
  }

  /**
   * Sets the View to use for that ad's call to action asset.
   *
   * @param callToActionView The View to be used.
   */
  public final void setCallToActionView(View callToActionView) {
    adViewContainer.a(callToActionView, "3002");
  }

  /**
   * Sets the View to use for the ad's headline asset.
   *
   * @param headlineView The View to be used.
   */
  public final void setHeadlineView(View headlineView) {
    adViewContainer.a(headlineView, "3001");
  }

  /**
   * Sets the View to use for that ad's icon asset.
   *
   * @param iconView The View to be used.
   */
  public final void setIconView(View iconView) {
    adViewContainer.a(iconView, "3003");
  }

  /**
   * Sets the View to use for that ad's star rating asset.
   *
   * @param starRatingView The View to be used.
   */
  public final void setStarRatingView(View starRatingView) {
    adViewContainer.a(starRatingView, "3009");
  }

  /**
   * Passes the touch to the ad's tracker when enabled; never intercepts it.
   */
  @Override
  public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
    // Nothing is reported once the container is cleared or has no ad.
    synchronized (adViewContainer) {
      ads_mobile_sdk.jt1 adViewContainer = this.adViewContainer;

      if (!adViewContainer.d.get()
          && (adViewContainer.i != null)) {
        ads_mobile_sdk.fr1 tracker = adViewContainer.i.q;
        if (tracker != null) {
          // This report defaults to off. The flag checked below defaults to on.
          Boolean value = Boolean.FALSE;
          if ((Boolean) adViewContainer.i.t.a(
              "gads:report_touch_event_on_intercept_touch:enabled", value,
              do_.b)) {
            tracker.a(adViewContainer.b, motionEvent);
          }
          InternalNativeAd ad = adViewContainer.i;
          if (ad != null && (Boolean) ad.t.a(
              "gads:native_ad_view:on_intercept_touch_event:enabled", Boolean.TRUE,
              do_.b)) {
            int dimension = tracker.e();
            if (dimension != 0) {
              // A weak reference, so the tracker does not keep this view alive.
              tracker.f = new WeakReference<>(this);

              if (adViewContainer.g != null) {
                adViewContainer.g.onTouchEvent(motionEvent);
              }
            }
          }
        }
      }
    }
    // Never intercepts, so children still receive every touch.
    return false;
  }

  /** Removes all views but keeps the content layout. */
  @Override
  public final void removeAllViews() {
    super.removeAllViews();
    // Re-adds contentLayout, so it survives a full clear.
    super.addView(contentLayout);
  }

  /**
   * Overrides removeView(View view) to prevent removing the contentLayout manually.
   */
  @Override
  public final void removeView(View view) {
    // Prevents to manually remove contentLayout.
    if (Equality.areEqual(contentLayout, view)) {
      // Removing contentLayout is silently ignored.
      return;
    }
    super.removeView(view);
  }

  public final ads_mobile_sdk.jt1 getNativeAdViewContainer() {
    return adViewContainer;
  }
}
