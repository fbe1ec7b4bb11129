package com.teldarix.learn_to_draw.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.teldarix.learn_to_draw.R;

import java.io.File;

public class ShareUtils {

    /**
     * Sends the PNG to the app of the share button id; through a chooser when that app is not
     * installed or the button names none. Other ids share nothing.
     */
    public static void share(int id, Context context, String path) {
        String pkg;
        switch (id) {
            case R.id.share_facebook:
                pkg = "com.facebook.katana";
                break;
            case R.id.share_more:
                pkg = null;
                break;
            default:
                return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        if (pkg != null && PackageUtils.isAppInstalled(context, pkg)) {
            intent.setPackage(pkg);
        } else {
            intent = Intent.createChooser(intent, context.getString(R.string.share));
        }
        context.startActivity(intent);
    }
}
