// Stand-in for the analytics SDK (not served by any registry): logs the calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onResume(Context context) {
        Log.i("Analytics", "resume");
    }

    public static void onPause(Context context) {
        Log.i("Analytics", "pause");
    }

    public static void onEvent(Context context, String event) {
        Log.i("Analytics", "event " + event);
    }
}
