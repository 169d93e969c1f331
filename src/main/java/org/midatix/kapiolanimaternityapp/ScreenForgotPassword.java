/*
 * Lets a user request a password-reset email. send first validates the email field through
 * checkRequiredFields, then passes the lowercased address to Parse's reset request. On success the
 * screen closes with RESULT_OK, and cancel closes it with RESULT_CANCELED.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class ScreenForgotPassword extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_forgot_password);

		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.screen_forgot_password, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Nothing is sent when validation fails. Lowercasing happens only here, after the check, and
	 * on an error the screen stays open so the user can try again.
	 */
	public void send(View v) {
		if (checkRequiredFields()){
			ParseUser.requestPasswordResetInBackground( ((EditText) findViewById(R.id.txtEmail)).getText().toString().toLowerCase(),
					new RequestPasswordResetCallback() {
			  public void done(ParseException e){
		    	  if (e == null){
		    		  // An email was successfully sent with reset instructions.  		    		  
		    		  goToHome();
		    		  Toast myToast = Toast.makeText(getApplicationContext(), "email sent", Toast.LENGTH_LONG);
		    		  myToast.show(); 		    		  
		    	  }else{
		    		// Something went wrong.
		    		  Toast myToast = Toast.makeText(getApplicationContext(), "Whoops! This email isn't in our system. Please try again.", Toast.LENGTH_LONG);
		            myToast.show();
		    	  }
		      }
		    });
		}
	}
	
	/**
	 * Returns false and shows a toast for the first problem found, either an empty field or text
	 * that fails the platform email pattern. Whitespace-only input is not empty, so it goes on to
	 * the pattern check.
	 */
	boolean checkRequiredFields() {
		
		boolean success = true;
		//declare EditTexts
		EditText txtEmail = (EditText) this.findViewById(R.id.txtEmail);
		
		//get text from EditTexts
		String email = txtEmail.getText().toString();

		if(email.equals("")) {
			success = false;
			//Toast error message if empty email
			Toast myToast = Toast.makeText(getApplicationContext(), "please fill in field.", Toast.LENGTH_LONG);
			myToast.show();
	    }else if(!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()){
	    	success = false;
			
			//toast message if invalid email
			Toast myToast = Toast.makeText(getApplicationContext(), "invalid email.", Toast.LENGTH_LONG);
			myToast.show();
			  		
	    }		

		return success;
	}
	
	public void cancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void goToHome() {
		setResult(RESULT_OK);
		finish();
	}
	
	
}
