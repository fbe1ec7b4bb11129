/*
 * Base for the app's screens: it keeps them in portrait, passes lifecycle calls to the ad SDK,
 * push and analytics agents, and shows the banner unless AppConfig.noAd is set. The static
 * interstitialPending flag is shared by every subclass, so the pause and stop calls of different
 * screens interleave on it, and onRestart reads it to decide on a full-screen ad.
 */
package com.teldarix.learn_to_draw.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.teldarix.learn_to_draw.AppConfig;
import com.ew.sdk.SDKAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// restored by the system without a normal app start: kill the process
		if (savedInstanceState != null && !AppConfig.appStarted) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKAgent.onResume(this);

		if (!AppConfig.noAd) {
			SDKAgent.showBanner(this);
		}

		// Checked first, so the orientation is only requested when it differs from portrait.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		SDKAgent.onPause(this);
		interstitialPending = false;

	}

	/**
	 * When one screen returns to another, the leaving screen's onPause clears the flag before this
	 * runs, so no ad is shown. After Home and back, onStop set it last, so the ad is shown.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (interstitialPending && !AppConfig.noAd && !AppConfig.skipRestartAd && !AppConfig.skipAds) {
			SDKAgent.showInterstitial(this, "main");
			interstitialPending = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		interstitialPending = true;
	}

	@Override
	protected void onDestroy() {
		SDKAgent.onDestroy(this);
		super.onDestroy();
	}

	// cleared on pause and set again on stop, so an interstitial is shown only when coming back from the background
	public static boolean interstitialPending = true;

}
