/*
 * Exercises MainActivity's player, volume and boost knobs, first-run guide and banner, plus the
 * foreground service and its notification, on top of the FreshApp base. Before every test,
 * registerTracks gives Robolectric's media player a duration for each raw track. playing maps the
 * player's current data source back to an index in TRACKS, so a test can tell which track is
 * loaded. turn fakes a circular drag on a knob. Time moves only through Host.pass, which lets the
 * delayed callbacks that the timing assertions depend on run.
 */
package com.mellenor.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.dialog.GuideDialog;

import com.booster.app.timer.NotifyTask;
import com.mellenor.volumebooster.activity.FeaturesActivity;
import com.mellenor.volumebooster.activity.MainActivity;
import com.mellenor.volumebooster.activity.SplashActivity;
import com.mellenor.volumebooster.notification.NotificationReceiver;
import com.mellenor.volumebooster.service.VolumeBoosterServices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MainScreenTest extends FreshApp {
    /**
     * The order here is the index playing returns, so the wrap checks below read 0 as music01 and
     * 2 as music03.
     */
    public static final int[] TRACKS = {R.raw.music01, R.raw.music02, R.raw.music03};

    /**
     * ShadowMediaPlayer will not prepare a data source that has no MediaInfo. MediaInfo(61000, 0)
     * makes each track 61 000 ms long with no preparation delay, which is why the end time reads
     * 01:01 (61 s = 1 min 1 s).
     */
    @Before
    public void registerTracks() {
        for (int track : TRACKS) {
            AssetFileDescriptor afd = app.getResources().openRawResourceFd(track);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd), new ShadowMediaPlayer.MediaInfo(61000, 0));
        }
    }

    /**
     * Rebuilds the DataSource key from each raw resource's descriptor and compares it with the one
     * the shadow player holds. Gives -1 when no track matches.
     */
    public static int playing(MainActivity activity) {
        DataSource source = shadowOf(activity.mediaPlayer).getDataSource();
        for (int i = 0; i < TRACKS.length; i++) {
            if (source.equals(DataSource.toDataSource(activity.getResources().openRawResourceFd(TRACKS[i])))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drags a finger on the view from straight up to the given angle, clockwise from the top.
     */
    public static void turn(View view, float degrees) {
        // A third of the width keeps the finger well inside the knob. Worked: on a 300 × 300 view,
        // a 300° turn gives radius 100, x = 150 + 100·sin 300° ≈ 63.4 and y = 150 − 100·cos 300° =
        // 100. y subtracts the cosine because screen y grows downward.
        float radius = view.getWidth() / 3f;
        long now = SystemClock.uptimeMillis();
        // Only three events are sent, all stamped with one time: down at the top, a single move
        // straight to the target angle, and up at the same spot.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] angles = {0, degrees, degrees};
        for (int i = 0; i < actions.length; i++) {
            double radians = Math.toRadians(angles[i]);
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i],
                    view.getWidth() / 2f + (float) (radius * Math.sin(radians)),
                    view.getHeight() / 2f - (float) (radius * Math.cos(radians)), 0));
        }
    }

    @Test
    public void playerPlaysPausesAndStepsWithBothWraps() {
        MainActivity activity = Host.start(MainActivity.class);
        View screen = activity.getWindow().getDecorView();
        // music_stop toggles: the first click starts track 0 and the second pauses it.
        click(screen, R.id.music_stop);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(0, playing(activity));
        assertEquals("01:01", ((TextView) screen.findViewById(R.id.end_time)).getText().toString());
        click(screen, R.id.music_stop);
        assertFalse(activity.mediaPlayer.isPlaying());

        // back from index 0 wraps to 2 and next from 2 wraps to 0, covering both ends of the list.
        click(screen, R.id.music_back);
        assertEquals(2, playing(activity));
        click(screen, R.id.music_next);
        assertEquals(0, playing(activity));
        click(screen, R.id.music_next);
        assertEquals(1, playing(activity));
        Host.pass(2000);
        assertEquals("00:02", ((TextView) screen.findViewById(R.id.start_time)).getText().toString());

        // Taps the seek bar in the middle of its track, between the paddings, in window
        // coordinates as the decor view expects. Half of 61 000 ms is 30 500, checked within 500
        // ms.
        View bar = screen.findViewById(R.id.seek_bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        float y = at[1] + bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Host.pass(0);
        assertEquals(30500, activity.mediaPlayer.getCurrentPosition(), 500);

        // From about 30.5 s, another 31 s runs past the 61 s end, so completion is expected to
        // move on to index 2 and keep playing.
        Host.pass(31000);
        assertEquals(2, playing(activity));
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void knobsSetVolumeAndBoostAndUnpaidBoostStopsAtTheLimit() {
        MainActivity activity = Host.start(MainActivity.class);
        VolumeBoosterServices service = Host.startRequestedService();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // A 300° drag on the volume knob is expected to set music volume to a quarter of the
        // maximum (cut to an int), save 0.25 and show the knob at 285°. After 200 ms the circle
        // shows the volume on a 25-step scale. If the maximum were 15, the volume would be 3 and
        // the progress 25 × 3 / 15 = 5.
        turn(activity.findViewById(R.id.helper_view_1), 300);
        assertEquals((int) (0.25f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0.25f, activity.prefs.getFloat("lastEnhancer1", -1), 0.01f);
        assertEquals(285f, activity.rotateButton1.getRotation(), 0.5f);
        Host.pass(200);
        assertEquals(25 * audio.getStreamVolume(AudioManager.STREAM_MUSIC) / max, activity.volumeCircle.getProgress());

        // The boost gain follows the saved fraction at 8000 per unit: 0.25 gives 2000 here and 0.3
        // gives 2400 below. No screen opens yet, since 0.25 is under the limit.
        turn(activity.findViewById(R.id.helper_view_2), 300);
        assertEquals(0.25f, activity.prefs.getFloat("lastEnhancer", -1), 0.01f);
        assertEquals(2000, service.loudnessEnhancer.getTargetGain(), 1f);
        assertEquals(7, activity.boostCircle.getProgress());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second drag, to 60°, is expected to push past the unpaid limit. FeaturesActivity opens
        // with mEncher set, while the boost stays at 0.3 with the knob at 312°.
        turn(activity.findViewById(R.id.helper_view_2), 60);
        Intent features = shadowOf(app).getNextStartedActivity();
        assertEquals(FeaturesActivity.class.getName(), features.getComponent().getClassName());
        assertTrue(features.getBooleanExtra("mEncher", false));
        assertEquals(0.3f, activity.prefs.getFloat("lastEnhancer", -1), 0.01f);
        assertEquals(312f, activity.rotateButton2.getRotation(), 0.5f);
        assertEquals(2400, service.loudnessEnhancer.getTargetGain(), 1f);
        service.onDestroy();

        // Once the activity has finished and its pending messages have run, volumeUpdater must no
        // longer be queued on the handler.
        activity.finish();
        Host.pass(0);
        assertFalse(activity.handler.hasCallbacks(activity.volumeUpdater));
    }

    @Test
    public void guideShowsOnTheFirstLaunchOnlyAndStepsToItsClose() {
        MainActivity first = Host.start(MainActivity.class);
        GuideDialog guide = dialog(first, GuideDialog.class);
        click(guide.getView(), R.id.guide1);
        assertEquals(View.VISIBLE, guide.guide2Layout.getVisibility());
        click(guide.getView(), R.id.guide2);
        assertEquals(View.VISIBLE, guide.guide3Layout.getVisibility());
        assertEquals(View.INVISIBLE, guide.closeButton.getVisibility());
        // The close button stays INVISIBLE on the third step until 3000 ms have passed.
        Host.pass(3000);
        assertEquals(View.VISIBLE, guide.closeButton.getVisibility());
        click(guide.getView(), R.id.guide_close);
        assertNull(dialog(first, GuideDialog.class));

        // A second start of MainActivity in the same app run must show no guide.
        MainActivity second = Host.start(MainActivity.class);
        assertNull(dialog(second, GuideDialog.class));
    }

    @Test
    public void bannerLandsInTheAdLayout() {
        MainActivity activity = Host.start(MainActivity.class);
        FrameLayout adLayout = activity.findViewById(R.id.ad_layout);
        assertEquals(1, adLayout.getChildCount());
    }

    @Test
    public void serviceRunsInTheForegroundAndReappliesTheSavedBoostUntilStopped() {
        // lastEnhancer is written before MainActivity starts, so the service created from its
        // request has a saved boost of 0.25 to apply (2000 at 8000 per unit).
        app.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putFloat("lastEnhancer", 0.25f).commit();
        Host.start(MainActivity.class);
        Intent request = shadowOf(app).getNextStartedService();
        VolumeBoosterServices service = Robolectric.buildService(VolumeBoosterServices.class, request).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_tip), shadowOf(notification).getContentTitle().toString());
        assertEquals(2000, service.loudnessEnhancer.getTargetGain(), 1f);
        assertTrue(service.loudnessEnhancer.getEnabled());

        service.preferences.edit().putFloat("lastEnhancer", 0.5f).commit();
        // A single NotifyTask run rereads the preference, so 0.5 becomes 4000.
        new NotifyTask(service).run();
        assertEquals(4000, service.loudnessEnhancer.getTargetGain(), 1f);

        // The foreground notification is the one entry in the manager's shadow. onDestroy must
        // remove it and clear the static serviceInstance.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        service.onDestroy();
        assertEquals(0, shadowOf(manager).size());
        assertNull(VolumeBoosterServices.serviceInstance);
    }

    @Test
    public void notificationClickOpensTheAppAndSwipeCancelsIt() {
        VolumeBoosterServices service = Robolectric.buildService(VolumeBoosterServices.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // onReceive is called directly with the intent wrapped by the content PendingIntent,
        // skipping broadcast delivery. It is expected to open SplashActivity with action_audio and
        // cancel the notification.
        new NotificationReceiver().onReceive(app, shadowOf(notification.contentIntent).getSavedIntent());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("action_audio", opened.getStringExtra("notify_key_action"));
        assertEquals(0, shadowOf(manager).size());

        // The notification is posted again so the delete path has something to cancel. That path
        // cancels it without opening any activity.
        manager.notify(1, notification);
        new NotificationReceiver().onReceive(app, shadowOf(notification.deleteIntent).getSavedIntent());
        assertEquals(0, shadowOf(manager).size());
        assertNull(shadowOf(app).getNextStartedActivity());
        service.onDestroy();
    }
}
