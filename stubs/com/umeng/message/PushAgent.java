// Stand-in for the push SDK's agent (not served by any registry): logs the app start.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

    public static PushAgent getInstance(Context context) {
        return new PushAgent();
    }

    public void onAppStart() {
        Log.i("Push", "app start");
    }
}
