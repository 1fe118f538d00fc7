/*
 * Abstract base for building ad requests. It stores the ad unit id and collects extras, keywords,
 * targeting maps and URL sets, and each setter shown ends by returning whatever the subclass's
 * build returns.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class RequestBuilder {
   public final String adUnitId;
   public Bundle extras;
   public String requestAgent;
   public String requestId;
   public final LinkedHashSet keywords;
   public final LinkedHashMap customTargeting;
   public final HashSet exclusions;
   public final HashSet neighboringUrls;
   public final LinkedHashMap customParams;

   public RequestBuilder(final String adUnitId) {
      this.adUnitId = adUnitId;
      this.keywords = new LinkedHashSet();
      this.customTargeting = new LinkedHashMap();
      this.extras = new Bundle();
      this.exclusions = new HashSet();
      this.neighboringUrls = new HashSet();
      this.customParams = new LinkedHashMap();
   }

   /**
    * Subclasses decide through this method what each setter returns.
    */
   public abstract RequestBuilder build();

   public final RequestBuilder setExtras(final Bundle extras) {
      Bundle bundle = extras;
      // From API 26 the bundle is deep-copied, so later edits by the caller don't reach this
      // builder; on older versions the caller's own bundle is kept.
      if (Build.VERSION.SDK_INT >= 26) {
         bundle = extras.deepCopy();
      }

      this.extras = bundle;
      return this.build();
   }

   public final RequestBuilder setNeighboringContentUrls(final Set set) {
      // Replaces the previous set. Empty strings are reported through mt0.c and dropped, so {"a",
      // ""} keeps only "a"; a null element would throw on length().
      this.neighboringUrls.clear();
      Iterator iterator = set.iterator();

      while(iterator.hasNext()) {
         String url = (String)iterator.next();
         if (url.length() == 0) {
            ads_mobile_sdk.mt0.c("Neighboring content URL should not be empty.", null);
         } else {
            this.neighboringUrls.add(url);
         }
      }

      return this.build();
   }
}
