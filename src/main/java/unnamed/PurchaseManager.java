/*
 * Drives an in-app billing session for the app instance. The constructor builds a billing client
 * with this manager as its purchase listener. Each call to runNextRequest then advances one step,
 * in order: connect, purchased-inventory query, then full product query. A step starts at most
 * once because its requested flag is set before the call, and it is skipped once its loaded or
 * connected flag is true. Purchase updates arrive in onPurchasesUpdated, which merges them into
 * purchases, acknowledges unacknowledged ones and clears or sets the flow state. Every state
 * change is followed by notifyListeners, which posts the update to subscribed PurchaseListener
 * objects.
 */
package unnamed;

import android.os.Handler;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.lordatec.gstrings.TunerApp;
import org.json.JSONObject;

public final class PurchaseManager
{
    /**
     * Holds one default ProductDescriptor; runNextRequest turns this list into the product list
     * for the full inventory query, and logs an error instead of querying if it is empty.
     */
    public static final ArrayList defaultProducts = new ArrayList(Collections.singletonList(new ProductDescriptor()));

    public final BillingClientImpl billingClient;
    public boolean connected;
    public boolean connectRequested;
    public boolean fullInventoryLoaded;
    public boolean fullInventoryRequested;
    public boolean inventoryLoaded;
    public boolean inventoryRequested;

    public BillingRequestType flowType; // the current billing request
    public BillingRequestType currentFlow; // current purchase flow - if any
    /**
     * Created on the first successful update; newer purchases replace stored ones that share the
     * same first entry of a(), so each first entry appears at most once per update.
     */
    public List purchases;

    public PurchaseManager()
    {
        TunerApp activity = TunerApp.instance;
        ClientBuilder newBuilder = new ClientBuilder(activity);
        newBuilder.listener = this;
        newBuilder.pendingConfig = new PendingPurchasesConfig(23);
        newBuilder.pendingEnabled = true;

        if (activity == null) {
            Logger.error("Please provide a valid Context.");
            throw null;
        }
        if (newBuilder.listener == null) {
            Logger.error("Please provide a valid listener for purchases updates.");
            throw null;
        }
        if (newBuilder.pendingConfig == null) {
            Logger.error("Pending purchases for one-time products must be supported.");
            throw null;
        }
        newBuilder.pendingConfig.getClass();
        PurchaseManager purchaseManager = newBuilder.listener;
        PendingPurchasesConfig pendingPurchases = newBuilder.pendingConfig;
        BillingClientImpl billingClient;
        if (purchaseManager != null) {
            PurchaseManager listener = newBuilder.listener;
            // Picks the subclass with pending-purchase handling when the builder asks for the
            // extended client; both get the same config, context, listener and builder.
            billingClient = newBuilder.useExtendedClient() ? new BillingClientWithPending(pendingPurchases, activity, listener, newBuilder) : new BillingClientImpl(pendingPurchases, activity, listener, newBuilder);
        } else {
            billingClient = newBuilder.useExtendedClient() ? new BillingClientWithPending(pendingPurchases, activity, newBuilder) : new BillingClientImpl(pendingPurchases, activity, newBuilder);
        }
        this.billingClient = billingClient;

        // All flags start false, so the first runNextRequest call begins with the connect step.
        connected = false;
        connectRequested = false;
        fullInventoryLoaded = false;
        fullInventoryRequested = false;
        inventoryLoaded = false;
        inventoryRequested = false;
    }

    public final void acknowledgePurchase(Purchase purchase)
    {
        JSONObject json = purchase.c;
        // The token is read from the token key, falling back to purchaseToken, then wrapped in h5
        // and sent to H with a Logger(21) callback.
        String token = json.optString("token", json.optString("purchaseToken"));

        if (token != null) {
            h5 params = new h5();
            params.purchaseToken = token;
            billingClient.H(params, new Logger(21));
        } else {
            Logger.error("Purchase token must be set");
        }
    }

    public final void runNextRequest()
    {
        // Steps are checked in order and only the first one neither done nor requested runs; e.g.
        // connected true, inventoryLoaded false, inventoryRequested true and
        // fullInventoryRequested false starts the full inventory query.
        if (!connected && !connectRequested) {
            connectRequested = true;
            flowType = BillingRequestType.IAB_CONNECT;
            currentFlow = null;
            // Listeners learn the new flowType before the asynchronous request is started.
            notifyListeners();
            billingClient.J(new ConeTable(this));
        } else if (!inventoryLoaded && !inventoryRequested) {
            inventoryRequested = true;
            flowType = BillingRequestType.GET_PURCHASED_INVENTORY;
            currentFlow = null;
            notifyListeners();
            PurchaseUpdateHandler handler = new PurchaseUpdateHandler(this);
            // a null result means the query could not be scheduled, so report the failure directly
            if (BillingClientImpl.L(new PurchaseQueryTask(billingClient, handler), new QueryTimeoutRunnable(13, billingClient, handler), billingClient.Q(), billingClient.K()) == null) {
                // The failure result goes to the handler with an empty list, so it takes the same
                // response path as a completed query.
                BillingResult result = billingClient.T();
                billingClient.f0(25, 9, result);
                ProductListHolder holder = ListUtils.emptyHolder;
                handler.onResponse(result, DefaultLists.EMPTY);
            }
        } else if (!fullInventoryLoaded && !fullInventoryRequested) {
            fullInventoryRequested = true;
            flowType = BillingRequestType.GET_FULL_INVENTORY;
            currentFlow = null;
            notifyListeners();
            ProductParams params = new ProductParams();
            ArrayList productList = defaultProducts;
            if (productList == null || productList.isEmpty()) {
                Logger.error("Product list cannot be empty.");
            } else {
                HashSet productTypes = new HashSet();
                // Every descriptor adds the same inapp type, so the set has one entry for any
                // non-empty list.
                for (Iterator it = productList.iterator(); it.hasNext(); ) {
                    ((ProductDescriptor) it.next()).getClass();
                    productTypes.add("inapp");
                }
                if (productTypes.size() > 1) {
                    Logger.error("All products should be of the same product type.");
                } else {
                    ProductListHolder holder = ListUtils.emptyHolder;
                    Object[] productArray = productList.toArray();
                    int length = productArray.length;
                    // The array is checked for null entries before it is converted into the list
                    // the query uses.
                    ArrayChecks.checkNoNulls(length, productArray);
                    params.productList = ListUtils.toProductList(length, productArray);

                    if (params.productList != null) {
                        // A fresh params object carries the list into I, whose result goes to a
                        // new PurchaseUpdateHandler.
                        ProductParams queryParams = new ProductParams();
                        queryParams.productList = params.productList;
                        billingClient.I(queryParams, new PurchaseUpdateHandler(this));
                    } else {
                        Logger.error("Product list must be set to a non empty list.");
                    }
                }
            }
        }
    }

    public final void notifyListeners()
    {
        List listeners = EventBus.getSubscribers(PurchaseListener.class, true);
        if (listeners == null) {
            return;
        }
        // Posting to the app handler delivers the update asynchronously on that handler's thread
        // rather than inside this call.
        Handler handler = TunerApp.handler;
        handler.post(new NotifyRunnable(3, this, listeners));
    }

    public final void onPurchasesUpdated(BillingResult billingResult, List newPurchases)
    {
        // Code 0 with a list merges purchases and code 1 clears the flow; any other code, and also
        // 0 with a null list, leaves currentFlow set to PURCHASE_ITEM.
        int responseCode = billingResult.a;
        if (responseCode == 0 && newPurchases != null) {
            if (purchases == null)
                purchases = new ArrayList();

            //We remove existing similar purchases
            ArrayList toRemove = new ArrayList();
            // Example: stored [A, B] and new [A2], where A2 and A share their first a() entry,
            // gives [B, A2]; matches are collected first so the stored list is not changed while
            // it is iterated.
            for (Iterator newPurchasesIterator = newPurchases.iterator(); newPurchasesIterator.hasNext(); ) {
                Purchase newPurchase = (Purchase) newPurchasesIterator.next();
                String newPurchaseInfo = (String) newPurchase.a().get(0);
                for (Iterator oldPurchases = purchases.iterator(); oldPurchases.hasNext(); ) {
                    Purchase purchase = (Purchase) oldPurchases.next();
                    String purchaseInfo = (String) purchase.a().get(0);
                    if (purchaseInfo.equals(newPurchaseInfo))
                        toRemove.add(purchase);
                }
            }
            purchases.removeAll(toRemove);
            purchases.addAll(newPurchases);

            // handle purchase... we call acknowledge
            for (Iterator it = newPurchases.iterator(); it.hasNext(); ) {
                Purchase purchase = (Purchase) it.next();
                JSONObject json = purchase.c;
                // Missing keys default to state 1 and acknowledged true, so only a purchase that
                // explicitly reports acknowledged false and a state other than 4 is acknowledged.
                if (json.optInt("purchaseState", 1) != 4 && !json.optBoolean("acknowledged", true))
                    acknowledgePurchase(purchase);
            }
            currentFlow = null;

        } else if (responseCode == 1) {
            // user canceled
            currentFlow = null;
        } else {
            currentFlow = BillingRequestType.PURCHASE_ITEM;
        }
        // flowType is cleared in every branch before listeners are notified.
        flowType = null;
        notifyListeners();
    }
}
