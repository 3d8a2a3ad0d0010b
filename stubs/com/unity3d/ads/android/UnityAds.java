// Stand-in for the Unity Ads SDK, which can't be had here: a rewarded video that plays nothing and
// reports itself watched to the end.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {
    private static IUnityAdsListener listener;
    private static String rewardItemKey;

    public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static void changeActivity(Activity activity) {
    }

    public static void setZone(String zoneId, String itemKey) {
        rewardItemKey = itemKey;
    }

    public static boolean canShow() {
        return listener != null;
    }

    public static void show() {
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(rewardItemKey, false);
        listener.onHide();
    }
}
