package com.teldarix.learn_to_draw;

/**
 * App-wide switches and state shared by the activities.
 */
public class AppConfig {
    // set by MainActivity on a normal start; a system restore without it kills the process
    public static boolean appStarted = false;
    // the "remove_ads" (or vip) purchase; persisted under "noAD"
    public static boolean noAd = false;
    public static boolean isVip = false;
    // separate ad switches, all off
    public static boolean skipAds = false;
    public static boolean skipRestartAd = false;
    public static boolean skipEnterAd = false;
    public static boolean interstitialDisabled = false;
    // version of the bundled content; the crazy_animal unlock key counts from 14 on
    public static int contentVersion = 14;
    // true when no legacy unlock key is set
    public static boolean noLegacyUnlock = true;
    // time of the last interstitial, shared by every screen's 30 s throttle
    public static long lastInterstitialTime = 0;
    // the rate dialog is pending
    public static boolean needEvaluateDialog = false;
    // the purchase dialog offers VIP beside the item
    public static boolean vipOffer = true;
    public static String versionName = "";
    // the package whose store page the rate dialog opens
    public static String rateTarget = "com.teldarix.learn_to_draw";
}
