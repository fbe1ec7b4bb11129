// Stand-in for the in-app billing inventory (see IabHelper): the owned purchases and sku details.
package com.teldarix.learn_to_draw.utils.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    Map<String, SkuDetails> skuDetails = new HashMap<>();
    Map<String, Purchase> purchases = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
