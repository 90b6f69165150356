/*
 * Shows a subscription offer screen with a looping video, a subscribe button and a close button
 * that appears after three seconds. The subscribe click starts a purchase through
 * SubscriptionManager, and its callback either shows a tip dialog that leaves the screen on
 * dismiss or leaves at once. The "mEncher" intent extra sets backBlocked, and while it is true
 * onKeyDown swallows the hardware back key. setupVideo runs from onCreate and again from every
 * onResume, so the video source and listeners are set anew each time the screen comes back.
 */
package com.mellenor.volumebooster.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.base.BaseActivity;
import app.billing.SubscriptionManager;
import app.billing.TipDialog;
import app.common.AppUtils;
import app.task.Task;

import com.android.billingclient.api.Purchase;
import com.mellenor.volumebooster.R;

import java.util.List;

public class FeaturesActivity extends BaseActivity {
    public LinearLayout payLayout;
    public ImageView closeButton;
    public VideoView videoView;
    /**
     * The field starts false, but onCreate overwrites it from the intent extra with a default of
     * true, so back stays blocked unless the caller passes false.
     */
    public boolean backBlocked = false;

    /**
     * Loads the bundled raw video by an android.resource URI built from the package name, starts
     * playback and installs the listeners; each call restarts the video from that URI.
     */
    public final void setupVideo() {
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.feat_video));
        videoView.requestFocus();
        videoView.start();
        // Restarting on completion makes the video loop without end.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The info listener can only be attached once the MediaPlayer exists, which is why
                // it is installed inside onPrepared.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // video started ; hide the placeholder
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // Every info event is reported as handled, not only the rendering-start
                        // one.
                        return true;
                    }
                });
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error unhandled here, so VideoView falls back to its
                // own default error handling.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Subscribed users get the normal back behaviour; everyone else has the activity finished
        // directly.
        if (SubscriptionManager.getInstance().isSubscribed()) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The close button goes through onBackPressed so it follows the same
        // subscribed/unsubscribed rule as the back key.
        if (v.getId() == R.id.feat_close) {
            onBackPressed();
        } else if (v.getId() == R.id.sub_pay) {
            AppUtils.logEvent("function_click", "com.volumebooster.free");
            // subscribe returns a Task; the callback runs once the purchase flow completes,
            // whether it succeeded or not.
            SubscriptionManager.getInstance().subscribe(FeaturesActivity.this, "com.volumebooster.free")
                    .addCallback(new Task.Callback<List<Purchase>>() {
                        @Override
                        public void onComplete(Task<List<Purchase>> task) {
                            if (task.isSuccessful()) {
                                // The trial event is logged only when the task reports success.
                                AppUtils.logEvent("start_trial_function", "com.volumebooster.free");
                            }

                            // The decision reads the current subscription state, not the task
                            // result, so an already-active subscription also gets the tip dialog.
                            if (SubscriptionManager.getInstance().isSubscribed()) {
                                TipDialog tipDialog = new TipDialog();
                                tipDialog.messageId = R.string.google_tip_text03;
                                tipDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Leaving the screen waits until the user dismisses the
                                        // tip.
                                        onBackPressed();
                                    }
                                });
                                tipDialog.showDialog();
                            } else {
                                FeaturesActivity.this.onBackPressed();
                            }

                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyFullscreen();
        setContentView(R.layout.activity_features);
        if(getIntent()!=null){
            // Without the extra the default true applies, so back is blocked.
            backBlocked=getIntent().getBooleanExtra("mEncher",true);
        }
        Log.e("mencher", "mencher" + backBlocked);

        AppUtils.logEvent("function_view", "com.volumebooster.free");
        videoView = findViewById(R.id.videoView);
        payLayout = findViewById(R.id.sub_pay);
        closeButton = findViewById(R.id.feat_close);
        TextView tx =findViewById(R.id.textView9);
        AppUtils.paintGold(tx);
        // After 3000 ms the close button becomes visible; onTick does nothing, so the 1000 ms
        // interval has no effect.
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                closeButton.setVisibility(View.VISIBLE);
            }
        }.start();

        payLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        setupVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pauses the video view as the activity is destroyed.
        videoView.pause();
    }


    /**
     * Returns true only for the back key while backBlocked is set, which consumes it; every other
     * key returns false without calling super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 截获返回键事件
        return backBlocked && keyCode == KeyEvent.KEYCODE_BACK;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Sets the video up again so playback resumes after the activity returns to the
        // foreground.
        setupVideo();
    }
}
