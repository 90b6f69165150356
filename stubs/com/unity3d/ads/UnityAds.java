// Stand-in for the Unity Ads SDK (an ad service, not served here): initialize keeps the listener
// and shows no ads.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    public static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        UnityAds.listener = listener;
    }

    /**
     * The real SDK's UnityAdsError has more values.
     */
    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, SHOW_ERROR
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }
}
