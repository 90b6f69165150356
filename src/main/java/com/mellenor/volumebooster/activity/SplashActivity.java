/*
 * Shows an animated splash for three seconds, then opens MainActivity and, without a subscription,
 * SubscribeActivity on top of it, and then finishes. The navigated flag makes that hand-off happen
 * at most once and also stops onResume from restarting the animation afterwards. If
 * SubscribeHelper does not hold exactly one item, the activity finishes at once, before ads or the
 * timer start. onStart opens a Branch session with the intent's data, and onNewIntent stores new
 * intents so a later session sees them.
 */
package com.mellenor.volumebooster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.ads.AdsListenerProxy;
import app.base.BaseActivity;
import app.base.SubscribeHelper;
import app.billing.SubscriptionManager;
import app.task.Scheduler;

import com.mellenor.volumebooster.R;
import com.mellenor.volumebooster.app.VolumeApplaction;
import com.mellenor.volumebooster.weidget.AudioColumnView;
import com.unity3d.ads.UnityAds;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    public AudioColumnView columnView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyFullscreen();
        setContentView(R.layout.activity_splash);

        columnView = findViewById(R.id.acv);

        // Returning here skips the timer, so onDestroy finds timer null; columnView is already
        // assigned, so its reset there still works.
        if (SubscribeHelper.INSTANCE.items.size() != 1) {
            finish();
            return;
        }

        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", new AdsListenerProxy(), false);

        // setup background animate column
        columnView.animating = true;
        columnView.invalidate();

        // finish activity after delay
        timer = new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            // The navigated check stops a second timer from navigating twice.
            public void onFinish() {
                if (!navigated) {
                    navigated = true;
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    if (!SubscriptionManager.getInstance().isSubscribed()) {
                        // Started after MainActivity, so the subscribe screen sits on top of it.
                        startActivity(new Intent(SplashActivity.this, SubscribeActivity.class));
                    }
                    finish();
                }
            }
        }.start();
    }

    public boolean navigated;
    public CountDownTimer timer;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling stops the timer from navigating after the activity is gone.
            timer.cancel();
        }
        columnView.animating = false;
        columnView.invalidate();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the next onStart pass the new link data to initSession.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The animation restarts only if navigation has not happened yet.
        if (!navigated) {
            columnView.animating = true;
            columnView.invalidate();
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked before showing up
                    final String channel = referringParams.optString("~channel", "");
                    // optString falls back to "" when there is no channel, so only a non-empty
                    // channel is stored.
                    if (!TextUtils.isEmpty(channel)) {
                        // The preference write is posted to the Scheduler instead of being done
                        // inside the Branch callback.
                        Scheduler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                PreferenceManager.getDefaultSharedPreferences(VolumeApplaction.appInstance).
                                        edit().putString("adChannel", channel).apply();
                            }
                        });
                    }
                } else {
                    Log.i("BRANCH SDK init fail", error.getMessage());
                }
            }
        }, getIntent().getData(), this);
    }
}
