/*
 * Keeps at most one billing client and routes every action through connect, which builds the
 * client on demand and runs the action once the service is ready. Two paths lead to
 * handlePurchase: the restore query started from the constructor, and onPurchasesUpdated after a
 * purchase flow; both report to the subclass through updateProState. Each asynchronous callback
 * first checks that a client still exists, so results arriving after setEnabled(false) or release
 * are dropped. Subclasses provide the saved state and store the new one.
 */
package com.privenex.taflib.helpers;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

/**
 * Sells one permanent product (the sku) through Play Billing. At start it restores an owned
 * purchase; upgrade() launches the purchase flow; a completed purchase is acknowledged and reported
 * through updateProState(true). Every action is skipped while disabled.
 */
public abstract class UpgraderBase implements PurchasesUpdatedListener {
    /**
     * Tag for this class's messages, which LogHelper prints only in debug.
     */
    static String TAG = "UpgraderBase";

    /**
     * Needed to build the client and to launch the purchase flow; release sets it to null, which
     * stops connect for good.
     */
    private AppCompatActivity mActivity;
    private String mSku;
    /**
     * Starts true; while false, connect returns at once, so neither restore nor purchase runs.
     */
    private boolean mEnabled = true;
    /**
     * Created lazily by connect and set back to null by endConnection; isActive tests only this
     * field.
     */
    private BillingClient mBillingClient;

    /**
     * The restore is posted, so that a subclass can still disable billing in its own constructor
     * before anything connects.
     */
    public UpgraderBase(AppCompatActivity activity, String sku) {
        mActivity = activity;
        mSku = sku;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If setup fails, the restore is dropped; it runs again only when a later purchase
                // attempt returns ITEM_ALREADY_OWNED.
                connect(new Runnable() {
                    @Override
                    public void run() {
                        queryOwnedPurchases();
                    }
                });
            }
        });
    }

    /**
     * Turning billing back on only sets the flag; the next upgrade call reconnects, and no restore
     * runs again.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if( !enabled )
            endConnection();
    }

    /**
     * The pro state the app uses now; the restored purchase state is reported only when it differs.
     */
    protected abstract boolean getSavedProState();

    /**
     * Receives true after a purchase of the sku, or the restored state when it differs from
     * getSavedProState.
     */
    protected abstract void updateProState(boolean upgradeState);

    /**
     * Does nothing while disabled or released; otherwise the flow starts once the connection is
     * ready, possibly later and from a callback.
     */
    public void upgrade() {
        connect(new Runnable() {
            @Override
            public void run() {
                launchPurchase();
            }
        });
    }

    public void release() {
        endConnection();
        // With the activity gone, later connect calls return at once, so the object cannot be used
        // again after release.
        mActivity = null;
    }

    /**
     * Disabling and release end the connection, and connect makes no client while disabled, so a
     * client exists only while billing is on.
     */
    private boolean isActive() {
        return mBillingClient != null;
    }

    /**
     * Runs onReady once the billing service is connected. Nothing happens while disabled or after
     * release.
     */
    private void connect(final Runnable onReady) {
        if( !mEnabled || mActivity == null )
            return;
        // Reusing the existing client keeps this object as the single purchase listener.
        if( mBillingClient == null )
            mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        // With a connected client, the action runs right away on the caller's thread.
        if( mBillingClient.isReady() ){
            onReady.run();
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup drops the action instead of queuing it, so the user has to try
                // again.
                if( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ){
                    LogHelper.log(TAG, "billing setup failed: " + billingResult.getDebugMessage());
                    return;
                }
                // The client may have been ended while setup was pending; running the action then
                // would use a null client.
                if( isActive() )
                    onReady.run();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next action connects again.
                LogHelper.log(TAG, "billing service disconnected");
            }
        });
    }

    private void endConnection() {
        // A second call finds no client and does nothing.
        if( mBillingClient != null ){
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Restores the pro state from the owned purchases.
     */
    private void queryOwnedPurchases() {
        // Only one-time products are queried, the same type launchPurchase asks for.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build();
        mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // The client may have been ended while the query was running.
                if( !isActive() )
                    return;
                if( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ){
                    LogHelper.log(TAG, "purchases query failed: " + billingResult.getDebugMessage());
                    return;
                }
                // Every purchase goes through handlePurchase, not only the first, so each
                // unacknowledged purchase of the sku gets acknowledged.
                boolean owned = false;
                for( Purchase purchase : purchases ){
                    if( handlePurchase(purchase) )
                        owned = true;
                }
                // Example: saved true and nothing owned calls updateProState(false); saved false
                // and the sku owned calls updateProState(true); equal states call nothing.
                if( owned != getSavedProState() )
                    updateProState(owned);
            }
        });
    }

    /**
     * Asks for the product's details, which the purchase flow needs, then launches the flow.
     */
    private void launchPurchase() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(mSku).setProductType(BillingClient.ProductType.INAPP).build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product)).build();
        mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if( !isActive() )
                    return;
                if( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty() ){
                    LogHelper.log(TAG, "product unavailable: " + billingResult.getDebugMessage());
                    return;
                }
                // Only the first entry is used, since the query asked for the single sku.
                BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsList.get(0)).build();
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productParams)).build();
                // The outcome of the purchase arrives later in onPurchasesUpdated; this result
                // only says whether the flow started.
                BillingResult result = mBillingClient.launchBillingFlow(mActivity, flowParams);
                if( result.getResponseCode() != BillingClient.BillingResponseCode.OK )
                    LogHelper.log(TAG, "purchase flow not launched: " + result.getDebugMessage());
            }
        });
    }

    /**
     * The end of a purchase flow.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if( !isActive() )
            return;
        int code = billingResult.getResponseCode();
        // Each matching purchase calls updateProState(true), so it can run more than once in one
        // update.
        if( code == BillingClient.BillingResponseCode.OK && purchases != null ){
            for( Purchase purchase : purchases ){
                if( handlePurchase(purchase) )
                    updateProState(true);
            }
        }else if( code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ){
            // The sku is already owned, so the owned purchases are queried again to restore the
            // state instead of treating this as a failure.
            queryOwnedPurchases();
        }else {
            // Cancellation by the user also ends here and is only logged.
            LogHelper.log(TAG, "no purchase: " + code + " " + billingResult.getDebugMessage());
        }
    }

    /**
     * True if the purchase is a completed purchase of the sku; acknowledges it if needed, since Play
     * refunds purchases left unacknowledged.
     */
    private boolean handlePurchase(Purchase purchase) {
        // A pending purchase fails the state test, so it is neither acknowledged nor counted until
        // it becomes PURCHASED.
        if( !purchase.getProducts().contains(mSku)
                || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED )
            return false;
        if( !purchase.isAcknowledged() ){
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            // The acknowledgement is asynchronous and the method returns true without waiting; a
            // failure is only logged, and the purchase is acknowledged again the next time owned
            // purchases are queried while it is still unacknowledged.
            mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK )
                        LogHelper.log(TAG, "acknowledge failed: " + billingResult.getDebugMessage());
                }
            });
        }
        return true;
    }
}
