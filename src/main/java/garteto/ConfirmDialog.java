/*
 * Shows a title-less themed dialog with a fixed message and an OK button, whose click is handled
 * by a ClickListener built from the value 5 and this dialog.
 */
package garteto;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.device.ClickListener;
import com.fingpay.microatmsdk.R;

public final class ConfirmDialog extends Dialog {

    public final String message;

    public final boolean cancelable;

    public final boolean dismissible;

    public ConfirmDialog(Activity activity, String message, boolean cancelable) {
        super(activity, R.style.DialogTheme);
        this.activity = activity;
        this.dismissible = true;
        this.message = message;
        this.cancelable = cancelable;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);
        TextView messageView = (TextView) findViewById(R.id.textMessage);
        messageView.setText(message);

        Button okButton = (Button) findViewById(R.id.ok_button);
        // The listener receives this dialog as its argument; what the click does is decided inside
        // ClickListener.
        okButton.setOnClickListener(new ClickListener(5, this));
    }

    public final Activity activity;
}
