/*
 * Two package lookups: isAppInstalled answers by whether the package manager finds the package,
 * and getAppIntent gives the app's launch intent or, when it has none, a market store page intent.
 */
package com.teldarix.learn_to_draw.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PackageUtils {

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            // Flags 0 ask for no extra details; only whether the lookup throws matters here.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app's launch intent when it is installed, else its store page.
     */
    public static Intent getAppIntent(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        }
        // Added to either intent, so a context that is not an activity can start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
