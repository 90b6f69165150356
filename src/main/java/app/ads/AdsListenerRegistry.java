/*
 * Holds the shared, mutable list of weak listener references that AdsListenerProxy dispatches to.
 */
package app.ads;

import com.unity3d.ads.IUnityAdsListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdsListenerRegistry {

    public static List<WeakReference<IUnityAdsListener>> listeners = new ArrayList<>();

}
