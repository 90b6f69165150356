/*
 * Runs the main screen: three bundled tracks played through one MediaPlayer, plus two rotary
 * knobs, one for the system music volume and one for a LoudnessEnhancer gain on the player's audio
 * session. Both knobs share one angle mapping: applyVolumeAngle and applyGainAngle turn an angle
 * into a level from 0 to 1, and restoreVolume and restoreGain turn a saved level back into an
 * angle. The "main" preferences hold the last volume under "lastEnhancer1" and the last gain under
 * "lastEnhancer". A gain above 0.31 without a subscription pauses playback, opens FeaturesActivity
 * and resets the gain to 0.3. Two self-reposting loops keep the UI current: progressHandler
 * updates the playback position and volumeUpdater updates the volume ring. onCreate also shows a
 * guide dialog on first run, loads a banner and starts VolumeBoosterServices.
 */
package com.mellenor.volumebooster.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ads.BannerListener;
import app.base.BaseActivity;
import app.base.SubscribeHelper;
import app.common.AppUtils;
import app.dialog.GuideDialog;
import app.ui.listener.KnobRotateListener;
import app.ui.listener.SecondKnobRotateListener;
import app.booster.core.music.MusicTrack;
import app.billing.SubscriptionManager;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mellenor.volumebooster.R;
import com.mellenor.volumebooster.app.VolumeApplaction;
import com.mellenor.volumebooster.service.VolumeBoosterServices;
import com.mellenor.volumebooster.weidget.MyProgressBar;
import com.mellenor.volumebooster.weidget.SeekCircle;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {
    public MyProgressBar seekBar;
    public TextView startTime, endTime;
    public ImageView backButton, stopButton, nextButton;
    public MediaPlayer mediaPlayer;
    public List<MusicTrack> musicList;
    /**
     * Only trackIndex has an initializer; currentPosition starts at 0 and is refreshed from the
     * player by the progress loop.
     */
    public int currentPosition, trackIndex = 0;
    public Vibrator vibrator = null;
    public AudioManager audioManager;
    public ImageView rotateButton1, rotateButton2;
    public SeekCircle volumeCircle, boostCircle;
    public SharedPreferences prefs;
    public LoudnessEnhancer loudnessEnhancer;
    public float volumeLevel;
    public Handler handler = new Handler();
    public String timeText;

    /**
     * Created on the main thread, so messages run on its looper. Each message reads the player
     * position, updates the bar and the start label, then calls sendPositionMessage to queue the
     * next one, which keeps the update loop going. Example: 125000 ms gives 125000/1000/60 = 2
     * minutes and 125000%60000/1000 = 5 seconds, shown as "02:05".
     */
    public Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            currentPosition = mediaPlayer.getCurrentPosition();
            seekBar.setProgress(currentPosition);
            sendPositionMessage();
            long minutes = currentPosition / 1000 / 60;
            long seconds = currentPosition % 60000 / 1000L;
            timeText = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
            startTime.setText(timeText);
            return true;
        }
    });

    /**
     * Reposts itself with zero delay before reading, so it runs on every pass of the main loop
     * until onDestroy removes it. The ring uses a 0..25 scale; multiplying before dividing keeps
     * integer division from truncating to 0. Example: volume 7 of 15 gives 175/15 = 11.
     */
    public Runnable volumeUpdater = new Runnable() {
        public void run() {
            handler.postDelayed(this, 0);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeCircle.setProgress(25 * currentVolume / maxVolume);
       }
    };

    /**
     * The index only decides trackIndex when it is out of range (below 0 wraps to the last track,
     * past the end wraps to 0); the resource actually played is always rawResId.
     */
    public final void playTrack(int index, int rawResId) {
        if (index < 0) {
            trackIndex = musicList.size() - 1;
        } else if (index > musicList.size() - 1) {
            trackIndex = 0;
        }

        // The player is created lazily, once, and the enhancer is attached to its audio session at
        // that point.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            try {
                loudnessEnhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reapplies the saved gain to the new enhancer; through applyGainAngle this can also
            // open FeaturesActivity when the saved level is above 0.31 and there is no
            // subscription.
            restoreGain(prefs.getFloat("lastEnhancer", 0));
        }

        try {
            // reset lets the same player take a new source; prepare is synchronous, so start
            // follows immediately. An IOException is only printed, and the code below still runs.
            mediaPlayer.reset();
            AssetFileDescriptor fd = getResources().openRawResourceFd(rawResId);
            mediaPlayer.setDataSource(fd);
            // The descriptor can be closed as soon as setDataSource returns.
            fd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        seekBar.setProgress(0);
        int duration = mediaPlayer.getDuration();
        seekBar.setMax(duration);
        sendPositionMessage();
        // The end label uses the same mm:ss formula as the progress loop, applied to the full
        // duration.
        long minutes = duration / 1000 / 60;
        long seconds = duration % 60000 / 1000L;
        String timeText = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
        endTime.setText(timeText);
        // The play/stop icon follows the real playing state after the start attempt.
        if (mediaPlayer.isPlaying()) {
            stopButton.setImageDrawable(getResources().getDrawable(R.mipmap.main_stop));
        } else {
            stopButton.setImageDrawable(getResources().getDrawable(R.mipmap.main_play));
        }
    }

    /**
     * Wraps past the last entry back to 0; with three tracks, index 2 becomes 0.
     */
    public final void playNext() {
        ++trackIndex;
        if (trackIndex >= musicList.size()) {
            trackIndex = 0;
        }
        int currTrackResId = musicList.get(trackIndex).rawResId;
        playTrack(trackIndex, currTrackResId);
    }
    /**
     * Angles run from 0 to 360. The dead zone between 120 and 240 snaps to its nearer edge.
     * 240..360 maps to level 0..0.5 as (angle-240)/240, and 0..120 maps to 0.5..1 as
     * 0.5+angle/240. Example: 300 gives 0.25, and 60 gives 0.75.
     */
    public final void applyVolumeAngle(float angle) {
        // Java's % keeps the sign, so only non-negative inputs land in the 0..360 range the
        // mapping expects.
        angle = angle % 360f;
        if (angle < 240f && angle > 120f) {
            if (angle >= 180f) {
                angle = 240f;
            } else {
                angle = 120f;
            }
        }

        // The knob image is drawn with small offsets: ±12 degrees at the two dead-zone edges and
        // 15 degrees back for every other angle.
        if (angle == 240f) {
            rotateButton1.setRotation(angle - 12f);
        } else if (angle == 120f) {
            rotateButton1.setRotation(angle + 12f);
        } else {
            rotateButton1.setRotation(angle - 15f);
        }

        if (angle >= 240f && angle <= 360f) {
            float current = ((angle - 240f) / 240f);
            // The ring uses 0..25 steps, rounded up: a level of 0.25 gives 25/4 = 6.25, which
            // becomes 7.
            volumeCircle.setProgress((int) Math.ceil((current * 100) / 4f));
            int maxVolume = audioManager.getStreamMaxVolume(
                    AudioManager.STREAM_MUSIC);
            // The level scales the stream maximum and is truncated; flags 0 change the volume
            // without showing system UI. Example: 0.25 of 15 gives 3.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    (int) (current * maxVolume), 0);
                // Saved so onPause and onCreate can bring the knob back to this level.
                prefs.edit().putFloat("lastEnhancer1", current).apply();
        } else {
            float current = 0.5f + angle / 240f;
            volumeCircle.setProgress((int) Math.ceil((current * 100) / 4f));
            int maxVolume = audioManager.getStreamMaxVolume(
                    AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    (int) (current * maxVolume), 0);
            prefs.edit().putFloat("lastEnhancer1", current).apply();
        }
    }

    /**
     * Reverses the knob mapping. Example: 0.25 becomes angle 60 and then 300, which maps back to
     * 0.25; 0.75 becomes 180 and then 60, which maps back to 0.75.
     */
    public final void restoreVolume(float volumeLevel) {
        float angle = 240f * volumeLevel;
        if (angle <= 120f) {
            applyVolumeAngle(240f + angle);
        } else {
            applyVolumeAngle(angle - 120f);
        }
    }

    /**
     * Uses the same dead-zone snapping and angle-to-level mapping as applyVolumeAngle; outside the
     * edges the knob image is rotated by the raw angle with no offset.
     */
    public final void applyGainAngle(float angle) {
        angle = angle % 360f;
        if (angle < 240f && angle > 120f) {
            if (angle >= 180f) {
                angle = 240f;
            } else {
                angle = 120f;
            }
        }

        if (angle == 240f) {
            rotateButton2.setRotation(angle - 12f);
        } else if (angle == 120f) {
            rotateButton2.setRotation(angle + 12f);
        } else {
            rotateButton2.setRotation(angle);
        }

        if (angle >= 240f && angle <= 360f) {
            float current = ((angle - 240f) / 240f);
            boostCircle.setProgress((int) Math.ceil((current*100)/4f));
            // The threshold check happens before anything is applied. restoreGain(0.3) maps to
            // angle 312, which gives (312-240)/240 = 0.3, below 0.31, so the reset applies cleanly
            // and does not open the screen again. The extra set to true makes FeaturesActivity
            // swallow the back key.
            if (current > 0.31&&!SubscriptionManager.getInstance().isSubscribed()) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    stopButton.setImageResource(R.mipmap.main_play);
                    mediaPlayer.pause();
                }
                Intent intent = new Intent(this, FeaturesActivity.class);
                intent.putExtra("mEncher",true);
                startActivity(intent);
                restoreGain(.3f);
            } else {
                VolumeBoosterServices service = VolumeBoosterServices.serviceInstance;
                if (service != null) {
                    // The service gets the level as a percentage from 0 to 100.
                    service.setVolumeBoost(-1, (int) (current*100));
                }
                if (loudnessEnhancer != null) {
                    // The target gain works out to current×8000 millibels; for example 0.3 gives
                    // 2400.
                    loudnessEnhancer.setTargetGain((int) (((current*100) / 100) * 8000));
                    loudnessEnhancer.setEnabled(true);
                }
                // Only levels that were actually applied get saved; the paywall path saves 0.3
                // through its restoreGain call.
                prefs.edit().putFloat("lastEnhancer", current).apply();
            }
        } else {
            // This branch covers angles 0..120, whose levels run 0.5..1, so every one of them is
            // above 0.31 and reaches the paywall without a subscription.
            float current = 0.5f + angle / 240f;
            boostCircle.setProgress((int) Math.ceil((current*100)/4f));
            if (current > 0.31&& !SubscriptionManager.getInstance().isSubscribed()) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    stopButton.setImageResource(R.mipmap.main_play);
                    mediaPlayer.pause();
                }
                Intent intent = new Intent(this, FeaturesActivity.class);
                intent.putExtra("mEncher",true);
                startActivity(intent);
                restoreGain(.3f);
            } else {
                VolumeBoosterServices service = VolumeBoosterServices.serviceInstance;
                if (service != null) {
                    service.setVolumeBoost(-1, (int) (current*100));
                }
                if (loudnessEnhancer != null) {
                    loudnessEnhancer.setTargetGain((int) (((current*100) / 100) * 8000));
                    loudnessEnhancer.setEnabled(true);
                }
                prefs.edit().putFloat("lastEnhancer", current).apply();
            }
        }
    }

    /**
     * Reverses the mapping for the gain knob, in the same way restoreVolume does for the volume
     * knob.
     */
    public final void restoreGain(float enhancerLevel) {
        float angle = 240f * enhancerLevel;
        if (angle <= 120f) {
            applyGainAngle(240f + angle);
        } else {
            applyGainAngle(angle - 120f);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_back) {
            // From the first track, the back button wraps to index 2, the last of the three tracks
            // added in onCreate.
            if (trackIndex <= 0) {
                trackIndex = 2;
                int currTrackId = musicList.get(trackIndex).rawResId;
                playTrack(trackIndex, currTrackId);
            } else {
                trackIndex--;
                int currTrackId = musicList.get(trackIndex).rawResId;
                playTrack(trackIndex, currTrackId);
            }
        } else if (v.getId() == R.id.music_stop) {
            // Before any playback exists, this starts the current trackIndex's track; 0 is in
            // range, so trackIndex stays as it is.
            if (mediaPlayer == null) {
                stopButton.setImageDrawable(getResources().getDrawable(R.mipmap.main_play));
                playTrack(0, musicList.get(trackIndex).rawResId);
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    stopButton.setImageDrawable(getResources().getDrawable(R.mipmap.main_play));
                } else {
                    mediaPlayer.start();
                    stopButton.setImageDrawable(getResources().getDrawable(R.mipmap.main_stop));
                }
            }
        } else if (v.getId() == R.id.music_next) {
            playNext();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Advancing on completion makes playback cycle through the whole list.
        playNext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyFullscreen();
        setContentView(R.layout.activity_main);

        Context context = getApplicationContext();
        // AppUtils.configPrefs is filled with the "config" preferences only if it is still null.
        if (AppUtils.configPrefs == null) {
            AppUtils.configPrefs =
                    context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // The flag is written false with commit (synchronous), so the guide dialog appears only on
        // the first launch.
        boolean isFirst =
                AppUtils.configPrefs.getBoolean("isFirst", true);
        if(isFirst){
            GuideDialog dialog = new GuideDialog();
            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.showDialog();



            Context c = getApplicationContext();
            if (AppUtils.configPrefs == null) {
                AppUtils.configPrefs =c.getSharedPreferences("config", Context.MODE_PRIVATE);
            }
            AppUtils.configPrefs.edit().putBoolean("isFirst",false).commit();


        }

        seekBar = findViewById(R.id.seek_bar);
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        backButton = findViewById(R.id.music_back);
        stopButton = findViewById(R.id.music_stop);
        nextButton = findViewById(R.id.music_next);
        UnifiedNativeAdView unifiedNativeAdView=findViewById(R.id.unifiedNativeAdView);
        ConstraintLayout adContent=findViewById(R.id.ad_content);
        TextView adTitle=findViewById(R.id.ad_title);
        ImageView adIcon=findViewById(R.id.ad_icon);
        TextView adDesc=findViewById(R.id.ad_desc);
        ImageView mainImage=findViewById(R.id.img);
        backButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);


        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        rotateButton1 = findViewById(R.id.rotate_button_1);
        rotateButton2 = findViewById(R.id.rotate_button_2);
        volumeCircle = findViewById(R.id.progress1);
        boostCircle = findViewById(R.id.progress2);
        // The "main" preferences store both knob levels.
        prefs = getSharedPreferences("main", MODE_PRIVATE);
        // Each touch listener receives this activity, and each one is attached to an invisible
        // helper view over its knob.
        KnobRotateListener listener1 = new KnobRotateListener(this);
        SecondKnobRotateListener listener2 = new SecondKnobRotateListener(this);
        findViewById(R.id.helper_view_1).setOnTouchListener(listener1);
        findViewById(R.id.helper_view_2).setOnTouchListener(listener2);

        // setup ad for this activity
        FrameLayout adLayout = findViewById(R.id.ad_layout);
        // The Unity banner loads through SubscribeHelper's activity, and the listener is given
        // adLayout to hold it.
        UnityBanners.setBannerListener(new BannerListener(adLayout));
        UnityBanners.setBannerPosition(BannerPosition.CENTER);
       UnityBanners.loadBanner(SubscribeHelper.INSTANCE.getActivity(), "BANNER");
        seekBar.setTouch(true);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // List order matters: the back button's wrap to index 2 assumes exactly these three
        // entries.
        musicList = new ArrayList<>();
        musicList.add(new MusicTrack(R.raw.music01, "Music 1"));
        musicList.add(new MusicTrack(R.raw.music02, "Music 2"));
        musicList.add(new MusicTrack(R.raw.music03, "Music 3"));

        // The float cast keeps the ratio fractional, for example 7/15 = 0.4667. The progress set
        // here is replaced once restoreVolume runs.
        float currentVolume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeCircle.setProgress((int
                        ) (currentVolume*100));

        // The current system ratio is saved and then read back straight away, so volumeLevel
        // always equals it and the default of 1 is never used here.
        prefs.edit().putFloat("lastEnhancer1", currentVolume).apply();
        volumeLevel = prefs.getFloat("lastEnhancer1", 1);
        restoreVolume(volumeLevel);
        restoreGain(prefs.getFloat("lastEnhancer", 0));

        Context app = VolumeApplaction.appInstance;
        // The service is started from the application context rather than from the activity.
        app.startService(new Intent(app, VolumeBoosterServices.class));

        // 开始获取音量
        handler.post(volumeUpdater);

    }

    @Override
    public void onDestroy() {
        // These position messages use what 0, so removeCallbacksAndMessages(null) is the call that
        // clears them. Setting the field to null marks that the loop is over.
        if (progressHandler != null) {
            progressHandler.removeMessages(1000);
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            // The player is released and its reference cleared so no later lifecycle call reuses
            // it.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
        }
        handler.removeCallbacks(volumeUpdater);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback pauses whenever the screen leaves the foreground, and the icon switches to
        // "play" to match.
        if (mediaPlayer != null) {
            stopButton.setImageDrawable(getResources().getDrawable(R.mipmap.main_play));
                mediaPlayer.pause();
        }

        // Both knobs are re-applied from the saved levels, which also writes the volume back to
        // the stream.
        float enhancerLevel = prefs.getFloat("lastEnhancer", 0);
        restoreVolume(prefs.getFloat("lastEnhancer1",1));
        restoreGain(enhancerLevel);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The enhancer is rebuilt on each start for the current player session. While mediaPlayer
        // is still null, getAudioSessionId throws, and the catch swallows it, so no new enhancer
        // is built.
        try {
            if (loudnessEnhancer != null)
                loudnessEnhancer.release();

            loudnessEnhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loudnessEnhancer != null) {
            float current = prefs.getFloat("lastEnhancer", 0);
            // Multiplying by 100 and then dividing by 100 leaves the value unchanged, so the gain
            // is level×8000 (0.3 gives 2400), the same formula applyGainAngle uses.
            current=current*100;
            current=current/100;
            int enhancerRawLevel = (int) (current * 8000);
            loudnessEnhancer.setTargetGain(enhancerRawLevel);
            loudnessEnhancer.setEnabled(true);
        }


    }

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // The seek happens only when the finger lifts, and only while playing; a drag made while
        // paused is ignored.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(progress);
                }
            }
        }
    };

    /**
     * Queues the next progress message with zero delay, which keeps the update loop running. arg1
     * carries the position, but handleMessage reads it from the player again. It must not run
     * before mediaPlayer exists, because it reads from the player.
     */
    public final void sendPositionMessage() {
        Message message = Message.obtain();
        currentPosition = mediaPlayer.getCurrentPosition();
        message.arg1 = currentPosition;
        progressHandler.sendMessageDelayed(message, 0);
    }


}
