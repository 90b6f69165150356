/*
 * Fans out each Unity Ads callback to every listener held in AdsListenerRegistry, so several
 * screens can follow ad events through one SDK listener. Each of the four methods copies the
 * shared list, reads each weak reference and passes the same arguments on to the listeners that
 * are still alive. Because the registry holds weak references, this proxy does not keep listeners
 * from being garbage collected. Entries whose target has been collected are skipped but stay in
 * the registry.
 */
package app.ads;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class AdsListenerProxy implements IUnityAdsListener {

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        // The loop walks a copy, so a listener that adds or removes registry entries inside its
        // callback only affects later dispatches, not this one.
        List<WeakReference<IUnityAdsListener>> listeners = new ArrayList<>(AdsListenerRegistry.listeners);
        for (WeakReference<IUnityAdsListener> reference : listeners) {
            // get() returns null once the listener has been collected, and such entries are
            // skipped; the other three callbacks repeat this pattern.
            IUnityAdsListener listener = reference.get();
            if (listener != null) {
                listener.onUnityAdsError(unityAdsError, message);
            }
        }
    }

    @Override
    public void onUnityAdsFinish(String placement, UnityAds.FinishState result) {
        List<WeakReference<IUnityAdsListener>> listeners = new ArrayList<>(AdsListenerRegistry.listeners);
        for (WeakReference<IUnityAdsListener> reference : listeners) {
            IUnityAdsListener listener = reference.get();
            if (listener != null) {
                listener.onUnityAdsFinish(placement, result);
            }
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        List<WeakReference<IUnityAdsListener>> listeners = new ArrayList<>(AdsListenerRegistry.listeners);
        for (WeakReference<IUnityAdsListener> reference : listeners) {
            IUnityAdsListener listener = reference.get();
            if (listener != null) {
                listener.onUnityAdsReady(placementId);
            }
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        List<WeakReference<IUnityAdsListener>> listeners = new ArrayList<>(AdsListenerRegistry.listeners);
        for (WeakReference<IUnityAdsListener> reference : listeners) {
            IUnityAdsListener listener = reference.get();
            if (listener != null) {
                listener.onUnityAdsStart(placementId);
            }
        }
    }
}
