/*
 * Full-screen, non-cancelable two-step offer shown over a background dimmed to 0.8. It opens with
 * the pay button disabled and logs a view event. Tapping next switches frames, recolours the
 * hints, fills in the step-two texts, enables the pay button and reveals the close button after
 * three seconds. Tapping pay starts a subscription through SubscriptionManager for the host
 * activity from SubscribeHelper. The callback closes this dialog, and when a subscription is
 * active it waits until a TipDialog is dismissed. Every click goes through one onClick keyed by
 * view id.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.SubscribeHelper;
import app.billing.SubscriptionManager;
import app.billing.TipDialog;
import app.common.AppUtils;
import app.common.BaseDialog;
import app.task.Task;

import com.android.billingclient.api.Purchase;
import com.mellenor.volumebooster.R;
import com.mellenor.volumebooster.weidget.VolumeFrameLayout;

import java.util.List;

public class PressionDialog extends BaseDialog {

    public ImageView closeImage;
    public TextView titleText;
    public TextView descriptionText;
    public TextView nextTitleText;
    public VolumeFrameLayout firstFrame;
    public VolumeFrameLayout secondFrame;
    public TextView firstHintText;
    public TextView secondHintText;
    public EditText codeInput;
    public LinearLayout payLayout;

    public PressionDialog() {
        super(R.layout.pression_dialog);
        setCancelable(false);
    }

    @Override
    public void applyLayoutParams(WindowManager.LayoutParams params) {
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // dimAmount runs from 0 (no dimming) to 1 (fully opaque), so 0.8 darkens the content
        // behind the dialog heavily.
        params.dimAmount = 0.8f;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pression_close) {
            this.dismissDialog();
        } else if (v.getId() == R.id.next) {
            AppUtils.logEvent("turnon_click", "com.volumebooster.free");
            // The colours are ARGB ints with full alpha (0xff); they mark the step-two state once
            // the user has chosen next.
            nextTitleText.setTextColor(0xff4C3F22);
            firstHintText.setTextColor(0xff9E6E0D);
            secondHintText.setTextColor(0xff9E6E0D);
            // The pay layout was disabled in onCreateView, so tapping pay does nothing until next
            // has been tapped.
            payLayout.setEnabled(true);
            firstFrame.setVisibility(View.GONE);
            secondFrame.setVisibility(View.VISIBLE);
            // the close button shows up after three seconds
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    closeImage.setVisibility(View.VISIBLE);
                }
            }.start();
            // The title and description switch to the step-two strings, and the title is painted
            // gold.
            titleText.setText(R.string.pression_text07);
            AppUtils.paintGold(titleText);
            descriptionText.setText(R.string.pression_text08);
            codeInput.setText(R.string.subscribe_text06);
            // The button backgrounds swap, so next takes the unchosen look and pay takes the
            // chosen one.
            nextTitleText.setBackgroundResource(R.mipmap.pression_button_nochoose);
            payLayout.setBackgroundResource(R.mipmap.pression_button_choose);
        } else if (v.getId() == R.id.sub_pay) {
            // Each tap logs permission_click and starts a new subscribe call for the same product
            // id; the result arrives only in the callback below.
            AppUtils.logEvent("permission_click", "com.volumebooster.free");
            SubscriptionManager.getInstance().subscribe(SubscribeHelper.INSTANCE.getActivity(), "com.volumebooster.free").addCallback(new Task.Callback<List<Purchase>>() {
                @Override
                public void onComplete(Task<List<Purchase>> task) {
                    // A successful task only triggers the extra logEvent call; the branch below reads
                    // isSubscribed, not the task result.
                    if (task.isSuccessful()) {
                        AppUtils.logEvent("start_trial_permission", "com.volumebooster.free");
                    }
                    if (SubscriptionManager.getInstance().isSubscribed()) {
                        TipDialog tipDialog = new TipDialog();
                        tipDialog.messageId = R.string.google_tip_text03;
                        tipDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Nothing else opens here; the dialog simply closes when the tip
                                // is dismissed.
                                PressionDialog.this.dismissDialog();
                            }
                        });
                        tipDialog.showDialog();
                    } else {
                        // Without an active subscription, the dialog closes straight away with no
                        // message.
                        PressionDialog.this.dismissDialog();
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(this.layoutId, container, false);
        closeImage = view.findViewById(R.id.pression_close);
        titleText = view.findViewById(R.id.text);
        payLayout = view.findViewById(R.id.sub_pay);
        descriptionText = view.findViewById(R.id.textView6);
        nextTitleText = view.findViewById(R.id.next);
        firstFrame = view.findViewById(R.id.cricleIconFrameLayout);
        secondFrame = view.findViewById(R.id.cricleIconFrameLayout1);
        firstHintText = view.findViewById(R.id.tv2);
        secondHintText = view.findViewById(R.id.tv3);
        codeInput = view.findViewById(R.id.editText);
        // Disabled here and enabled only in the next branch, which enforces the two-step order.
        payLayout.setEnabled(false);
        nextTitleText.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        // This event is logged each time the view is created, so recreating the dialog logs it
        // again.
        AppUtils.logEvent("permission_view", "com.volumebooster.free");
        return view;
    }
}
