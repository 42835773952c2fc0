/*
 * Shows the SDK login form and checks it on submit. When username and password both hold
 * non-whitespace text, the button starts its progress animation and a DispatchRunnable with code
 * 17 receives the credentials on a new thread. Otherwise the keyboard is hidden and a message
 * appears under each blank field. onCreate binds the views, calls SessionManager.getInstance and
 * wires the help link, while gotoSelfOnboarding opens a retail launcher activity looked up by
 * class name.
 */
package in.raltevik.payment.sdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import common.DispatchRunnable;
import in.raltevik.payment.sdk.custom_views.circular_button.CircularProgressButton;
import com.bravalia.Sec2Pay.R;

public class LoginActivity extends SdkBaseActivity {
	public TextInputEditText usernameInput;
	public TextInputEditText passwordInput;
	public TextView usernameError;
	public TextView passwordError;
	public CircularProgressButton loginButton;
	public TextView titleText;
	public LinearLayout thirdLayout;
	public AlertDialog firstDialog;
	public LinearLayout firstDialogLayout;
	public AlertDialog secondDialog;
	public LinearLayout secondDialogLayout;
	public EditText firstDialogInput;
	public EditText secondDialogInput;
	public LinearLayout fourthLayout;
	public TextView helpLink;
	public RefreshAndResultListener loginClickHandler;

	public final void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				"input_method");
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_activity_login);
		usernameInput = findViewById(R.id.sdk_username);
		passwordInput = findViewById(R.id.sdk_password);
		usernameError = findViewById(R.id.sdk_username_error);
		passwordError = findViewById(R.id.sdk_password_error);
		loginButton = findViewById(R.id.sdk_login_button);
		titleText = findViewById(R.id.sdk_login_title);
		helpLink = findViewById(R.id.sdk_help_link);
		SessionManager.getInstance();
		loginClickHandler = new RefreshAndResultListener(this, 7);
		helpLink.setOnClickListener(new LoginClickListener(this, 0));
	}

	public void gotoSelfOnboarding(View view) {
		try {
			// If that class is absent, Class.forName throws, the trace is printed and nothing
			// opens.
			startActivity(new Intent(this, Class.forName("in.raltevik.retailmodule.RetailLauncherActivity")));
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public void onClickLoginSubmitBtn(View view) {
		// Errors from an earlier attempt are cleared first, so only the current attempt's messages
		// remain.
		passwordError.setVisibility(View.GONE);
		usernameError.setVisibility(View.GONE);
		usernameError.setText("");
		passwordError.setText("");
	String username = usernameInput.getText().toString();
	   String password = passwordInput.getText().toString();
	  // isPasswordNotBlank is true when the username has a non-whitespace character. For example,
	  // "  " gives false.
	  boolean isPasswordNotBlank = (username == null || username.trim().isEmpty()) ? false : true;
		boolean passwordNotBlank = password != null &&
			!password.trim().isEmpty();
		if (isPasswordNotBlank && passwordNotBlank) {
			CircularProgressButton button = loginButton;
			HexUtil.startProgress(button);
			// DispatchRunnable gets the entered text untrimmed, so " alice" is passed with its
			// leading space.
			new Thread(new DispatchRunnable(this,17, username, password)).start();
			return;
		}
		// Only the failing path hides the keyboard. When both fields are blank, both messages
		// show.
		hideKeyboard();
		if (!isPasswordNotBlank) {
			usernameError.setVisibility(View.VISIBLE);
			usernameError.setText("Username Required");
		}
		if (!passwordNotBlank) {
			passwordError.setVisibility(View.VISIBLE);
			passwordError.setText("Password Required");
		}
	}

	@Override
	public final void onBackPressed() {
	}
}
