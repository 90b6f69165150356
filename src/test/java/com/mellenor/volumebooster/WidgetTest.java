/*
 * Checks the custom views in the weidget package, the Unity Ads listener relay, banner placement
 * and StringHelper. Each is built directly on the app context, without an activity where possible.
 * touch hands a single MotionEvent straight to onTouchEvent, bypassing touch listeners and the
 * parent's dispatch. Its result is whether the view itself consumed the event. Tests that need
 * real time, such as the audio columns test, sleep the thread and then call Host.pass(0) to run
 * what was posted.
 */
package com.mellenor.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdsListenerProxy;
import app.ads.AdsListenerRegistry;
import app.ads.BannerListener;
import app.text.StringHelper;

import com.mellenor.volumebooster.weidget.AudioColumnView;
import com.mellenor.volumebooster.weidget.MyProgressBar;
import com.mellenor.volumebooster.weidget.SeekCircle;
import com.mellenor.volumebooster.weidget.VolumeButton;
import com.mellenor.volumebooster.weidget.VolumeFrameLayout;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WidgetTest extends FreshApp {

    public static boolean touch(View view, int action, float x, float y) {
        return view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void seekCircleReportsDragsOnTheRingAndProgressChanges() {
        SeekCircle circle = new SeekCircle(app, null);
        circle.layout(0, 0, 200, 200);
        final List<String> events = new ArrayList<>();
        circle.setOnSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener() {
            public void onStopTrackingTouch(SeekCircle seekCircle) {
                events.add("stop");
            }

            public void onStartTrackingTouch(SeekCircle seekCircle) {
                events.add("start");
            }

            public void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser) {
                events.add(progress + " " + fromUser);
            }
        });
        // On a 200 × 200 layout the centre is (100, 100), so this point is the top of the ring.
        // The move to (190, 100) is a quarter turn clockwise, which on the 25-step range gives 6
        // (6.25 cut down).
        float top = 100 - circle.ringRadius;
        assertTrue(touch(circle, MotionEvent.ACTION_DOWN, 100, top));
        assertTrue(touch(circle, MotionEvent.ACTION_MOVE, 190, 100));
        assertTrue(touch(circle, MotionEvent.ACTION_UP, 190, 100));
        // A press at the centre is off the ring and is refused.
        assertFalse(touch(circle, MotionEvent.ACTION_DOWN, 100, 100));
        // The repeated 5 raises no second event. 40 reaches the listener as 40, while getProgress
        // holds the maximum, 25.
        circle.setProgress(5);
        circle.setProgress(5);
        circle.setProgress(40);
        assertEquals(25, circle.getProgress());
        // Drag progress also arrives with fromUser false, and the up after the move adds only
        // stop.
        assertEquals(List.of("start", "6 false", "stop", "5 false", "40 false"), events);
    }

    @Test
    public void volumeButtonPulsesFromOnePixelToWidthOver19EveryTwoSeconds() {
        VolumeButton button = new VolumeButton(app, null);
        button.layout(0, 0, 190, 190);
        // The pulse is a 2000 ms animation. On a 190 px wide button the radius goes from 1 to
        // about 50 at the midpoint and to 100 at the end.
        assertEquals(2000, button.animator.getDuration());
        button.animator.setCurrentPlayTime(0);
        assertEquals(1, button.radius);
        button.animator.setCurrentPlayTime(1000);
        assertEquals(50, button.radius, 1);
        button.animator.setCurrentPlayTime(2000);
        assertEquals(100, button.radius);

        // Taking the button out of the window stops the animator and putting it back restarts it.
        // Host.pass(0) lets the first attach settle.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.setContentView(button);
        Host.pass(0);
        screen.setContentView(new View(app));
        assertFalse(button.animator.isStarted());
        screen.setContentView(button);
        assertTrue(button.animator.isStarted());
    }

    @Test
    public void volumeFrameLayoutClipsToItsSizeAndReportsIt() {
        VolumeFrameLayout frame = new VolumeFrameLayout(app, null);
        final int[] reported = new int[2];
        frame.setOnSizeChangedListener(new VolumeFrameLayout.OnSizeChangedListener() {
            public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                reported[0] = width;
                reported[1] = height;
            }
        });
        // Exact 120 × 80 specs followed by layout trigger the size change. The listener gets the
        // new width and height, and clipPath must cover the whole frame.
        frame.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 120, 80);
        assertEquals(120, reported[0]);
        assertEquals(80, reported[1]);
        RectF bounds = new RectF();
        frame.clipPath.computeBounds(bounds, true);
        assertEquals(new RectF(0, 0, 120, 80), bounds);
    }

    @Test
    public void progressBarIgnoresTouchesWhileTouchIsOff() {
        MyProgressBar bar = new MyProgressBar(app, null);
        bar.layout(0, 0, 200, 40);
        // With touch off, onTouchEvent consumes nothing; turning it on makes the same press
        // consumed.
        bar.setTouch(false);
        assertFalse(touch(bar, MotionEvent.ACTION_DOWN, 100, 20));
        bar.setTouch(true);
        assertTrue(touch(bar, MotionEvent.ACTION_DOWN, 100, 20));
    }

    @Test
    public void audioColumnsRedrawWithNewLevelsWhileAnimating() throws Exception {
        AudioColumnView columns = new AudioColumnView(app, null);
        columns.measure(View.MeasureSpec.makeMeasureSpec(310, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        Canvas canvas = new Canvas(Bitmap.createBitmap(310, 200, Bitmap.Config.ARGB_8888));
        // With animating false, a draw followed by 600 ms of real time leaves the three sampled
        // levels at 0.
        columns.animating = false;
        columns.onDraw(canvas);
        Thread.sleep(600);
        Host.pass(0);
        assertEquals(0, columns.barLevel0 + columns.barLevel7 + columns.barLevel14);

        // Thread.sleep waits in real time, unlike Host.pass, which only advances the test clock.
        // The Timer thread count taken before drawing must be unchanged afterwards, so no extra
        // Timer thread is left running.
        long timers = timerThreads();
        columns.animating = true;
        columns.onDraw(canvas);
        Thread.sleep(600);
        Host.pass(0);
        assertTrue(columns.barLevel0 + columns.barLevel7 + columns.barLevel14 > 0);
        assertEquals(timers, timerThreads());
        // The last bar's rectangle reaches down to the view's full 200 px height.
        assertEquals(200f, columns.barRect14.bottom, 0f);
    }

    /**
     * java.util.Timer names its threads Timer-N by default, so this counts live Timer threads.
     */
    public static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void adsProxyForwardsEachEventToReachableListeners() {
        final List<String> events = new ArrayList<>();
        IUnityAdsListener listener = new IUnityAdsListener() {
            public void onUnityAdsReady(String placementId) {
                events.add("ready " + placementId);
            }

            public void onUnityAdsStart(String placementId) {
                events.add("start " + placementId);
            }

            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                events.add("finish " + result);
            }

            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                events.add("error " + error);
            }
        };
        // A cleared WeakReference sits ahead of the live one. The proxy must skip the collected
        // listener and still deliver every event, in order, to the next one.
        AdsListenerRegistry.listeners.add(new WeakReference<IUnityAdsListener>(null));
        AdsListenerRegistry.listeners.add(new WeakReference<>(listener));
        AdsListenerProxy proxy = new AdsListenerProxy();
        proxy.onUnityAdsReady("banner");
        proxy.onUnityAdsStart("video");
        proxy.onUnityAdsFinish("video", UnityAds.FinishState.SKIPPED);
        proxy.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, "no fill");
        assertEquals(List.of("ready banner", "start video", "finish SKIPPED", "error SHOW_ERROR"), events);
    }

    @Test
    public void bannerReplacesTheOldBannerCentred() {
        FrameLayout container = new FrameLayout(app);
        BannerListener listener = new BannerListener(container);
        // Loading a second banner into the same container replaces the first and centres it. A
        // listener with a null container must accept a load without throwing.
        listener.onUnityBannerLoaded("banner", new View(app));
        View second = new View(app);
        listener.onUnityBannerLoaded("banner", second);
        assertEquals(1, container.getChildCount());
        assertSame(second, container.getChildAt(0));
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) second.getLayoutParams()).gravity);
        new BannerListener(null).onUnityBannerLoaded("banner", new View(app));
    }

    @Test
    public void stringHelperComputesWhatItsCommentsSay() {
        // These pin StringHelper's results for fixed inputs. Null text still gives 5, and
        // pairBuilder yields its two parts in order. The label begins with the list's toString
        // followed by its adapter, layout and context.
        assertEquals(11f, StringHelper.scaleOffset(5, 1, 2, 3), 0f);
        assertEquals(11, StringHelper.scaleInt(7, 3, 2, 1));
        assertEquals(5, StringHelper.lengthPlusInt(null, 1));
        StringBuilder sb = new StringBuilder("a");
        assertEquals("abc", StringHelper.pairBuilder("b", "c").insert(0, sb).toString());
        RecyclerView list = new RecyclerView(app);
        String label = StringHelper.appendExceptionLabel(list, new StringBuilder("rv"));
        assertTrue(label.startsWith("rv " + list + ", adapter:null, layout:null, context:"));
        // Only that a RemoteException comes back is checked.
        RemoteException remote = StringHelper.logAsRemoteException("binder died", new IllegalStateException());
        assertNotEquals(null, remote);
    }
}
