package org.midatix.kapiolanimaternityapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;

import org.midatix.kapiolanimaternityapp.UTIL.GlobalConstants;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

/**
 * Log-in screen for a user who is not signed in, with links to register and to reset a forgotten
 * password. A signed-in user goes on to ScreenHome, or first to ScreenCompleteAccount when the
 * account has no due date yet.
 */
public class ScreenEntry extends Activity {
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_entry);
	}

	/**
	 * The user name is lower-cased, as ScreenRegister stores it; the password is sent as typed.
	 */
	public void logIn(View view) {
		String userName = ((EditText) findViewById(R.id.txtUserName)).getText().toString().toLowerCase();
		String password = ((EditText) findViewById(R.id.txtPassword)).getText().toString();

		if (userName.equals("") || password.equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), "User name and password are required.", Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
		ParseUser.logInInBackground(userName, password, new LogInCallback() {
			public void done(ParseUser user, ParseException e) {
				dialog.cancel();
				if (user == null) {
					Toast toast = Toast.makeText(getApplicationContext(), "Log in failed: " + e.getMessage(), Toast.LENGTH_LONG);
					toast.show();
				} else if (user.getDate("dueDate") == null) {
					Intent i = new Intent(getApplicationContext(), ScreenCompleteAccount.class);
					startActivityForResult(i, GlobalConstants.facebookCallBack);
				} else {
					// Stored on this device so the current week can be worked out from it.
					GlobalUtil.setDueDate(getApplicationContext(), new SimpleDateFormat("MM/dd/yyyy").format(user.getDate("dueDate")));
					goToHome();
				}
			}
		});
	}

	public void register(View view) {
		Intent i = new Intent(this, ScreenRegister.class);
		startActivityForResult(i, GlobalConstants.goToHome);
	}

	public void forgotPassword(View view) {
		Intent i = new Intent(this, ScreenForgotPassword.class);
		startActivity(i);
	}

	/**
	 * A completed registration or account leaves a signed-in user, who goes on to ScreenHome.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && (requestCode == GlobalConstants.goToHome || requestCode == GlobalConstants.facebookCallBack)) {
			goToHome();
		}
	}

	void goToHome() {
		Intent i = new Intent(this, ScreenHome.class);
		finish();
		startActivity(i);
	}
}
