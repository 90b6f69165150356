// Stand-in for the Unity Ads SDK (an ad service, not served here): the banner position the app sets.
package com.unity3d.services.banners.view;

public enum BannerPosition {
    /**
     * Only CENTER here; the SDK defines more positions.
     */
    CENTER
}
