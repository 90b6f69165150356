/*
 * Puts a loaded Unity banner view into an optional FrameLayout, centred at its own size; every
 * other banner event is accepted and ignored. When the container is null, the loaded view is
 * dropped.
 */
package app.ads;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.unity3d.services.banners.IUnityBannerListener;

public final class BannerListener implements IUnityBannerListener {

    @Nullable
    public final FrameLayout container;

    public BannerListener(@Nullable FrameLayout container) {
        this.container = container;
    }

    @Override
    public void onUnityBannerLoaded(String placementId, View view) {
        if (container != null) {
            // Clearing the container first keeps only one banner in it, so a second load replaces
            // the previous view instead of stacking under it.
            container.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            container.addView(view, params);
        }
    }

    @Override
    public void onUnityBannerUnloaded(String placementId) {
    }

    @Override
    public void onUnityBannerShow(String placementId) {
    }

    @Override
    public void onUnityBannerClick(String placementId) {
    }

    @Override
    public void onUnityBannerHide(String placementId) {
    }

    @Override
    public void onUnityBannerError(String placementId) {
    }
}
