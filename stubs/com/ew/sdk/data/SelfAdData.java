// Stand-in for the ad SDK's self ad record (not served by any registry).
package com.ew.sdk.data;

public class SelfAdData {
    public String pkgname;
    public int weight;
}
