/*
 * Fetches a list of icon ads, drops those whose app is already installed, sorts the rest by weight
 * and, when isMainIcon is set, downloads the top ad's image and shows it in iconView with a
 * pulsing animation. Work runs on background threads that report to a main-thread Handler by
 * message code: 1 reloads, 2 filters and sorts, 3 hides the view, 4 shows the downloaded bitmap.
 * Failed or empty loads retry after 30 seconds, and the loading flag blocks a new load until the
 * current chain ends.
 */
package com.teldarix.learn_to_draw.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.teldarix.learn_to_draw.bean.IconAd;
import com.teldarix.learn_to_draw.utils.AppUtils;
import com.teldarix.learn_to_draw.utils.PackageUtils;
import com.teldarix.learn_to_draw.utils.PrefsHelper;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.data.SelfAdData;
import com.ew.sdk.self.NativeAdData;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconAdHelper {
	private String logTag = "IconAdHelper";
	
	private List<IconAd> iconAds;
	private IconAd currentAd;
	private Context context;
	private ImageView iconView;
	private Bitmap currentBitmap;
	private Handler uiHandler;
	/**
	 * Volatile because worker threads clear it while loadAds reads it; true from loadAds until
	 * filterAndSort or a failure path ends the chain.
	 */
	private volatile boolean loading;
	private boolean isMainIcon;
	/**
	 * Read from the online parameter on each non-main load; a missing or non-numeric value makes
	 * parseInt throw and gives 3.
	 */
	private int maxCount;
	
	public IconAdHelper(Context context) {
        this.context = context;
        this.isMainIcon = false;
        createList();
    }
	
	private void createList() {
		iconAds = new ArrayList<IconAd>();
	}

	/**
	 * Must run on the main thread before loadAds, because the worker threads report through
	 * uiHandler.
	 */
	public void initHandler() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Only the original thread can init the handler");
		}
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					loadAds();
					break;
				case 2:
					filterAndSort();
					break;
				case 3:
					if (iconView != null) {
						iconView.setVisibility(View.INVISIBLE);
					}
					break;
				case 4:
					// The pulse, scaling 0.9 to 1.1 about the centre for 500 ms each way,
					// reversing, starts only when the view was hidden, so a later bitmap swap does
					// not restart it.
					iconView.setImageBitmap(currentBitmap);
					if (iconView.getVisibility() == View.INVISIBLE) {
						iconView.setVisibility(View.VISIBLE);
						ScaleAnimation anim = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, 
								ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
						anim.setDuration(500);
						anim.setFillAfter(true);
						anim.setRepeatCount(Integer.MAX_VALUE);
						anim.setRepeatMode(Animation.REVERSE);
						iconView.setAnimation(anim);
						anim.startNow();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	public void openApp(int position) {
		MobclickAgent.onEvent(context, "home_icon");
		// Only the latest clicked package is stored, overwriting the previous one; position
		// indexes the sorted list, and the refilter below zeroes that ad's weight.
		PrefsHelper.putString(context, "clickedApp", iconAds.get(position).getPkg());
		context.startActivity(PackageUtils.getAppIntent(context, iconAds.get(position).getPkg()));
		filterAndSort();
	}
	
	/**
	 * @return the displayCount
	 */
	public int getDisplayCount() {
		// For example maxCount 3 with five ads gives 3; before any load maxCount is 0, so nothing
		// is shown.
		return Math.min(maxCount, iconAds.size());
	}

	/**
	 * @return the appIconUrl
	 */
	public String getIconUrl(int position) {
		return iconAds.get(position).getImg();
	}
	
	public void loadAds() {
		// A call while a chain is still running does nothing.
		if (!loading) {
			loading = true;
			Thread t = new Thread(new Runnable() {
				public void run() {
					if (!isMainIcon) {
						try {
							maxCount = Integer.parseInt(SDKAgent.getOnlineParam("list_ad_max_count"));
						} catch (NumberFormatException e) {
							maxCount = 3;
						}
						
						List<NativeAdData> selfAdDatas = SDKAgent.getSelfNativeAdData("default", 3);
						try {
							if (iconAds == null) {
								iconAds = new ArrayList<IconAd>();
							} else {
								iconAds.clear();
							}
							if (selfAdDatas != null && selfAdDatas.size() > 0) {
								
								// 利用反射获取NativeAdData里的字段a（a是SelfAdData）
								Field f = NativeAdData.class.getDeclaredField("a");
								f.setAccessible(true); // 暴力反射，获取私有的仙子东东
								SelfAdData selfAdData;
								IconAd ad;
								
								for (int i = 0; i < selfAdDatas.size(); i++) {
									NativeAdData adData = selfAdDatas.get(i);
									selfAdData = (SelfAdData) f.get(adData);	//获取当前对象中当前Field的value
									ad = new IconAd();
									ad.setPkg(selfAdData.pkgname);
									ad.setImg(adData.getImageUrl("s"));
									ad.setWeight(selfAdData.weight);
									Log.i(logTag, "run: " + ad.getPkg());
									if (!ad.parseError()) {
										iconAds.add(ad);
									}
								}
							}
						} catch (Exception e) {
							// A failure partway, including from reflection, can leave a partly
							// filled list; a new load is scheduled in 30 seconds.
							uiHandler.sendEmptyMessageDelayed(1, 30000L);
							loading = false;
							return;
						}
					} else {
						String mainIconAd = SDKAgent.getOnlineParam("main_icon_ad");
						if (mainIconAd == null) {
							uiHandler.sendEmptyMessageDelayed(1, 30000L);
							loading = false;
							return;
						} else {
							Gson gson = new Gson();
							try {
								JSONArray json = new JSONArray(mainIconAd);
								// An empty array keeps the old list and retries later.
								if (json == null || json.length() == 0) {
									uiHandler.sendEmptyMessageDelayed(1, 30000L);
									loading = false;
									return;
								}
								if (iconAds == null) {
									iconAds = new ArrayList<IconAd>();
								} else {
									iconAds.clear();
								}
								IconAd ad;
								JSONObject jsonObject;
								for (int i = 0; i < json.length(); i++) {
									jsonObject = json.getJSONObject(i);
									ad = gson.fromJson(jsonObject.toString(), IconAd.class);
									if (!ad.parseError()) {
										iconAds.add(ad);
									}
								}
							} catch (JSONException e) {
								uiHandler.sendEmptyMessageDelayed(1, 30000L);
								loading = false;
								return;
							}
						}
					}
					// Message 2 runs filterAndSort on the main thread, which starts another
					// worker; loading stays true until that worker finishes.
					uiHandler.sendEmptyMessage(2);
				}
			});
			t.start();
		}
	}
	
	private void filterAndSort() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				String appsClicked = PrefsHelper.getString(context, "clickedApp", null);
				int total = iconAds.size();
				boolean[] installed = new boolean[total];
				IconAd ico;
				for (int i = 0; i < total; i++) {
					installed[i] = false;
					try {
						if (PackageUtils.isAppInstalled(context, iconAds.get(i).getPkg())) {
							installed[i] = true;
							continue;
						}
						if (appsClicked != null) {
							ico = iconAds.get(i);
							// contains is a substring test on the one stored package: if it holds
							// com.x.app, an ad for com.x also drops to weight 0, sorting below
							// every positive weight.
							if (appsClicked.contains(ico.getPkg())) {
								ico.setWeight(0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Removing from the end keeps unvisited indexes valid: with installed ads at 1 and
				// 3, index 3 goes first, then 1.
				for (int i = total - 1; i >= 0; i--) {
					if (installed[i]) {
						try {
							iconAds.remove(i);
						} catch (Exception e) {
						}
					}
				}
				// With nothing left, a main icon is hidden and the whole load restarts in 30
				// seconds.
				if (iconAds.isEmpty()) {
					if (isMainIcon) {
						uiHandler.sendEmptyMessage(3);
					}
					loading = false;
					uiHandler.sendEmptyMessageDelayed(1, 30000L);
				} else {
					IconAdComparator comp = new IconAdComparator();
					Collections.sort(iconAds, comp);
					if (isMainIcon) {
						currentAd = iconAds.get(0);
						try {
							// The download runs on this worker thread; a throw ends the chain
							// without retry.
							currentBitmap = AppUtils.downloadBitmap(currentAd.getImg());
						} catch (Exception e) {
							e.printStackTrace();
							loading = false;
							return;
						}
						if (currentBitmap != null) {
							uiHandler.sendEmptyMessage(4);
						} else {
							// A null bitmap retries filtering and download in 30 seconds without
							// reloading the list.
							uiHandler.sendEmptyMessageDelayed(2, 30000L);
						}
					}
					loading = false;
				}
			}
		});
		t.start();
	}
}
