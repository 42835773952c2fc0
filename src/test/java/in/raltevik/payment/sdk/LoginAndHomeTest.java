package in.raltevik.payment.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginAndHomeTest extends SdkTest {

    /**
     * Fills both inputs and clicks the view with that id, which the tests use to submit the form;
     * any server round trip that follows still needs await.
     */
    private static void signIn(LoginActivity activity, String username, String password) {
        activity.usernameInput.setText(username);
        activity.passwordInput.setText(password);
        activity.findViewById(2131361941).performClick();
    }

    @Test
    public void loginFlagsEveryEmptyField() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A username of only spaces must count as empty, the same as the empty password, so both
        // error texts are set.
        signIn(activity, "  ", "");
        assertEquals(View.VISIBLE, activity.usernameError.getVisibility());
        assertEquals("Username Required", activity.usernameError.getText().toString());
        assertEquals("Password Required", activity.passwordError.getText().toString());
        // The button stays enabled after a failed check so the user can try again.
        assertTrue(activity.loginButton.isEnabled());
    }

    @Test
    public void loginShowsTheServersRefusalThenSignsInWithGoodCredentials() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(activity, "merchant1", "wrong");
        // The refusal is handled asynchronously, so await keeps advancing the main looper until
        // the error shows.
        await(() -> activity.passwordError.getVisibility() == View.VISIBLE);
        assertEquals("Invalid username or password", activity.passwordError.getText().toString());
        assertTrue(activity.loginButton.isEnabled());

        signIn(activity, "merchant1", "pin1");
        await(activity::isFinishing);
        // A good sign-in finishes the login activity, starts HomeActivity, and leaves the login id
        // in SessionData and the terminal type in PreferenceStore.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("merchant1", SessionData.instance.loginId);
        assertEquals("VM30", PreferenceStore.getInstance().getTmsType());
    }

    @Test
    public void homeOpensPaymentAndRefreshesOnItsResult() {
        // SessionManager is a shared singleton, so a transaction left by an earlier test is
        // cleared first; otherwise the summary would not read "none".
        SessionManager.getInstance().transaction = null;
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView summary = ((HomeFragment) activity.currentFragment).summary;
        assertTrue(summary.getText().toString().contains("Last transaction: none"));

        activity.findViewById(2131362512).performClick();
        ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), payment.intent.getComponent().getClassName());
        assertEquals(0, payment.requestCode);
        assertEquals(1, payment.intent.getIntExtra("SOURCE", 0));

        TransactionRequest done = new TransactionRequest();
        done.reference = "312345000001";
        done.completed = true;
        SessionManager.getInstance().transaction = done;
        // Result code 2 is delivered here, yet the summary must still show the reference and
        // completed state of the transaction stored just before.
        shadowOf(activity).receiveResult(payment.intent, 2, new Intent());
        assertTrue(summary.getText().toString().contains("312345000001 (completed)"));
    }
}
