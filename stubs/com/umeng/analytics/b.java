// Stand-in for the analytics SDK (not served by any registry): logs the calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class b {

    // page paused
    public static void a(Context context) {
        Log.i("Analytics", "pause");
    }

    // page resumed
    public static void b(Context context) {
        Log.i("Analytics", "resume");
    }

    // an event
    public static void a(Context context, String event) {
        Log.i("Analytics", "event " + event);
    }
}
