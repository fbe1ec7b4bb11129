// Stand-in for in-app billing sku details (see IabHelper): the store gives no price or title.
package com.teldarix.learn_to_draw.utils.billing;

public class SkuDetails {

    public String getPrice() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }
}
