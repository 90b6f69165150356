// Stand-in for the Unity Ads SDK (an ad service, not served here): loadBanner hands the banner
// listener a plain placeholder, a solid bar with the word "Ad", instead of a fetched ad.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.unity3d.services.banners.view.BannerPosition;

public final class UnityBanners {
    public static IUnityBannerListener listener;
    public static BannerPosition position;

    public static void setBannerListener(IUnityBannerListener listener) {
        UnityBanners.listener = listener;
    }

    public static void setBannerPosition(BannerPosition position) {
        UnityBanners.position = position;
    }

    /**
     * Reports loaded at once with a placeholder view and never calls onUnityBannerError, unlike
     * the SDK, which loads asynchronously and can fail.
     */
    public static void loadBanner(Activity activity, String placementId) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        float density = activity.getResources().getDisplayMetrics().density;
        banner.setMinimumWidth((int) (320 * density));
        banner.setMinimumHeight((int) (50 * density));
        if (listener != null) {
            listener.onUnityBannerLoaded(placementId, banner);
        }
    }
}
