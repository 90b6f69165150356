/*
 * A one-message dialog built on BaseDialog: it inflates tip_dialog, writes messageId into the
 * message view, and closes when the OK button is clicked.
 */
package app.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.BaseDialog;

import com.mellenor.volumebooster.R;

/**
 * Shows one message and an OK button that closes it.
 */
public class TipDialog extends BaseDialog {
    /**
     * Set this before showDialog; the text is read only when the view is created.
     */
    public int messageId = R.string.tip_default;

    public TipDialog() {
        super(R.layout.tip_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates tip_dialog, so both ids looked up below must exist in that
        // layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TextView message = view.findViewById(R.id.tip_message);
        message.setText(messageId);
        view.findViewById(R.id.tip_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismissDialog();
    }
}
