package com.teldarix.learn_to_draw.utils;

import android.app.Activity;
import android.content.Context;

import com.teldarix.learn_to_draw.AppConfig;

import java.io.File;

/**
 * Brings back what the app persists, and prepares the folder the works are saved in.
 */
public class AssetInitializer {

    public static void init(Activity activity) {
        AppConfig.noAd = PrefsHelper.getBoolean(activity, "noAD", false);
        AppConfig.isVip = PrefsHelper.getBoolean(activity, "vip", false);
        AppConfig.versionName = AppUtils.getVersionName(activity, activity.getPackageName());
    }

    public static void prepare(Context context) {
        new File(context.getFilesDir(), "images").mkdirs();
    }
}
