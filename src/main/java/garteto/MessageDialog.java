/*
 * Displays a message in a title-less themed dialog whose single OK button is wired to a
 * ClickListener created with the value 4 and this dialog.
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

public final class MessageDialog extends Dialog {

    public final Activity activity;

    public final String message;

    public final boolean dismissible;

    public MessageDialog(Activity activity, String message) {
        super(activity, R.style.DialogTheme);
        this.dismissible = true;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because Android throws if a window feature is requested
        // after content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);
        TextView messageView = (TextView) findViewById(R.id.textMessage);
        messageView.setText(message);
        Button okButton = (Button) findViewById(R.id.ok_button);
        // Apart from the extra flag in ConfirmDialog, the two dialogs differ only in this listener
        // value.
        okButton.setOnClickListener(new ClickListener(4, this));
    }
}
