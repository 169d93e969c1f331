/*
 * Finishes registering the current Parse user by collecting an email, a due date and a birth
 * location. Focusing or touching the due-date field opens a DatePickerDialog through showDialog
 * and onCreateDialog. The picked date is written into the field as text, and focus then moves to
 * the location spinner. registerUser first validates with checkRequiredFields, then puts the
 * values on the user and saves it in the background. A successful save ends the screen with
 * RESULT_OK; cancelling or pressing home logs out of Parse and Facebook and ends it with
 * RESULT_CANCELED.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenCompleteAccount extends Activity implements AdapterView.OnItemSelectedListener {
	private Spinner txtBirthLocation;
	private TextView txtDueDate;
	/**
	 * Holds the date that seeds the picker: today's date from onCreate, then each picked date. The
	 * month is zero-based, as Calendar and DatePicker use it.
	 */
	private int year;
	private int month;
	private int day;
	static final int DATE_DIALOG_ID = 999;
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            // Adds one to the zero-based month. For example, picking 9 March 2015 gives
            // selectedMonth 2 and the text "3/9/2015 " with a trailing space;
            // DateFormat.parse(String) reads only from the start, so the space does not stop the
            // later parse.
            txtDueDate.setText(new StringBuilder().append(month + 1).append("/").append(day).append("/").append(year).append(" "));
            // Move focus on to the birth location once a date is picked
            txtBirthLocation.setFocusable(true);
            txtBirthLocation.setFocusableInTouchMode(true);
            txtBirthLocation.requestFocus();
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_complete_account);
		txtDueDate = ((TextView) findViewById(R.id.txtDueDate));
		txtBirthLocation = (Spinner) findViewById(R.id.txtBirthLocation);
		// Gives the picker today's date until the user picks one.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		addListeners();
		loadLocations();
	}

	public void addListeners() {
		// The first tap on the date field gives it focus, and this listener then opens the picker.
		View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(hasFocus) {
		        	showDialog(DATE_DIALOG_ID);
		        }
		    }
		};		
		txtDueDate.setOnFocusChangeListener(focusListener);
		
		// Covers taps made while the field already has focus, when no focus change fires to open
		// the picker.
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				if (txtDueDate.hasFocus()) {
		        	showDialog(DATE_DIALOG_ID);
		        }
				// Returning false leaves the touch unconsumed, so normal focus and text handling
				// still run.
				return false;
			}
		};
		txtDueDate.setOnTouchListener(touchListener);
		
		// Makes the spinner focusable before requesting focus; requestFocus has no effect on a
		// view that cannot take focus.
		View.OnTouchListener touchListenerBirthLocation = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
					txtBirthLocation.setFocusable(true);
					txtBirthLocation.setFocusableInTouchMode(true);
					txtBirthLocation.requestFocus();
				return false;
			}
		};
		txtBirthLocation.setOnTouchListener(touchListenerBirthLocation);
	}

	void loadLocations() {
		Spinner locSpinner = (Spinner) findViewById(R.id.txtBirthLocation);
		// The first entry of R.array.birth_locations acts as the placeholder that
		// checkRequiredFields rejects.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.birth_locations, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		locSpinner.setOnItemSelectedListener(this);
		locSpinner.setAdapter(adapter);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.screen_complete_account, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The home button cancels registration the same way cancelReg does.
	        case android.R.id.home:
	        	cleanSession();
	        	setResult(Activity.RESULT_CANCELED);
	            finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	  
	/**
	 * Does nothing more when validation fails, because checkRequiredFields has already shown the
	 * error toast.
	 */
	public void registerUser(View view) {
		// First, make sure required fields are entered.
		boolean valid = checkRequiredFields();		
		
		// If all required fields are valid, add the rest and save user to Parse.
		if (valid) {
			final ParseUser user = ParseUser.getCurrentUser();           
	        
			// The email is lowercased only here; validation checked it in its original case.
			String emailStr = ((EditText) findViewById(R.id.txtEmail ))
					.getText().toString().toLowerCase();
			user.setEmail(emailStr);
	
			String dueDateStr = ((EditText) findViewById(R.id.txtDueDate))
					.getText().toString();
			Date dueDate;
			// Parses the date again because checkRequiredFields does not return the Date. The raw
			// string is handed to GlobalUtil.setDueDate only after the parse succeeds.
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
				dueDate = formatter.parse(dueDateStr);
				GlobalUtil.setDueDate(getApplicationContext(), dueDateStr);
			} catch (Exception e) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Registration failed: Bad Date format.", Toast.LENGTH_LONG);
				toast.show();
				return;
			}
			
			user.put("dueDate", dueDate);
			
			// Stores the spinner's display text, not its position, as the hospital.
			String locationStr = ((Spinner) findViewById(R.id.txtBirthLocation ))
					.getSelectedItem().toString();
			user.put("hospital", locationStr);
	
			// Save the updated user to Parse
			user.saveInBackground(new SaveCallback() {					
				@Override
				public void done(ParseException e) {
					// Runs after the background save. Only a null exception counts as success and
					// leaves the screen.
					if (e == null) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"User " + user.getUsername() + " Successfully registered. ",
								Toast.LENGTH_LONG);
						toast.show();
						goToHome();
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								"Registration failed:  " + e.getMessage(),
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
			});
		}
	}
	
	/**
	 * Returns false and shows exactly one toast on the first failure. Checks run in order: empty
	 * fields or the placeholder location, then the date format, then the email pattern.
	 */
	boolean checkRequiredFields() {
		String emailStr = ((EditText) findViewById(R.id.txtEmail))
				.getText().toString();
		String dueDateStr = ((EditText) findViewById(R.id.txtDueDate))
				.getText().toString();
		String locationStr = ((Spinner) findViewById(R.id.txtBirthLocation))
				.getSelectedItem().toString();
		
		boolean valid = true;
		
		// Treats the literal "Select Location" as no choice, so it must match the placeholder text
		// in the array.
		if (emailStr.equals("")  || dueDateStr.equals("")  || locationStr.equals("Select Location")) {
			valid = false;
			Toast toast = Toast.makeText(getApplicationContext(),
					"Registeration failed: Please fill in all fields.", Toast.LENGTH_LONG);
			toast.show();
		} else {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
				formatter.parse(dueDateStr);
			} catch (Exception e) {
				valid = false;
				Toast toast = Toast.makeText(getApplicationContext(),
						"Registration failed: Invalid Date format.", Toast.LENGTH_LONG);
				toast.show();
				// Returns early so that a bad date never also triggers the email toast.
				return valid;
			}
			
			// Patterns.EMAIL_ADDRESS must match the whole string, so text around a valid address
			// fails.
			if (!Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
				valid = false;
				Toast toast = Toast.makeText( getApplicationContext(),
						"Registration failed: Invalid Email.", Toast.LENGTH_LONG );
				toast.show();
			}
		}
		
		return valid;
	}

	public void cancelReg(View view) {
		cleanSession();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	public void goToHome() {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public void cleanSession() {
		ParseUser pUser = ParseUser.getCurrentUser();
		// Logs out only when a Parse user is present.
		if (pUser != null) {
			ParseUser.logOut();
		}
		// Clears the Facebook session, if the user signed in through it, as well as the Parse login.
		Session session = Session.getActiveSession();
		if (session != null) session.closeAndClearTokenInformation();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dpd = null;
		// DATE_DIALOG_ID is the only handled id; any other id returns null.
		switch (id) {
		case DATE_DIALOG_ID:
			dpd = new DatePickerDialog(this, datePickerListener, year, month, day);
			dpd.setTitle("Please enter your due date.");
			break;
		}
		return dpd;
	}
}
