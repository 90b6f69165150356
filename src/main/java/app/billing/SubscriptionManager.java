/*
 * Wraps the Play Billing client for one subscription product: each public request returns a Task,
 * waits behind whenReady until the client is connected, and completes from the library's
 * asynchronous callbacks. Requests made before the connection are queued in waiting and all
 * released by the single setup callback. A purchase flow started by subscribe parks its task in
 * purchaseTask until onPurchasesUpdated delivers the outcome. Every BillingResult passes through
 * record, so lastResponseCode tracks the latest code, and this class only ever sets the subscribed
 * and restored flags to true.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.SubscribeHelper;
import app.task.Task;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's subscription on Google Play Billing. Every request completes its task, as failed
 * when the billing service answers with anything but OK.
 */
public class SubscriptionManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * The one product whose purchase counts as a subscription, matched by holdsProduct against
     * each purchase's SKUs.
     */
    public static final String productId = "com.volumebooster.free";

    /**
     * Created lazily by getInstance; the tests reset it to null between runs.
     */
    public static SubscriptionManager instance;

    public final BillingClient billingClient;
    /**
     * Requests waiting for the connection, each failing its own task when setup fails.
     */
    public final List<BillingClientStateListener> waiting = new ArrayList<>();
    /**
     * The subscribe task waiting for onPurchasesUpdated; at most one at a time, and null when no
     * flow is open.
     */
    public Task<List<Purchase>> purchaseTask;
    /**
     * Set once a purchased productId is seen, by a query or by a new purchase; nothing here clears
     * it.
     */
    public boolean subscribed;
    /**
     * Set only by checkSubscription's query, never by onPurchasesUpdated.
     */
    public boolean restored;
    /**
     * Starts at OK, so a manager that has made no request reports no error.
     */
    public int lastResponseCode = BillingClient.BillingResponseCode.OK;

    /**
     * Creating the manager connects and checks the subscription.
     */
    public static synchronized SubscriptionManager getInstance() {
        // The application is read here, so SubscribeHelper.INSTANCE.application must be set before
        // the first call; synchronized keeps two threads from building two clients.
        if (instance == null) {
            instance = new SubscriptionManager(SubscribeHelper.INSTANCE.application);
            // The check queues behind whenReady, so this first call also opens the connection.
            instance.checkSubscription();
        }
        return instance;
    }

    /**
     * The client reports purchase updates to this object; the library requires pending purchases
     * to be enabled on the builder.
     */
    public SubscriptionManager(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isRestored() {
        return restored;
    }

    public int getLastResponseCode() {
        return lastResponseCode;
    }

    /**
     * Queries the subscriptions; one that is purchased and holds productId makes the user
     * subscribed, and restored, since it was not bought in this run.
     */
    public Task<Boolean> checkSubscription() {
        // The task completes inside the query callback, or fails through whenReady if the
        // connection cannot be made.
        final Task<Boolean> task = new Task<>();
        whenReady(task, new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
                        // A non-OK answer fails the task and leaves both flags as they were.
                        if (!record(result)) {
                            task.setFailed();
                            return;
                        }
                        // Every purchase is checked with no early exit; one match is enough, and
                        // an empty list leaves subscribed unchanged.
                        for (Purchase purchase : purchases) {
                            if (holdsProduct(purchase)) {
                                subscribed = true;
                                restored = true;
                            }
                        }
                        // Reports the field rather than this query's finding, so a purchase made
                        // earlier in this run still yields true.
                        task.setResult(subscribed);
                    }
                });
            }
        });
        return task;
    }

    /**
     * Launches the billing flow for sku; onPurchasesUpdated completes the task.
     */
    public Task<List<Purchase>> subscribe(final Activity activity, final String sku) {
        // Two round trips: the SKU details are fetched first because the billing flow needs a
        // SkuDetails object, then the flow is launched on activity.
        final Task<List<Purchase>> task = new Task<>();
        whenReady(task, new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(sku))
                        .setType(BillingClient.SkuType.SUBS)
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> details) {
                        if (!record(result)) {
                            task.setFailed();
                            return;
                        }
                        // An OK answer with no details means the SKU is not offered; the code is
                        // overwritten so callers can see why the task failed.
                        if (details == null || details.isEmpty()) {
                            lastResponseCode = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
                            task.setFailed();
                            return;
                        }
                        // Only one flow may own onPurchasesUpdated: an earlier subscribe that is
                        // still open is failed before this one takes its place.
                        if (purchaseTask != null) {
                            purchaseTask.setFailed();
                        }
                        purchaseTask = task;
                        // details.get(0) is the only SKU asked for, since the request list held a
                        // single item.
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(details.get(0))
                                .build();
                        // A refused launch never reaches onPurchasesUpdated, so the slot is freed
                        // and the task failed here.
                        if (!record(billingClient.launchBillingFlow(activity, flowParams))) {
                            purchaseTask = null;
                            task.setFailed();
                        }
                    }
                });
            }
        });
        return task;
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        // The slot is taken and cleared first, so each update completes at most the one flow that
        // was open; updates arriving with no open flow (task null) are still processed.
        Task<List<Purchase>> task = purchaseTask;
        purchaseTask = null;
        // Cancelled or failed flows, and OK results without a list, fail the waiting task and
        // change no state.
        if (!record(result) || purchases == null) {
            if (task != null) {
                task.setFailed();
            }
            return;
        }
        // Only productId sets subscribed, but every purchased, unacknowledged item is
        // acknowledged, whatever its SKU.
        for (Purchase purchase : purchases) {
            if (holdsProduct(purchase)) {
                subscribed = true;
            }
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                acknowledge(purchase);
            }
        }
        // The task gets the whole list, including items that are not productId or are still
        // pending.
        if (task != null) {
            task.setResult(purchases);
        }
    }

    /**
     * Sends the acknowledgement in the background; its result only updates lastResponseCode and is
     * not retried.
     */
    public void acknowledge(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                record(result);
            }
        });
    }

    /**
     * Runs request once the client is connected; a failed connection fails task instead.
     */
    public void whenReady(final Task<?> task, final Runnable request) {
        // Already connected: the request runs at once, on the caller's thread.
        if (billingClient.isReady()) {
            request.run();
            return;
        }
        // Each queued wrapper carries its own task, so a failed or dropped connection fails
        // exactly the requests that were waiting.
        waiting.add(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    request.run();
                } else {
                    task.setFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                task.setFailed();
            }
        });
        // One connection attempt serves every request that waits for it.
        if (waiting.size() == 1) {
            // For example, three requests made before setup finishes see sizes 1, 2 and 3; only
            // the first calls startConnection, and this object's setup callback later releases all
            // three.
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        // The setup result is recorded first, so waiting requests that fail leave its code behind.
        record(result);
        // The list is copied and cleared before dispatch, so a later whenReady that finds the
        // client not ready starts a fresh connection instead of joining a finished one.
        List<BillingClientStateListener> listeners = new ArrayList<>(waiting);
        waiting.clear();
        for (BillingClientStateListener listener : listeners) {
            listener.onBillingSetupFinished(result);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Fails only requests still waiting for setup; requests already running hold their own
        // callbacks and are not touched here.
        List<BillingClientStateListener> listeners = new ArrayList<>(waiting);
        waiting.clear();
        for (BillingClientStateListener listener : listeners) {
            listener.onBillingServiceDisconnected();
        }
    }

    /**
     * Keeps the code of the result; returns whether it is OK.
     */
    public boolean record(BillingResult result) {
        // Every billing answer passes through here, so lastResponseCode reflects the latest one,
        // failures included.
        lastResponseCode = result.getResponseCode();
        return lastResponseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Pending purchases don't count: the state must be PURCHASED and the SKU list must contain
     * productId.
     */
    public static boolean holdsProduct(Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.getSkus().contains(productId);
    }
}
