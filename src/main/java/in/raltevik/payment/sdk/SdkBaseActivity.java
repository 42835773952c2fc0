package in.raltevik.payment.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravalia.Sec2Pay.R;

/** Base of the SDK's screens: the payment view (logo, status), session values and the result for the caller. */
public class SdkBaseActivity extends AppCompatActivity {
    public static SdkBaseActivity instance;
    public byte[] logoBytes;
    public ImageView logoView;
    public TextView statusText;
    public TextView transactionText;
    public double amount;
    public String mobileNumber;

    /** Brings up the reader and starts card detection; runs off the UI thread. */
    public void startCardDetection() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceStore.getInstance(this);
        setContentView(R.layout.sdk_activity_payment);
        logoView = findViewById(R.id.sdk_logo);
        statusText = findViewById(R.id.sdk_status_text);
        transactionText = findViewById(R.id.sdk_transaction_text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1200: BluetoothActivity returns once a reader is chosen; setup then runs again.
        if (requestCode == 1200) {
            if (resultCode == RESULT_OK) {
                new Thread(this::startCardDetection).start();
            } else {
                finishWithResult(99, new Intent().putExtra("STATUS", "FAILED").putExtra("MESSAGE", "Card reader not connected"));
            }
        }
    }

    /** Shows the outcome, then returns it to the caller after delayMs. */
    public void finishWithResult(int resultCode, Intent data, long delayMs) {
        runOnUiThread(() -> {
            statusText.setText(data.getStringExtra("MESSAGE"));
            setResult(resultCode, data);
            statusText.postDelayed(this::finish, delayMs);
        });
    }

    public void finishWithResult(int resultCode, Intent data) {
        finishWithResult(resultCode, data, 0);
    }
}
