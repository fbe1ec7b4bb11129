// Stand-in for the ad SDK's native ad (not served by any registry): its record sits in the
// private field a, which IconAdHelper reads by reflection.
package com.ew.sdk.self;

import com.ew.sdk.data.SelfAdData;

public class NativeAdData {

    private SelfAdData a;
    private String imageUrl;

    public NativeAdData(SelfAdData data, String imageUrl) {
        this.a = data;
        this.imageUrl = imageUrl;
    }

    public String getImageUrl(String size) {
        return imageUrl;
    }
}
