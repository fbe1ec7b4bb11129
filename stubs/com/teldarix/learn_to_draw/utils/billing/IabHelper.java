// Stand-in for the in-app billing helper: a store that answers unpaid. Setup succeeds, the
// inventory owns nothing and lists each queried sku with no price, and every purchase fails
// (response 6, an error). Only a test's own call to setPaid lets a sku be paid: its purchase then
// succeeds and it is owned from then on (buying it again answers 7, already owned).
package com.teldarix.learn_to_draw.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    private static Set<String> paid = new HashSet<>();
    private static Set<String> owned = new HashSet<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    public static void setPaid(String sku) {
        paid.add(sku);
    }

    public IabHelper(Context context, String publicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        Log.i("IabHelper", "purchase " + sku);
        if (owned.contains(sku)) {
            listener.onIabPurchaseFinished(new IabResult(7), null);
        } else if (paid.contains(sku)) {
            owned.add(sku);
            listener.onIabPurchaseFinished(new IabResult(0), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(6), null);
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        for (String sku : itemSkus) {
            inventory.skuDetails.put(sku, new SkuDetails());
            if (owned.contains(sku)) {
                inventory.purchases.put(sku, new Purchase(sku));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(0), inventory);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
