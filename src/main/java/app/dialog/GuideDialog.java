/*
 * Full-screen, non-cancelable guide that steps through three panels. Tapping the first panel shows
 * the second; tapping the second shows the third, paints its offer text gold, logs a view event
 * and reveals the close button after three seconds. Tapping the offer starts a subscription
 * through SubscriptionManager, using the host activity from SubscribeHelper. Its callback either
 * shows a TipDialog and opens FeaturesActivity once that tip is dismissed, or dismisses the guide
 * and opens FeaturesActivity at once. Every click goes through one onClick keyed by view id, with
 * the listeners wired in onCreateView.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.SubscribeHelper;
import app.billing.SubscriptionManager;
import app.billing.TipDialog;
import app.common.AppUtils;
import app.common.BaseDialog;
import app.task.Task;

import com.android.billingclient.api.Purchase;
import com.mellenor.volumebooster.R;
import com.mellenor.volumebooster.activity.FeaturesActivity;

import java.util.List;

public class GuideDialog extends BaseDialog {
    public TextView subPayText;
    public LinearLayout subPayLayout;
    public ImageView closeButton;
    public ConstraintLayout guide1Layout;
    public ConstraintLayout guide2Layout;
    public ConstraintLayout guide3Layout;

    public GuideDialog() {
        super(R.layout.guide_dialog);
        // Because it is non-cancelable, a back press or an outside tap does not close it; it
        // closes only through the close button or the subscription callback.
        setCancelable(false);
    }

    @Override
    public void applyLayoutParams(WindowManager.LayoutParams params) {
        // Setting both dimensions to MATCH_PARENT lets the guide cover the whole window.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onClick(View v) {
        // The panels themselves are the click targets, so a tap anywhere on a panel moves on to
        // the next one.
        if (v.getId() == R.id.guide1) {
            this.guide1Layout.setVisibility(View.GONE);
            this.guide2Layout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.guide2) {
            AppUtils.logEvent("lead_view","com.volumebooster.free");
            guide2Layout.setVisibility(View.GONE);
            guide3Layout.setVisibility(View.VISIBLE);
            if (guide3Layout.getVisibility()==View.VISIBLE){
                AppUtils.paintGold(subPayText);
                // the close button shows up after three seconds
                new CountDownTimer(3000,1000){
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }.start();
            }
        } else if (v.getId() == R.id.sub_pay) {
            AppUtils.logEvent("lead_click","com.volumebooster.free");
            // Each tap logs lead_click and starts a new subscribe call for the same product id;
            // the outcome is handled only in the callback.
            SubscriptionManager.getInstance().subscribe(SubscribeHelper.INSTANCE.getActivity(), "com.volumebooster.free").addCallback(new Task.Callback<List<Purchase>>() {
                @Override
                public void onComplete(Task<List<Purchase>> task) {
                    // A successful task only triggers the extra logEvent call; the branch below reads
                    // isSubscribed, not the task result.
                    if (task.isSuccessful()) {
                        AppUtils.logEvent("start_trial_lead","com.volumebooster.free");
                    }
                    if (SubscriptionManager.getInstance().isSubscribed()) {
                        TipDialog tipDialog = new TipDialog();
                        tipDialog.messageId = R.string.google_tip_text03;
                        tipDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // FeaturesActivity opens only after the tip is dismissed, so the
                                // user sees the confirmation before leaving.
                                GuideDialog.this.dismissDialog();
                                Context context = GuideDialog.this.getContext();
                                startActivity(new Intent(context,FeaturesActivity.class));
                            }
                        });
                        tipDialog.showDialog();
                    } else {
                        // Without an active subscription no tip is shown: the guide closes and
                        // FeaturesActivity opens straight away.
                        GuideDialog.this.dismissDialog();
                        startActivity(new Intent(GuideDialog.this.getContext(),FeaturesActivity.class));
                    }
                }
            });

        } else if (v.getId() == R.id.guide_close) {
            this.dismissDialog();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        guide1Layout = view.findViewById(R.id.guide1);
        guide2Layout = view.findViewById(R.id.guide2);
        guide3Layout = view.findViewById(R.id.guide3);
        subPayLayout = view.findViewById(R.id.sub_pay);
        closeButton = view.findViewById(R.id.guide_close);
        subPayText = view.findViewById(R.id.sub_pay_text);
        // The third panel gets no listener, so on that panel only the offer button and the close
        // button respond.
        guide1Layout.setOnClickListener(this);
        guide2Layout.setOnClickListener(this);
        subPayLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        return view;
    }
}
