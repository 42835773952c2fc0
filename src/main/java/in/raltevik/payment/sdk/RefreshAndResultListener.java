/*
 * One listener class serves several screens: the owner object and a kind number chosen at
 * construction decide how a result is handled. onResult casts the owner to the type its kind
 * expects, so a mismatched owner and kind throws ClassCastException. The most recently built
 * listener of any kind is kept in a static field and returned by getInstance.
 */
package in.raltevik.payment.sdk;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.bravalia.Sec2Pay.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;

import callbacks.KeyExchangeCallback;

/**
 * Results handed back to the SDK's screens, by kind: 1 key exchange outcome (KeyExchangeCallback),
 * 3 bottom navigation (HomeActivity), 7 login result (LoginActivity), 9 transaction result (PaymentActivity).
 */
public final class RefreshAndResultListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    private static RefreshAndResultListener last;
    private final Object owner;
    private final int kind;

    public RefreshAndResultListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
        last = this;
    }

    public static RefreshAndResultListener getInstance() {
        return last;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // This is only valid when the owner is a HomeActivity. The pay item opens payment, any
        // other item shows a fresh home fragment, and returning true marks the item selected.
        HomeActivity home = (HomeActivity) owner;
        if (item.getItemId() == R.id.sdk_nav_pay) {
            home.openPayment();
        } else {
            home.showFragment(new HomeFragment());
        }
        return true;
    }

    public void onResult(Object result) {
        switch (kind) {
            case 1:
                // For kind 1, a null result means success; any other result must be the failure
                // message string.
                if (result == null) {
                    ((KeyExchangeCallback) owner).onSuccess();
                } else {
                    ((KeyExchangeCallback) owner).onFailure((String) result);
                }
                break;
            case 7:
                // A result that is not a JSONObject is passed as null and shown as Unable to reach
                // the server.
                onLoginResult((LoginActivity) owner, result instanceof JSONObject ? (JSONObject) result : null);
                break;
            case 9:
                onTransactionResult((PaymentActivity) owner, (JSONObject) result);
                break;
        }
    }

    private static void onLoginResult(LoginActivity activity, JSONObject response) {
        if (response != null && "SUCCESS".equals(response.optString("status"))) {
            // On success, the TMS type and the typed credentials are stored for later server calls
            // before the home screen opens.
            PreferenceStore.getInstance().prefs.edit().putString("tms_type", response.optString("tmsType")).apply();
            SessionData.instance.loginId = String.valueOf(activity.usernameInput.getText());
            SessionData.instance.loginPassword = String.valueOf(activity.passwordInput.getText());
            activity.startActivity(new Intent(activity, HomeActivity.class));
            activity.finish();
        } else {
            activity.loginButton.revertAnimation();
            activity.passwordError.setVisibility(View.VISIBLE);
            activity.passwordError.setText(response != null ? response.optString("message", "Login failed") : "Unable to reach the server");
        }
    }

    private static void onTransactionResult(PaymentActivity activity, JSONObject response) {
        TransactionRequest request = SessionManager.getInstance().transaction;
        // A missing status counts as FAILED. The session's request must be non-null, since its
        // reference, amount and type are copied into the result.
        String status = response.optString("status", "FAILED");
        boolean approved = "APPROVED".equals(status);
        Intent data = new Intent()
                .putExtra("STATUS", status)
                .putExtra("MESSAGE", response.optString("message"))
                .putExtra("RRN", response.optString("rrn"))
                .putExtra("CARD_NUMBER", response.optString("maskedCard"))
                .putExtra("BALANCE", response.optString("balance"))
                .putExtra("REFERENCE", request.reference)
                .putExtra("AMOUNT", request.amount)
                .putExtra("TRANSACTION_TYPE", request.transactionType)
                .putExtra("CRN_U", SessionData.instance.crnU);
        PaymentActivity.displayMessage(approved ? "APPROVED" : status, 1, true);
        // Approved results return code 1 and wait successDismissTimeout before finishing; any
        // other status returns code 2 and finishes at once.
        activity.finishWithResult(approved ? 1 : 2, data, approved ? SessionData.instance.successDismissTimeout : 0);
    }
}
