/*
 * Static helpers that read the version code, version name and debuggable flag from the package
 * manager, and that fetch a bitmap over HTTP. A further helper builds a rating dialog whose button
 * handler opens a mail composer or a rating page, then records an analytics event for the choice.
 * The three package readers catch every exception and return a default instead of throwing.
 */
package com.teldarix.learn_to_draw.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.teldarix.learn_to_draw.AppConfig;
import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.dialog.CustomAdDialogView;
import com.teldarix.learn_to_draw.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class AppUtils {
    /**
     * @return App版本号
     */
    public static int getVersionCode(Context context, String packageName) {
        // Returned as 0 when the package is not installed or the lookup throws.
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * @return App版本名称
     */
    public static String getVersionName(Context context, String packageName) {
        // Returned as the empty string when the lookup fails.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    packageName, 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * @return 是否debug版本
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // The bit is set for debuggable builds; an exception leaves the result false.
            debuggable = (0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
        }
        return debuggable;
    }

    /**
     * Blocking download that returns the decoded image, or null for a malformed URL, an I/O
     * failure or data BitmapFactory cannot decode. It must run off the main thread, where Android
     * rejects network access.
     */
    public static Bitmap downloadBitmap(String path) {
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        Bitmap bitmap = null;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            InputStream inputStream = httpURLConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Wires the dialog buttons: positive sends feedback mail, negative rates the app, and any
     * other id counts as a cancel.
     */
    public static TextDialog showEvaluateDialog(final Context context, FrameLayout rootView) {
        TextDialog dialog = new TextDialog(context, rootView);
        dialog.setMessageId(R.string.evaluate_app);
        dialog.setNegativeText(R.string.like);
        dialog.setPositiveText(R.string.feedback);
        dialog.setOnDialogClickListener(new CustomAdDialogView.OnDialogClickListener() {
            @Override
            public void onClick(int id) {
                String event;
                switch (id) {
                    case R.id.dialog_positive:
                        event = "feedback";
                        //发送邮件给开发者
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        // SENDTO with a mailto URI resolves only to mail apps, and the recipient
                        // is fixed in the URI.
                        emailIntent.setData(Uri.parse("mailto:" + "support@mail.example"));//收件人
                        // Resolving first avoids starting an intent no activity can handle, which
                        // would throw ActivityNotFoundException; with no mail app the user gets a
                        // toast instead.
                        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(emailIntent, 0);
                        if (resInfoList.isEmpty()) {
                            Toast.makeText(context, R.string.not_installed_mailbox, Toast.LENGTH_SHORT).show();
                        } else {
                            //默认携带的标题
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.feedback) + "(" + context.getResources().getString(R.string.app_name) + " " + AppConfig.versionName + "): ");
                            // The prefilled subject is the feedback string, then the app name and
                            // AppConfig.versionName in parentheses, then a colon.
                            context.startActivity(emailIntent);
                        }
                        break;
                    case R.id.dialog_negative:
                        PrefsHelper.putInt(context, "counter", -10000);
                        RateHelper.rate(context, AppConfig.rateTarget);
                        event = "evaluate";
                        break;
                    default:
                        // Any other id is logged as a cancellation.
                        event = "cancel_evaluate";
                        break;
                }
                // Called on every click; event always holds one of the three event names.
                MobclickAgent.onEvent(context, event);
            }
        });
        return dialog;
    }
}
