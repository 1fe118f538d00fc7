/*
 * Applies a purchase-query result to its PurchaseManager: it records success and the purchase
 * list, notifies listeners, acknowledges unacknowledged purchases and, on success, moves on to the
 * next request.
 */
package unnamed;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

public final class PurchaseUpdateHandler {
   public final PurchaseManager owner;

   public PurchaseUpdateHandler(final PurchaseManager owner) {
      this.owner = owner;
   }

   public void onPurchasesUpdated(final PurchaseQueryResult billingResult, final List list) {
      boolean inventoryLoaded = false;
      // Only response code 0 counts as loaded; on any other code, currentFlow records
      // GET_PURCHASED_INVENTORY.
      if (billingResult.responseCode == 0) {
         inventoryLoaded = true;
      }

      final PurchaseManager owner = this.owner;
      owner.inventoryLoaded = inventoryLoaded;
      owner.inventoryRequested = false;
      owner.purchases = list;
      owner.flowType = null;
      if (!inventoryLoaded) {
         owner.currentFlow = BillingRequestType.GET_PURCHASED_INVENTORY;
      } else {
         owner.currentFlow = null;
      }
      owner.notifyListeners();

      final Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         final Purchase purchase = (Purchase)iterator.next();
         // A purchase whose data lacks the acknowledged key defaults to true and is skipped. The
         // list is walked even after a failed response, so it must be non-null.
         if (!purchase.c.optBoolean("acknowledged", true)) {
            owner.acknowledgePurchase(purchase);
         }
      }

      if (owner.inventoryLoaded) {
         owner.runNextRequest();
      }
   }
}
