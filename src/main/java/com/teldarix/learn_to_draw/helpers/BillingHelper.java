/*
 * Wraps IabHelper for in-app purchases behind a process-wide instance: init builds it once, and
 * its constructor starts billing setup and records the outcome in billingUnavailable, which
 * purchase checks before launching a purchase flow. Purchase outcomes arrive in PurchaseListener
 * and are posted through the constructor's Handler to the caller's PurchaseCallback. The static
 * queryInventory runs its own separate IabHelper, asks about the fixed SKU list and caches the
 * Inventory for getInventory. The hosting Activity must forward its activity results to
 * handleActivityResult for a purchase flow to finish, and dispose releases the helper.
 */
package com.teldarix.learn_to_draw.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.teldarix.baselibrary.Decoder;
import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.utils.billing.IabHelper;
import com.teldarix.learn_to_draw.utils.billing.IabResult;
import com.teldarix.learn_to_draw.utils.billing.Inventory;
import com.teldarix.learn_to_draw.utils.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    private String logTag = "BillingHelper";
    /**
     * Request code given to launchPurchaseFlow; the purchase result comes back with it through
     * handleActivityResult.
     */
    private final int requestCode = 10001;
    /**
     * The seven SKUs that queryInventory asks about; purchase accepts any product id and does not
     * check it against this list.
     */
    private static final String[] productSkus = new String[]{"remove_ads", "vip",
            "unlock_cartoonland", "unlock_crazy_animal", "unlock_forest_story",
            "unlock_poke_world", "unlock_seaworld"};

    // set to true once the billing setup has succeeded
    private boolean billingUnavailable;
    /**
     * Created only by the first init call, so getInstance returns null until then.
     */
    private static BillingHelper instance;
    private Handler handler;
    private IabHelper iabHelper;
    /**
     * Static because the static queryInventory fills it; stays null until a query succeeds, and a
     * failed query keeps the previous value.
     */
    private static Inventory inventory;

    private BillingHelper(Context context, final InventoryCallback callback) {
        String base64EncodedPublicKey = "";
        // If reading or decoding the key throws, the exception is swallowed and IabHelper is built
        // with the initial value.
        try {
            base64EncodedPublicKey = Decoder.decodeString(context.getResources().getString(R.string.public_key));
        } catch (Exception e1) {
        }
        iabHelper = new IabHelper(context,
                base64EncodedPublicKey);
        iabHelper.enableDebugLogging(true);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.i(logTag, "onIabSetupFinished: " + result
                        + " " + result.getResponse());
                // Only response 2 clears the flag; any other failure leaves it as it was, false
                // unless an earlier setup succeeded.
                if (result.isFailure()) {
                    switch (result.getResponse()) {
                        case 2:
                            billingUnavailable = false;
                            break;
                        default:
                            break;
                    }
                } else {
                    billingUnavailable = true;
                }
            }
        });
        // The no-argument Handler binds to the constructing thread's Looper, so init must run on a
        // thread that has one; purchase results are posted back to it.
        handler = new Handler();
    }

    public interface PurchaseCallback {

        void showMessage(int resId);

        void onPurchaseResult(String sku, boolean purchased);
    }

    public interface InventoryCallback {
        void onInventoryLoaded(Inventory inventory);
    }

    public static Inventory getInventory() {
        return inventory;
    }

    public static BillingHelper getInstance() {
        return instance;
    }

    private class PurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {

        private PurchaseCallback purchaseCallback;
        private String sku;

        public PurchaseListener(PurchaseCallback purchaseCallback, String sku) {
            this.purchaseCallback = purchaseCallback;
            this.sku = sku;
        }

        @Override
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
            // Once dispose has nulled iabHelper, late purchase results are dropped without any
            // callback.
            if (iabHelper != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isFailure()) {
                            // Code 7 shows already_owned and still reports the SKU as purchased,
                            // codes 1 and -1005 end silently, and any other failure shows buy_fail
                            // without calling onPurchaseResult.
                            switch (result.getResponse()) {
                                // 已购买
                                case 7: {
                                    purchaseCallback.showMessage(R.string.already_owned);
                                    purchaseCallback.onPurchaseResult(sku, true);
                                    break;
                                }
                                case -1005:
                                case 1: {
                                    break;
                                }
                                default: {
                                    purchaseCallback.showMessage(R.string.buy_fail);
                                    break;
                                }
                            }
                        } else {
                            // Counts as purchased only when a purchase came back carrying the same
                            // SKU this listener was created for.
                            purchaseCallback.onPurchaseResult(sku, purchase != null
                                    && sku.equals(purchase.getSku()));
                        }
                    }
                });
            }
        }
    }

    public static void init(Context context, final InventoryCallback callback) {
        // Later calls keep the first instance and ignore their context and callback.
        if (instance == null) {
            instance = new BillingHelper(context, callback);
        }
    }

    public void purchase(Activity activity, String productId, final PurchaseCallback callback) {
        if (billingUnavailable) {
            try {
                iabHelper.launchPurchaseFlow(activity, productId, requestCode,
                        new PurchaseListener(callback, productId), "");
            } catch (IabHelper.IabAsyncInProgressException e) {
                // Another async operation is still running on iabHelper, so no flow is started.
                e.printStackTrace();
                callback.showMessage(R.string.fail_init_buy);
            }
        } else {
            callback.showMessage(R.string.play_store_not_installed);
            // Restarts setup so a later purchase call can find billing ready.
            refreshSetupStatus();
        }
    }

    /**
     * Can run before init because it builds its own IabHelper; the Handler is made on the calling
     * thread, which needs a Looper, and delivers the callback there.
     */
    public static void queryInventory(Context context, final InventoryCallback callback) {
        String base64EncodedPublicKey = "";
        try {
            base64EncodedPublicKey = Decoder.decodeString(context.getResources().getString(R.string.public_key));
        } catch (Exception e1) {
        }
        final Handler handler = new Handler();
        final IabHelper iabHelper = new IabHelper(context, base64EncodedPublicKey);
        iabHelper.enableDebugLogging(true);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                Log.i("queryInventory", "onIabSetupFinished: " + result
                        + " " + result.getResponse());
                if (result.isFailure()) {
                    result.getResponse();
                } else {
                    try {
                        List<String> additionalSkuList;
                        additionalSkuList = new ArrayList<String>(8);
                        for (int i = 0; i < productSkus.length; i++) {
                            additionalSkuList.add(productSkus[i]);
                        }
                        iabHelper.queryInventoryAsync(true, additionalSkuList, null, new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, final Inventory loadedInventory) {
                                // Only a successful, non-null result updates the cache and
                                // notifies the caller; failures, like a failed setup above,
                                // produce no callback.
                                if (!result.isFailure() && loadedInventory != null) {
                                    inventory = loadedInventory;
                                    if (callback != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onInventoryLoaded(loadedInventory);
                                            }
                                        });
                                    }
                                }
                            }
                        });

                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reruns setup with the same flag rules as the constructor.
     */
    public void refreshSetupStatus() {
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    switch (result.getResponse()) {
                        case 2:
                            billingUnavailable = false;
                            break;
                        default:
                            break;
                    }
                } else {
                    billingUnavailable = true;
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper == null) {
            return false;
        }
        // Returns false after dispose, otherwise whatever IabHelper reports.
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void dispose() {
        // Disposal happens only while the flag is true, and nulls the helper so later results are
        // dropped and handleActivityResult returns false.
        if (billingUnavailable && iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }
}
