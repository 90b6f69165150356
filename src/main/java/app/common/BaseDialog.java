/*
 * Base for the app's dialog fragments: a subclass passes its layout, adjusts window parameters in
 * applyLayoutParams and handles clicks in onClick. showDialog attaches the fragment to the newest
 * activity from SubscribeHelper under the class's simple name, and onDismiss passes the close on
 * to an optional listener.
 */
package app.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.base.SubscribeHelper;

/**
 * A dialog that shows layoutId over the newest open activity and tells its dismiss listener
 * when it closes.
 */
public class BaseDialog extends DialogFragment implements View.OnClickListener {
    public final int layoutId;
    public DialogInterface.OnDismissListener dismissListener;

    public BaseDialog(int layoutId) {
        this.layoutId = layoutId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, when the dialog and its window exist; the attributes are read,
        // changed by the hook and written back so the change takes effect.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        applyLayoutParams(params);
        window.setAttributes(params);
    }

    /**
     * Subclasses size and dim the dialog's window here.
     */
    public void applyLayoutParams(WindowManager.LayoutParams params) {
    }

    @Override
    public void onClick(View v) {
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The listener is optional and is called after the fragment's own dismiss handling.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void showDialog() {
        // Precondition: an activity must be open and must be a FragmentActivity. The simple class
        // name is the tag, so there is one tag per dialog class.
        FragmentActivity activity = (FragmentActivity) SubscribeHelper.INSTANCE.getActivity();
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    public void dismissDialog() {
        // Allowing state loss lets the dialog close even after the activity has saved its state.
        dismissAllowingStateLoss();
    }
}
