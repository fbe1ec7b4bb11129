package com.teldarix.learn_to_draw.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RateHelper {

    /**
     * Opens the store page of the package, in the store app or else on the web.
     */
    public static void rate(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        context.startActivity(intent);
    }
}
