// Stand-in for the push SDK's agent (not served by any registry): logs the app start.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class g {

    public static g a(Context context) {
        return new g();
    }

    public void g() {
        Log.i("Push", "app start");
    }
}
