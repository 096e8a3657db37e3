/*
 * Each listener is called synchronously, before the method that takes it returns, including
 * queryInventoryAsync; the constructor ignores the context and key, the debug flag only adds a log
 * line on a refused purchase, and handleActivityResult always returns false.
 */
package info.zendevio.android.raspi.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the Google Play in-app billing helper. No store is reached: setup succeeds, an
 * inventory holds details made from each asked product id and no purchase, and every purchase
 * or consume ends in a failure result, so the app always stays unpaid.
 */
public class BillingHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface OnInventoryQueryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inv);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase p, BillingResult result);
    }

    private static final String TAG = "BillingHelper";
    private static final String UNAVAILABLE = "Billing is not available in this build";
    private boolean debug;

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, OnInventoryQueryListener listener) {
        Inventory inv = new Inventory();
        try {
            for (String sku : skus) {
                JSONObject o = new JSONObject();
                o.put("productId", sku);
                o.put("type", "inapp");
                o.put("price", "1.00");
                o.put("title", sku.replace('_', ' '));
                o.put("description", "Donation: " + sku.replace('_', ' '));
                inv.addSkuDetails(new SkuDetails("inapp", o.toString()));
            }
        } catch (JSONException e) {
            listener.onQueryInventoryFinished(new BillingResult(BillingResult.ERROR, e.toString()), null);
            return;
        }
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener listener, String extraData) {
        if (debug) Log.d(TAG, "purchase of " + sku + " refused");
        listener.onPurchaseFinished(new BillingResult(BillingResult.ERROR, UNAVAILABLE), null);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, requestCode, listener, extraData);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new BillingResult(BillingResult.ERROR, UNAVAILABLE));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
