/*
 * Shows a looping bundled video and a pay button that starts a subscription purchase for the
 * product id "com.volumebooster.free", logging view, click and trial events under that id. Every
 * exit goes through onBackPressed: a subscribed user leaves at once, and anyone else first sees a
 * PressionDialog and leaves when it is dismissed. The close button, the back key and the end of a
 * purchase attempt all reach that path. The video is prepared in onCreate and again in each
 * onResume, and it is paused in onPause.
 */
package com.mellenor.volumebooster.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.base.BaseActivity;
import app.billing.SubscriptionManager;
import app.billing.TipDialog;
import app.common.AppUtils;
import app.ui.listener.SubscribeCheckCallback;
import app.dialog.PressionDialog;
import app.task.Task;
import app.common.BaseDialog;

import com.android.billingclient.api.Purchase;
import com.mellenor.volumebooster.R;

import java.util.List;

public class SubscribeActivity extends BaseActivity {

    public ImageView closeButton;
    public VideoView videoView;
    public LinearLayout payButton;

    /**
     * Points the VideoView at the raw resource through an android.resource URI and starts it.
     * Because onResume calls this again, coming back to the screen restarts the video from the
     * beginning rather than from the paused position.
     */
    public final void setupVideo() {
        Uri path = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.subscribe_video);
        videoView.setVideoURI(path);
        videoView.requestFocus();
        videoView.start();

        // loop the video
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The background stays until the first frame is actually rendered, then is
                        // cleared so the video shows through; returning true marks every info
                        // event as handled.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning false leaves errors to VideoView's default handling.
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoView is assigned in onCreate, so it is already set by the time the activity can
        // pause.
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupVideo();
    }

    @Override
    public void onBackPressed() {
        // Subscribed users leave directly; otherwise the activity finishes only once the
        // PressionDialog is dismissed, so a non-subscriber always sees the dialog before the
        // screen closes.
        if (SubscriptionManager.getInstance().isSubscribed()) {
            finish();
        } else {
            BaseDialog dialog = new PressionDialog();
            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.showDialog();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.subscribe_close) {
            // The close button takes the same exit path as the back key.
            onBackPressed();

        } else if (v.getId() == R.id.sub_pay) {
            AppUtils.logEvent("pre_click", "com.volumebooster.free");
            SubscriptionManager.getInstance().subscribe(this, "com.volumebooster.free").addCallback(new Task.Callback<List<Purchase>>() {
                @Override
                public void onComplete(Task<List<Purchase>> task) {
                    // The trial event depends on the task result, while the dialog choice below
                    // asks the manager for the subscription state instead.
                    if(task.isSuccessful()) {
                       AppUtils.logEvent("start_trial_pre", "com.volumebooster.free");
                    }

                    // Example: a completed purchase that the manager reports as subscribed shows
                    // the tip, and its dismissal calls onBackPressed, which then finishes at once;
                    // a cancelled purchase goes straight to onBackPressed and so to the
                    // PressionDialog.
                    if (SubscriptionManager.getInstance().isSubscribed()) {
                        TipDialog tipDialog = new TipDialog();
                        tipDialog.messageId = R.string.google_tip_text03;
                        tipDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onBackPressed();
                            }
                        });
                        tipDialog.showDialog();
                    } else {
                        onBackPressed();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyFullscreen();
        setContentView(R.layout.activity_subscribe);

        AppUtils.logEvent("pre_view", "com.volumebooster.free");

        closeButton = findViewById(R.id.subscribe_close);
        videoView = findViewById(R.id.videoView);
        payButton = findViewById(R.id.sub_pay);

        TextView logo = findViewById(R.id.textView4);
        AppUtils.paintGold(logo);

        // the close button only appears after three seconds
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Until this runs, the close button keeps the visibility the layout gives it, and
                // a view that is not visible takes no clicks even though its listener is set
                // below.
                closeButton.setVisibility(View.VISIBLE);
            }
        }.start();

        // The activity is the listener for both views, and onClick tells them apart by view id.
        closeButton.setOnClickListener(this);
        payButton.setOnClickListener(this);

        // A subscription check starts as soon as the screen opens, and its result goes to a
        // SubscribeCheckCallback built with this activity.
        SubscriptionManager.getInstance().checkSubscription().addCallback(new SubscribeCheckCallback(this));

        setupVideo();
    }
}
