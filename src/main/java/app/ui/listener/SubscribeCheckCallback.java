/*
 * Reacts to a finished subscription check on SubscribeActivity by choosing among three outcomes in
 * a fixed order.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.billing.SubscriptionManager;
import app.billing.TipDialog;
import app.task.Task;

import com.mellenor.volumebooster.R;
import com.mellenor.volumebooster.activity.SubscribeActivity;

public class SubscribeCheckCallback implements Task.Callback<Boolean> {
    public final SubscribeActivity activity;

    public SubscribeCheckCallback(SubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        // A response code of 7 takes priority over the other checks: it shows a TipDialog with its
        // default message and leaves the activity open.
        boolean noPurchase = SubscriptionManager.getInstance().getLastResponseCode() == 7;
        if (noPurchase) {
            new TipDialog()
                    .showDialog();
        } else if (SubscriptionManager.getInstance().isSubscribed()) {
            TipDialog tipDialog = new TipDialog();
            tipDialog.messageId = R.string.google_tip_text03;
            tipDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.onBackPressed();
                }
            });
            tipDialog.showDialog();
        } else if (SubscriptionManager.getInstance().isRestored()) {
            activity.onBackPressed();
        }
    }
}
