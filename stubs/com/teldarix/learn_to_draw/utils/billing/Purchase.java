// Stand-in for an in-app billing purchase (see IabHelper).
package com.teldarix.learn_to_draw.utils.billing;

public class Purchase {

    private String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
