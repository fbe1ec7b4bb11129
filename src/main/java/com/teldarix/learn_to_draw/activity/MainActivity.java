/*
 * Home screen and entry point: it marks the app as started and, after the first layout pass, sets
 * up assets, icon ads and billing, then loads the SVG map and prepared assets on a background
 * thread before showing banner and interstitial ads. Its buttons open GroupsActivity in learn or
 * colour mode, WorksActivity, or a purchase dialog. Purchase and inventory results come back
 * through the BillingHelper callbacks and switch AppConfig.noAd, saving it in prefs. Back closes
 * an open custom ad, or exits after a second press within two seconds when ad-free, or asks the ad
 * SDK's exit dialog otherwise.
 */
package com.teldarix.learn_to_draw.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.teldarix.baselibrary.HomeAnimatorView;
import com.teldarix.learn_to_draw.AppConfig;
import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.dialog.CustomAdDialogView;
import com.teldarix.learn_to_draw.dialog.TextDialog;
import com.teldarix.learn_to_draw.dialog.purchase.PurchaseDialogBuilder;
import com.teldarix.learn_to_draw.dialog.purchase.PurchaseDialogListener;
import com.teldarix.learn_to_draw.helpers.BillingHelper;
import com.teldarix.learn_to_draw.helpers.IconAdHelper;
import com.teldarix.learn_to_draw.utils.AssetInitializer;
import com.teldarix.learn_to_draw.utils.FileUtils;
import com.teldarix.learn_to_draw.utils.PrefsHelper;
import com.teldarix.learn_to_draw.utils.billing.Inventory;
import com.teldarix.learn_to_draw.utils.billing.SkuDetails;
import com.ew.sdk.ExitListener;
import com.ew.sdk.SDKAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Does not extend BaseActivity. It repeats that class's restore check and lifecycle forwarding
 * itself, and it is where AppConfig.appStarted gets set, which BaseActivity's check reads.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        BillingHelper.PurchaseCallback, BillingHelper.InventoryCallback {

    /**
     * False until initAfterLayout runs; until then onResume neither shows the banner nor resumes
     * analytics.
     */
    private boolean initialized = false;
    /**
     * -1 means back has not been pressed yet.
     */
    private long lastBackPressTime = -1;
    private HomeAnimatorView animatorView;
    /**
     * Stays null until loadSvgMap runs on the background thread, so getSvgMap can return null
     * before then.
     */
    private static HashMap<String, ArrayList<String>> svgMap;

    public static IconAdHelper iconAdHelper;
    public BillingHelper billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restored by the system without a normal app start: kill the process
        if (savedInstanceState != null && !AppConfig.appStarted) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            AppConfig.appStarted = true;
        }

        setContentView(R.layout.activity_main);
        SDKAgent.onCreate(this);
        bindViews();


        // Runs initAfterLayout once, after the first layout pass. Removing the listener inside the
        // callback keeps later layouts from running it again.
        findViewById(R.id.root).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        initAfterLayout();
                        findViewById(R.id.root).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    private void bindViews() {
        findViewById(R.id.learn).setOnClickListener(this);
        findViewById(R.id.color).setOnClickListener(this);
        findViewById(R.id.my_work).setOnClickListener(this);
        findViewById(R.id.no_ad).setOnClickListener(this);

        animatorView = (HomeAnimatorView) findViewById(R.id.home_animator_view);
        if (animatorView != null) {
            animatorView.setActivity(this);
        }
    }

    private void initAfterLayout() {
        AssetInitializer.init(this);
        initialized = true;

        if (AppConfig.noAd) {
            findViewById(R.id.no_ad).setVisibility(View.INVISIBLE);
        }

        iconAdHelper = new IconAdHelper(this);
        iconAdHelper.initHandler();

        // The inventory query reports back through onInventoryLoaded. That can restore the ad-free
        // state from an earlier purchase.
        BillingHelper.init(this, this);
        BillingHelper.queryInventory(this, this);

        billingManager = BillingHelper.getInstance();

        // Loads the SVG map before preparing assets. The ad calls are then posted to the root view
        // so they run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadSvgMap();
                AssetInitializer.prepare(MainActivity.this);

                    if (!AppConfig.noAd && !AppConfig.skipAds) {
                        findViewById(R.id.no_ad).setVisibility(View.VISIBLE);
                        iconAdHelper.loadAds();
                        findViewById(R.id.root).post(new Runnable() {
                            @Override
                            public void run() {
                                // noAd is checked again when the post runs, since a purchase or
                                // inventory result may have switched it in the meantime.
                                if (!AppConfig.noAd) {
                                    SDKAgent.showBanner(MainActivity.this);
                                } else {
                                    SDKAgent.hideBanner(MainActivity.this);
                                }

                                // Shares the 30-second throttle and timestamp with GroupsActivity,
                                // but uses the "home" placement.
                                long now = System.currentTimeMillis();
                                if (now - AppConfig.lastInterstitialTime > 30000) {
                                    SDKAgent.showInterstitial(MainActivity.this, "home");
                                    AppConfig.lastInterstitialTime = now;
                                }
                            }
                        });
                    }

            }
        }).start();
    }

    /**
     * Reads the serialized map from "svg_map" in the app's files directory. If that file is
     * absent, the map starts empty instead of null.
     */
    private void loadSvgMap() {
        File filesDir = getFilesDir();
        File map = new File(filesDir, "svg_map");
        if (map.exists()) {
            svgMap = (HashMap<String, ArrayList<String>>) FileUtils.readObject(map.getAbsolutePath());
        } else {
            svgMap = new HashMap<>();
        }
    }

    public static HashMap<String, ArrayList<String>> getSvgMap() {
        return svgMap;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.learn:
            case R.id.color:
                MobclickAgent.onEvent(this, view.getId() == R.id.color ? "home_color" : "home_learn");

                intent = new Intent(this, GroupsActivity.class);
                // True only for the colour button; GroupsActivity reads the extra with a default
                // of false.
                intent.putExtra("colorMode", view.getId() == R.id.color);
                break;
            case R.id.my_work:
                MobclickAgent.onEvent(this, "home_mywork");
                intent = new Intent(this, WorksActivity.class);
                break;
            case R.id.no_ad:
                MobclickAgent.onEvent(this, "home_noad");
                PurchaseDialogBuilder dialogBuilder = new PurchaseDialogBuilder(this);
                // Null until the inventory query has finished. Then all prices and titles go in as
                // null, and each missing SKU likewise passes null for its own fields.
                Inventory inventory = BillingHelper.getInventory();
                if (inventory != null) {
                    SkuDetails removeAd = inventory.getSkuDetails("remove_ads");
                    SkuDetails vip = inventory.getSkuDetails("vip");

                    dialogBuilder.setPrices(removeAd != null ? removeAd.getPrice() : null,
                            removeAd != null ? removeAd.getTitle() : null,
                            vip != null ? vip.getPrice() : null, vip != null ? vip.getTitle() : null,
                            AppConfig.vipOffer);
                } else {
                    dialogBuilder.setPrices(null, null, null, null, AppConfig.vipOffer);
                }
                dialogBuilder.setListener(new PurchaseDialogListener() {
                    @Override
                    public void onPurchaseClicked() {
                        // This activity is the PurchaseCallback, so the outcome arrives in
                        // onPurchaseResult.
                        billingManager.purchase(MainActivity.this,
                                "remove_ads", MainActivity.this);
                    }

                    @Override
                    public void onVipClicked() {
                        billingManager.purchase(MainActivity.this,
                                "vip", MainActivity.this);
                    }
                });
                dialogBuilder.show();
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Every start from this screen, the button clicks included, goes through here and gets the
     * slide-out animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.main_activity_out_enter, R.anim.main_activity_out_exit);
    }

    /**
     * Shows the given string resource in a TextDialog attached to the root FrameLayout, with one
     * confirm button.
     */
    @Override
    public void showMessage(int messageID) {
        TextDialog textDialog = new TextDialog(this, ((FrameLayout)
                findViewById(R.id.root)));
        textDialog.setTitleId(messageID);
        textDialog.setPositiveText(R.string.sure);
        textDialog.setHasAD(true);
        textDialog.setActivity(this);
        textDialog.show();
    }

    @Override
    public void onPurchaseResult(String purchaseID, boolean isSucceed) {
        if (isSucceed) {
            findViewById(R.id.no_ad).setVisibility(View.INVISIBLE);
        }

        // Entered only when ads are still on and the purchase succeeded. For example, noAd false
        // and isSucceed true sets noAd, saves "noAD" as true and hides the banner. If noAd is
        // already true, nothing in this block runs.
        if (!AppConfig.noAd && AppConfig.noAd != isSucceed) {
            AppConfig.noAd = isSucceed;
            findViewById(R.id.no_ad).setVisibility(isSucceed ? View.INVISIBLE : View.VISIBLE);
            PrefsHelper.putBoolean(this, "noAD", isSucceed);
            if (isSucceed) {
                SDKAgent.hideBanner(this);
            } else {
                SDKAgent.showBanner(this);
            }
        }

        // VIP is recorded on its own flag; a VIP purchase also removes ads through the block
        // above.
        if (isSucceed && "vip".equals(purchaseID)) {
            PrefsHelper.putBoolean(this, "vip", true);
            AppConfig.isVip = true;
        }
    }

    /**
     * Owning either product restores the ad-free state. Because the purchase id passed is null,
     * this path never sets the VIP flag.
     */
    @Override
    public void onInventoryLoaded(Inventory inventory) {
        if (inventory.getPurchase("remove_ads") != null
                || inventory.getPurchase("vip") != null) {
            onPurchaseResult(null, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKAgent.onResume(this);

        if (initialized) {
            if (!AppConfig.noAd) {
                SDKAgent.showBanner(this);
            }

            MobclickAgent.onResume(this);
        }

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        SDKAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // An open custom ad dialog takes the back press, and the app does not exit.
        View customAd = findViewById(R.id.custom_ad_dialog_view);
        if (customAd != null) {
            ((CustomAdDialogView) customAd).close();
        } else {
            if (AppConfig.noAd) {
                // exit only on a second back press within two seconds
                if (System.currentTimeMillis() - lastBackPressTime > 2000 || lastBackPressTime == -1) {
                    Toast.makeText(this, R.string.exit_confirm, Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    // SplashActivity keeps a static reference to an activity, which is finished
                    // here before the process exits.
                    if (SplashActivity.currentActivity != null) {
                        SplashActivity.currentActivity.finish();
                    }
                    finish();
                    System.exit(0);
                }
            } else {
                // With ads on, the SDK's exit dialog decides: onExit finishes that activity, calls
                // SDKAgent.exit and kills the process, while onNo keeps the app running.
                SDKAgent.showExit(MainActivity.this, new ExitListener() {
                    @Override
                    public void onExit() {
                        if (SplashActivity.currentActivity != null) {
                            SplashActivity.currentActivity.finish();
                        }
                        SDKAgent.exit(MainActivity.this);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    @Override
                    public void onNo() {

                    }
                });
            }
        }
    }

    /**
     * Paired with onStart, so the home animation runs only while the screen is visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (animatorView != null) {
            animatorView.stop();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        if (animatorView != null) {
            animatorView.start();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        SDKAgent.onDestroy(this);
        super.onDestroy();

        // billingManager stays null if the activity is destroyed before initAfterLayout has run.
        if (billingManager != null) {
            billingManager.dispose();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingManager.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
