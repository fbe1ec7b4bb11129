/*
 * Loads the painting groups and the language flags on a background thread while the splash view
 * runs, then opens MainActivity. The handler is handed to the splash view, and the loader thread
 * sends it one message. Whichever message arrives second triggers navigation.
 */
package com.teldarix.learn_to_draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.teldarix.baselibrary.SplashView;
import com.teldarix.learn_to_draw.AppConfig;
import com.teldarix.learn_to_draw.AppData;
import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.bean.Group;
import com.teldarix.learn_to_draw.utils.PrefsHelper;
import com.teldarix.learn_to_draw.utils.RawJsonLoader;

import java.util.Locale;

public class SplashActivity extends Activity {

    /**
     * Static record of a splash instance; a splash that finds another one recorded finishes that
     * one instead of recording itself.
     */
    public static Activity currentActivity;

    private Handler handler;
    private SplashView splashView;
    private boolean navigationReady = false;

    public SplashActivity() {
        // Opens the main screen on the second message; the first only marks readiness
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (navigationReady) {
                    if (currentActivity != null && currentActivity != SplashActivity.this) {
                        currentActivity.finish();
                    } else {
                        currentActivity = SplashActivity.this;
                    }
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.start_to_main_enter, R.anim.start_to_main_exit);
                } else {
                    navigationReady = true;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashView = (SplashView) findViewById(R.id.splash_view);
        splashView.setHandler(handler);
        splashView.setActivity(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = PrefsHelper.getPrefs(SplashActivity.this);

                // noLegacyUnlock ends up true only when none of the legacy unlock flags is set;
                // the crazy_animal flag counts only from content version 14.
                boolean unlockAll = false;
                unlockAll |= prefs.getBoolean("unlock_forest_story", false);
                unlockAll |= prefs.getBoolean("unlock_poke_world", false);
                unlockAll |= prefs.getBoolean("unlock_seaworld", false);
                unlockAll |= prefs.getBoolean("unlock_cartoonland", false);
                if (AppConfig.contentVersion >= 14) {
                    unlockAll |= prefs.getBoolean("unlock_crazy_animal", false);
                }
                AppConfig.noLegacyUnlock = !unlockAll;

                // Must finish before the message below, so the groups are loaded before the loader
                // thread's message can trigger navigation.
                AppData.groups = RawJsonLoader.loadList(SplashActivity.this, R.raw.resourse, Group.class);

                Locale sysLanguage = Locale.getDefault();
                // Chinese locales use the HK names for Hong Kong and Taiwan and the CN names
                // elsewhere; every other language uses English.
                if (sysLanguage.getLanguage().equalsIgnoreCase("zh")) {
                    AppData.english = false;
                    String country = Locale.getDefault().getCountry();
                    AppData.traditionalChinese = country.equalsIgnoreCase("HK") || country.equalsIgnoreCase("TW");
                } else {
                    AppData.english = true;
                }
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Back is ignored while the splash shows.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
