/*
 * Registration screen that collects a username, a password with its confirmation, an email, a due
 * date and a birth location, then signs the user up through Parse. registerUser runs
 * checkRequiredFields first and only then builds the ParseUser and starts a background sign-up.
 * The year, month and day fields are shared between the date picker built in onCreateDialog and
 * its set listener, and they start at today's date. The activity ends through goToHome with
 * RESULT_OK after a successful sign-up, or through cancelReg with RESULT_CANCELED.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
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

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenRegister extends Activity implements AdapterView.OnItemSelectedListener{

	private TextView txtDueDate;
	private Spinner txtBirthLocation;
	/**
	 * Last chosen date, with the month zero-based as Calendar uses it; these seed the picker and
	 * are overwritten when a date is set.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Progress dialog shown during sign-up; the sign-up callback cancels it whether sign-up
	 * succeeded or failed.
	 */
	private ProgressDialog dialog;
	/**
	 * Id passed to showDialog; onCreateDialog builds a dialog only for this id and returns null
	 * for any other.
	 */
	static final int DATE_DIALOG_ID = 999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_register);

		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/FGMatilda.otf");
		((TextView)findViewById(R.id.txtCreate)).setTypeface(type);
		
		txtDueDate = (TextView) findViewById(R.id.txtDueDate);
		txtBirthLocation = (Spinner) findViewById(R.id.txtBirthLocation);
		// Get Current Date
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		addListeners();
		loadLocations();


	}

	public void addListeners(){
		txtDueDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					showDialog(DATE_DIALOG_ID);
				}
			}
		});
		// A focus change fires only once, so a touch on the field that already has focus reopens
		// the picker; returning false lets normal touch handling still run.
		txtDueDate.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (txtDueDate.hasFocus()){
					showDialog(DATE_DIALOG_ID);}
				return false;
			}
		});
		// Moving focus to the spinner takes it off the due date field, so the next tap there
		// counts as a new focus gain and opens the picker again.
		txtBirthLocation.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				txtBirthLocation.setFocusable(true);
				txtBirthLocation.setFocusableInTouchMode(true);
				txtBirthLocation.requestFocus();
				return false;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.screen_register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Fills the spinner from the birth_locations array; the entry "Select Location" is rejected
	 * later by checkRequiredFields.
	 */
	void loadLocations(){
		Spinner spinner = (Spinner) findViewById(R.id.txtBirthLocation);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.birth_locations, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setOnItemSelectedListener(this);
		spinner.setAdapter(adapter);
	}

	/**
	 * Selection changes need no handling because the chosen item is read straight from the spinner
	 * when registering.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}


	public void registerUser(View view){
		if (checkRequiredFields()){

			final ParseUser user = new ParseUser();
			// Username and email are lowercased before sending; the password is sent exactly as
			// typed.
			user.setUsername(((EditText) findViewById(R.id.txtUserName)).getText().toString().toLowerCase());
			user.setPassword(((EditText) findViewById(R.id.txtPassword)).getText().toString());
			user.setEmail(((EditText) findViewById(R.id.txtEmail)).getText().toString().toLowerCase());
			String dateStr = ((EditText) findViewById(R.id.txtDueDate)).getText().toString();
			Date d;
			// The due date is parsed again to get a Date object; on failure a toast is shown and
			// the method returns before any network call, and the raw text is saved through
			// GlobalUtil only after parsing succeeds.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				d = sdf.parse(dateStr);
				GlobalUtil.setDueDate(getApplicationContext(), dateStr);
			} catch (Exception e) {
				Toast toast = Toast.makeText(getApplicationContext(),  
						"Due date doesn't look right.", Toast.LENGTH_LONG);
				toast.show();
				return;
			}
			user.put("dueDate", d);
			String locationStr = ((Spinner) findViewById(R.id.txtBirthLocation)).getSelectedItem().toString();
			user.put("hospital", locationStr);

			// Cancelable, so the user can dismiss the dialog while the sign-up keeps running in
			// the background.
			dialog = new ProgressDialog(this);
			dialog.setMessage("Loading...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.show();
			user.signUpInBackground(new SignUpCallback() {
				public void done(ParseException e) {
					if (e == null) {
						Toast toast = Toast.makeText(getApplicationContext(),  
								"User " + user.getUsername() + " successfully registered. ", Toast.LENGTH_LONG);
						toast.show();
						// Closes this screen with RESULT_OK so the caller can react to the new
						// account.
						goToHome();
					} else {
						// Sign up didn't succeed. Look at the ParseException
						// to figure out what went wrong
						Toast toast = Toast.makeText(getApplicationContext(),  
								"Registration failed:  " + e.getMessage(), Toast.LENGTH_LONG);
						toast.show();
					}
					dialog.cancel();
				}
			});
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: any empty field
	 * or the placeholder location, then a password mismatch, then a date that will not parse as
	 * MM/dd/yyyy, then an email not matching Patterns.EMAIL_ADDRESS. Returns true only if every
	 * check passes.
	 */
	boolean checkRequiredFields(){
		String userNameStr = ((EditText) findViewById(R.id.txtUserName)).getText().toString();
		String pwdStr = ((EditText) findViewById(R.id.txtPassword)).getText().toString();		
		String pwdConfStr = ((EditText) findViewById(R.id.txtPasswordConfirm)).getText().toString();
		String emailStr = ((EditText) findViewById(R.id.txtEmail)).getText().toString();
		String dateStr = ((EditText) findViewById(R.id.txtDueDate)).getText().toString();
		String locationStr = ((Spinner) findViewById(R.id.txtBirthLocation)).getSelectedItem().toString();

		boolean proceed;

		if (userNameStr.equals("") || pwdStr.equals("") || pwdConfStr.equals("") || emailStr.equals("") ||
				dateStr.equals("") || locationStr.equals("Select Location")){
			Toast toast = Toast.makeText(getApplicationContext(), "Registration failed: all fields required.", Toast.LENGTH_LONG);
			toast.show();
			proceed = false;
		} else if (!pwdStr.equals(pwdConfStr)){
			Toast toast = Toast.makeText(getApplicationContext(), "Registration failed: passwords do not match.", Toast.LENGTH_LONG);
			toast.show();
			proceed = false;
		} else {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				// DateFormat.parse(String) stops at the end of the pattern and ignores trailing
				// text, so the trailing space the picker writes does not fail this check.
				sdf.parse(dateStr);
			} catch (Exception e) {
				Toast toast = Toast.makeText(getApplicationContext(), "Registration failed: invalid date format.", Toast.LENGTH_LONG);
				toast.show();
				return false;
			}
			if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()){
				Toast toast = Toast.makeText(getApplicationContext(), "Registration failed: invalid email.", Toast.LENGTH_LONG);
				toast.show();
				proceed = false;
			} else {
				proceed= true;
			}


		}
		return proceed;
	}


	public void cancelReg(View view){
		setResult(RESULT_CANCELED);
		finish();
	}

	public void goToHome(){
		setResult(RESULT_OK);
		finish();
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// The month is zero-based, hence the plus one: picking month 2 and day 5 writes
			// "3/5/", then the year and a trailing space; SimpleDateFormat accepts the
			// single-digit month and day when parsing.
			txtDueDate.setText(new StringBuilder().append((month + 1))
					.append("/").append(day).append("/").append(year)
					.append(" "));
			// Focus moves on to the spinner so the due date field loses focus and a later tap
			// reopens the picker.
			txtBirthLocation.setFocusable(true);
			txtBirthLocation.setFocusableInTouchMode(true);
			txtBirthLocation.requestFocus();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog datePickerDialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker to the stored date
			datePickerDialog = new DatePickerDialog(this, datePickerListener, year, month,
					day);
			datePickerDialog.setTitle("Please enter your due date.");
			break;
		}
		return datePickerDialog;
	}


}
