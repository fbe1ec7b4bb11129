// Stand-in for the ad SDK (not served by any registry). Lifecycle, banner and interstitial calls
// are only logged; there is no ad server, so getOnlineParam answers null and the self ads list is
// empty unless a test hands one in.
package com.ew.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.ew.sdk.self.NativeAdData;

import java.util.ArrayList;
import java.util.List;

public class SDKAgent {

    private static final String TAG = "SDKAgent";
    private static List<NativeAdData> selfAds = new ArrayList<>();

    public static void setSelfNativeAdData(List<NativeAdData> ads) {
        selfAds = ads;
    }

    public static List<NativeAdData> getSelfNativeAdData(String placement, int count) {
        return new ArrayList<>(selfAds.subList(0, Math.min(count, selfAds.size())));
    }

    public static String getOnlineParam(String key) {
        return null;
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity.getLocalClassName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getLocalClassName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getLocalClassName());
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy " + activity.getLocalClassName());
    }

    public static void showBanner(Activity activity) {
        Log.i(TAG, "showBanner " + activity.getLocalClassName());
    }

    public static void hideBanner(Activity activity) {
        Log.i(TAG, "hideBanner " + activity.getLocalClassName());
    }

    public static void showInterstitial(Activity activity, String placement) {
        Log.i(TAG, "showInterstitial " + placement);
    }

    public static void exit(Activity activity) {
        Log.i(TAG, "exit");
    }

    /**
     * Asks whether to leave the app and tells the listener the answer.
     */
    public static void showExit(Activity activity, final ExitListener listener) {
        new AlertDialog.Builder(activity).setMessage("Exit?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .setNegativeButton("Stay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                }).show();
    }
}
