/*
 * Drives the billing flow through SubscriptionManager's singleton and the screens that react to
 * it: SubscribeActivity's check callback with its tip and PressionDialog, FeaturesActivity, and
 * the guide's pay button. answerPurchase feeds a purchase into the manager's own purchase
 * listener, so later checks in the same test see the subscription it leaves behind. Tests that set
 * lastResponseCode or restored directly do so before calling SubscribeCheckCallback, whose outcome
 * depends on them.
 */
package com.mellenor.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.billing.SubscriptionManager;
import app.billing.TipDialog;
import app.dialog.GuideDialog;
import app.dialog.PressionDialog;
import app.task.Task;
import app.ui.listener.SubscribeCheckCallback;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.mellenor.volumebooster.activity.FeaturesActivity;
import com.mellenor.volumebooster.activity.MainActivity;
import com.mellenor.volumebooster.activity.SubscribeActivity;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class SubscriptionTest extends FreshApp {

    /**
     * Answers a pending purchase as Play Billing would, through the manager's own listener.
     */
    public static Task<List<Purchase>> answerPurchase(int responseCode) throws Exception {
        SubscriptionManager manager = SubscriptionManager.getInstance();
        // The new task goes into purchaseTask first, since the tests expect onPurchasesUpdated to
        // finish the task stored there. Host.pass(0) then runs anything it posted, so the task is
        // complete when returned.
        Task<List<Purchase>> task = new Task<>();
        manager.purchaseTask = task;
        Purchase purchase = new Purchase("{\"productId\":\"com.volumebooster.free\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(responseCode).build(),
                Collections.singletonList(purchase));
        Host.pass(0);
        return task;
    }

    @Test
    public void purchaseAnsweredOkSubscribesAndCanceledLeavesUnpaid() throws Exception {
        // The canceled answer comes first: its task finishes without success and the user stays
        // unsubscribed, so the OK answer after it is what subscribes. A bought subscription is not
        // counted as restored.
        Task<List<Purchase>> canceled = answerPurchase(BillingResponseCode.USER_CANCELED);
        assertFalse(canceled.isSuccessful());
        assertTrue(canceled.complete);
        assertFalse(SubscriptionManager.getInstance().isSubscribed());

        Task<List<Purchase>> bought = answerPurchase(BillingResponseCode.OK);
        assertTrue(bought.isSuccessful());
        assertTrue(SubscriptionManager.getInstance().isSubscribed());
        assertFalse(SubscriptionManager.getInstance().isRestored());
    }

    @Test
    public void checkWithCodeSevenShowsTheDefaultTip() {
        SubscribeActivity activity = Host.start(SubscribeActivity.class);
        // BillingResponseCode.ITEM_ALREADY_OWNED is 7. With it stored and no subscription, the
        // check shows the default tip and keeps the screen open. The Task passed in is new and
        // never completed.
        SubscriptionManager.getInstance().lastResponseCode = BillingResponseCode.ITEM_ALREADY_OWNED;
        new SubscribeCheckCallback(activity).onComplete(new Task<Boolean>());
        TipDialog tip = dialog(activity, TipDialog.class);
        TextView message = tip.getView().findViewById(R.id.tip_message);
        assertEquals(app.getString(R.string.tip_default), message.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void checkWhenSubscribedShowsTheTipAndClosesOnceItIsDismissed() throws Exception {
        SubscribeActivity activity = Host.start(SubscribeActivity.class);
        answerPurchase(BillingResponseCode.OK);
        // After an OK purchase the tip reads google_tip_text03. The screen starts finishing only
        // once tip_ok dismisses the tip.
        new SubscribeCheckCallback(activity).onComplete(new Task<Boolean>());
        TipDialog tip = dialog(activity, TipDialog.class);
        TextView message = tip.getView().findViewById(R.id.tip_message);
        assertEquals(app.getString(R.string.google_tip_text03), message.getText().toString());
        assertFalse(activity.isFinishing());

        click(tip.getView(), R.id.tip_ok);
        assertNull(dialog(activity, TipDialog.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkWhenRestoredClosesWithoutATip() {
        SubscribeActivity activity = Host.start(SubscribeActivity.class);
        // restored is set on the field directly, with no purchase behind it.
        SubscriptionManager.getInstance().restored = true;
        new SubscribeCheckCallback(activity).onComplete(new Task<Boolean>());
        assertNull(dialog(activity, TipDialog.class));
        // not subscribed, so leaving goes through the PressionDialog
        assertNotNull(dialog(activity, PressionDialog.class));
    }

    @Test
    public void subscribePayWithoutPlayLeavesThroughThePressionDialog() {
        SubscribeActivity activity = Host.start(SubscribeActivity.class);
        click(activity.getWindow().getDecorView(), R.id.sub_pay);
        // Without Play Billing in the test, the pay click leaves code 3,
        // BillingResponseCode.BILLING_UNAVAILABLE, and the screen falls back to the
        // PressionDialog.
        assertEquals(3, SubscriptionManager.getInstance().getLastResponseCode());
        assertNotNull(dialog(activity, PressionDialog.class));
    }

    @Test
    public void backShowsPressionDialogWhoseNextEnablesPayAndWhosePayClosesTheScreen() {
        SubscribeActivity activity = Host.start(SubscribeActivity.class);
        activity.onBackPressed();
        PressionDialog pression = dialog(activity, PressionDialog.class);
        View view = pression.getView();
        // Pay starts disabled and next unlocks it. Next also swaps the first circle frame for the
        // second and changes the title to pression_text07. The close image stays INVISIBLE for the
        // first 3000 ms.
        assertFalse(view.findViewById(R.id.sub_pay).isEnabled());

        click(view, R.id.next);
        assertTrue(view.findViewById(R.id.sub_pay).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.cricleIconFrameLayout).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.cricleIconFrameLayout1).getVisibility());
        assertEquals(app.getString(R.string.pression_text07), pression.titleText.getText().toString());
        assertEquals(View.INVISIBLE, pression.closeImage.getVisibility());
        Host.pass(3000);
        assertEquals(View.VISIBLE, pression.closeImage.getVisibility());

        // Pay in the dialog both dismisses it and finishes the activity.
        click(view, R.id.sub_pay);
        assertNull(dialog(activity, PressionDialog.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void featuresPayClosesTheScreen() {
        FeaturesActivity activity = Host.start(FeaturesActivity.class);
        click(activity.getWindow().getDecorView(), R.id.sub_pay);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guidePayClosesTheGuideAndOpensFeatures() throws Exception {
        MainActivity activity = Host.start(MainActivity.class);
        GuideDialog guide = dialog(activity, GuideDialog.class);
        // Pay sits on the guide's third step, so both earlier steps are clicked first.
        click(guide.getView(), R.id.guide1);
        click(guide.getView(), R.id.guide2);
        click(guide.getView(), R.id.sub_pay);
        assertNull(dialog(activity, GuideDialog.class));
        assertEquals(FeaturesActivity.class, nextStarted());
    }
}
