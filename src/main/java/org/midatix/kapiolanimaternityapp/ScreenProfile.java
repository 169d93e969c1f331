/*
 * Lets a signed-in user edit and save a profile (email, due date, birth location, password) held
 * on the current Parse user, and sign out. onCreate builds the custom action bar and navigation
 * drawer, wires the field listeners, fills the location spinner, and then calls loadDefault, which
 * copies the stored values into the fields or sends the user to the entry screen. The year, month
 * and day fields are shared by loadDefault, the date picker callback and onCreateDialog, so the
 * picker opens on the current due date. The save handlers each check the fields, write to the
 * current ParseUser and save it in the background, then report the result by toast or dialog.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerItem;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerListAdapter;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenProfile extends Activity implements AdapterView.OnItemSelectedListener,View.OnClickListener {
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private NavDrawerListAdapter drawerAdapter;
	private ArrayList<NavDrawerItem> navDrawerItems;
	/**
	 * Kept as a field because save shows it and the anonymous save callback later has to cancel
	 * it.
	 */
	private ProgressDialog   dialog;
	
	/**
	 * Request code passed to showDialog by the due date listeners and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 999;
	 
	/**
	 * Seed values for the date picker; month is zero-based as in Calendar and DatePicker, so
	 * January is 0.
	 */
	private int year;
	private int month;
	private int day;	
	
	private TextView txtDueDate;
	private Spinner txtBirthLocation;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_profile);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		// Shows the custom title view together with the home/up icon, which the drawer toggle uses
		// as the menu button.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);

		LayoutInflater inflator = getLayoutInflater();
		View v = inflator.inflate(R.layout.action_bar_custom_profile, null);

		TextView txtText = ((TextView) v.findViewById(R.id.txtText));
		txtText.setTextColor(getResources().getColor(R.color.primaryBlue));
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);

		actionBar.setCustomView(v, layout);

		ImageView icon = (ImageView) findViewById(android.R.id.home);
		// Moves the home icon in by the activity horizontal margin and removes its right margin.
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) icon
				.getLayoutParams();
		params.leftMargin = (int) getResources().getDimension(
				R.dimen.activity_horizontal_margin);
		params.rightMargin = 0;

		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_menu);
		getActionBar().setHomeButtonEnabled(true);
		
		// Both titles start as the activity title; the drawer callbacks switch the action bar
		// between them as the drawer opens and closes.
		mTitle = mDrawerTitle = getTitle();
		// load slide menu items
		navDrawerItems = new ArrayList<NavDrawerItem>();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		GlobalUtil.setNav(drawerAdapter, navDrawerItems, mDrawerList, getApplicationContext());

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		// The toggle links the action bar home button to the drawer, and each of its callbacks
		// calls invalidateOptionsMenu so that onPrepareOptionsMenu runs again.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.color.transparent, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				// calling onPrepareOptionsMenu() to show action bar icons
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				// calling onPrepareOptionsMenu() to hide action bar icons
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		txtDueDate=(TextView) findViewById(R.id.txtDueDate);
		txtBirthLocation=(Spinner)findViewById(R.id.txtBirthLocation);
						
		// Must run after txtDueDate and txtBirthLocation are looked up, because the listeners are
		// attached to those views.
		addListeners();			
			
			// A tap on the sign-out label reaches onClick, which asks for confirmation in
			// runDialog.
			findViewById(R.id.lblSignOut).setOnClickListener(this);
		// loadLocations has to fill the spinner before loadDefault runs, since getIndex scans the
		// spinner items; with no adapter the count is 0 and the selection would fall back to
		// position 0.
		loadLocations();
		loadDefault();
		
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.screen_profile, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// toggle nav drawer on selecting action bar app icon/title
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action bar actions click
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Appends one item and builds a new adapter over the whole list each time, replacing the
	 * adapter on the drawer list.
	 */
	public void addNavItem(String navTitle, int icon) {

		navDrawerItems.add(new NavDrawerItem(navTitle, icon));
		drawerAdapter = new NavDrawerListAdapter(this.getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(drawerAdapter);
	}
	
	private class DrawerItemClickListener implements
	ListView.OnItemClickListener {
@Override
public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		selectItem(position);
		}
	}
	
	private void selectItem(int position) {
		// GlobalUtil.selectItem turns the drawer position into the activity class to open; this
		// screen finishes first so it does not stay on the back stack.
		Intent i = new Intent(this, GlobalUtil.selectItem(position));
		this.finish();
		this.startActivity(i);
	}
	
	public void setTitle(CharSequence title) {
		// Stored so that closing the drawer restores this title rather than the drawer title.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the new configuration on so the toggle can update its state, for example after a
		// rotation.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	public  void addListeners() {	
		 
		// show the date picker when the due date field gets focus or is touched while focused
		txtDueDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					showDialog(DATE_DIALOG_ID);
				}
			}
		});

		// The first tap gives the field focus and the focus listener opens the picker; this touch
		// listener reopens it on later taps while the field still has focus. It returns false so
		// the view still handles the touch normally.
		txtDueDate.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(txtDueDate.hasFocus()) {
					showDialog(DATE_DIALOG_ID);
				}
				
				return false;
			}
		});
		
		// Making the spinner focusable and focusing it on touch takes focus away from the due date
		// field, so a later tap there fires the focus listener again.
		txtBirthLocation.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				txtBirthLocation.setFocusable(true);
				txtBirthLocation.setFocusableInTouchMode(true);
				txtBirthLocation.requestFocus();
				return false;
			}
		});
		 
	 }
	
	
	 
	 /**
	  * Called when the user confirms a date in the picker; it stores the parts so the picker
	  * reopens on them.
	  */
	 private DatePickerDialog.OnDateSetListener datePickerListener 
	    = new DatePickerDialog.OnDateSetListener() {
	 
	    // when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			// The field shows a one-based month. For example, selectedMonth 0 with day 9 is shown
			// as 1/9/ followed by the year and a trailing space; SimpleDateFormat.parse stops
			// after the year, so the save handlers still accept the text.
			day = selectedDay;

			// show the selected date in the due date field
			txtDueDate.setText((month + 1) + "/" + day + "/" + year + " ");
			
			// Moves focus to the spinner so the due date field loses it, for the same reason as
			// the spinner touch listener.
			txtBirthLocation.setFocusable(true);
			txtBirthLocation.setFocusableInTouchMode(true);
			txtBirthLocation.requestFocus();

		}
	};
	 
	 /**
	  * Fills the spinner from the birth_locations string array and registers this activity as its
	  * selection listener.
	  */
	 void loadLocations() {
			Spinner spinner = (Spinner) findViewById(R.id.txtBirthLocation);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(this, R.array.birth_locations,
							android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setOnItemSelectedListener(this);
			spinner.setAdapter(adapter);
		}

		/**
		 * Empty; the save handlers read the spinner's selected item directly instead of tracking
		 * selections here.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}

		// sign-out label click
		@Override
		public void onClick(View v) {
			runDialog();
		}	
		
		/**
		 * Asks for confirmation before signing out; "No" only closes the dialog.
		 */
		public void runDialog() {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	 
				// set title
				alertDialogBuilder.setTitle("Sign out?");
	 
				// set dialog message
				alertDialogBuilder
					.setCancelable(true)
					.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							
							//this will perform the sign-out process, and push them back to the login screen
							ParseUser.getCurrentUser();
							// Ends the Parse session, so ParseUser.getCurrentUser is null
							// afterwards and loadDefault would send the user to the entry screen.
							ParseUser.logOut();
							
							Session session = Session.getActiveSession();
							// A Facebook session, if the user signed in through it, is closed and
							// its token cleared together with the Parse logout.
							if (session != null) session.closeAndClearTokenInformation();
							
							// clear the back stack down to the entry screen
							Intent i = new Intent(getApplicationContext(), ScreenEntry.class);
							// With FLAG_ACTIVITY_CLEAR_TOP, if ScreenEntry is already in the task,
							// the activities above it are removed and it comes to the front.
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							finish();
							startActivity(i);						 							
						}
					  })
					.setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// if this button is clicked, just close
							// the dialog box and do nothing
							dialog.cancel();
						}
					});
	 
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();
		}
		
		/**
		 * Saves every profile field in one call. The checks run in a fixed order (blank email,
		 * blank due date, unparseable date, no location, password mismatch), and the first one
		 * that fails shows a toast and stops the save.
		 */
		public void save(View view)
		{
			EditText txtDue=(EditText)findViewById(R.id.txtDueDate);
			String due = txtDue.getText().toString();
			
			EditText txtEmail=(EditText)findViewById(R.id.txtEmail);		
			// The email is lowercased before it is checked and stored.
			String email=txtEmail.getText().toString().toLowerCase();
			
			Spinner txtBirth=(Spinner)findViewById(R.id.txtBirthLocation);
			String birth = txtBirth.getSelectedItem().toString();
			
			ParseUser user=ParseUser.getCurrentUser();
			
			//validate all of the data....and then set their profile data
			
			if(email.equals("") )
			{
				Toast toast = Toast.makeText(getApplicationContext(), "Email cannot be blank.", Toast.LENGTH_LONG);
				  toast.show();
			}
			
			else if(due.equals("") )
			{
				Toast toast = Toast.makeText(getApplicationContext(), "Due date cannot be blank.", Toast.LENGTH_LONG);
				  toast.show();
			}
			
			else
			{
			Date d;
			
			try {
				// SimpleDateFormat is lenient by default, so out-of-range parts roll over: a month
				// of 13 parses as January of the following year instead of failing.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				d= sdf.parse(due);
			}
			catch(Exception e)
			{			
				Toast toast = Toast.makeText(getApplicationContext(), "Due date doesnt look right.", Toast.LENGTH_LONG);
				  toast.show();
				 return;
			}
			
			// The placeholder is matched by exact, case-sensitive text, so it has to match the
			// entry in the birth_locations array.
			if(birth.equals("Select Location") )
			{
				Toast toast = Toast.makeText(getApplicationContext(), "Please select a birth location.", Toast.LENGTH_LONG);
				  toast.show();
			}
			
			else if(!( ((EditText)findViewById(R.id.txtPassword)).getText().toString().equals( ((EditText)findViewById(R.id.txtPasswordConfirm)).getText().toString())) )
			{
				Toast toast = Toast.makeText(getApplicationContext(), "Passwords do not match.", Toast.LENGTH_LONG);
				  toast.show();
				  
			}						
			
			else
			{
				// The password is changed only when both fields are filled and equal; leaving both
				// blank keeps the existing password while the other fields are saved.
				if ( (!( ((EditText)findViewById(R.id.txtPassword)).getText().toString().equals("") )  && 
            			!( ((EditText)findViewById(R.id.txtPasswordConfirm)).getText().toString().equals(""))) && ( ((EditText)findViewById(R.id.txtPassword)).getText().toString().equals( ((EditText)findViewById(R.id.txtPasswordConfirm)).getText().toString())))
            	{
            		user.setPassword( ((EditText)findViewById(R.id.txtPassword)).getText().toString());
            	}
				
					user.setEmail(email);
            		// The due date is stored as a Date parsed from the field, and the hospital as
            		// the spinner's display text.
            		user.put("dueDate", d);
            		user.put("hospital", birth);
            		
            		dialog =  new ProgressDialog(this);
        			dialog.setMessage("Saving...");
        			dialog.setIndeterminate(true);
        			// The progress dialog can be dismissed while the save is still running; the
        			// callback cancels it anyway.
        			dialog.setCancelable(true);
        			dialog.show();
            		
            		// Parse runs the save off the main thread and calls done on the main thread,
            		// so the callback can update the views.
            		user.saveInBackground(new SaveCallback() {
            			
            			@Override
            			public void done(ParseException e) {											
						dialog.cancel();
            				if (e == null) {            			
								// The due date is copied to GlobalUtil only after the server
								// accepts the save, and the value is read from the field at that
								// moment.
								GlobalUtil.setDueDate(getApplicationContext(),  ((EditText)findViewById(R.id.txtDueDate)).getText().toString());
								
								showOKDialog("Save complete.");
            				} else {
            					showOKDialog("Could not save changes. Please check all your fields.");
            				}
            				
            			}
            		});
				
			}			
			}

				
		}
		
		/**
		 * Uses the message as the dialog title. Pressing OK clears both password fields, whether
		 * the save worked or failed.
		 */
		void showOKDialog(String Msg) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			// set title
			alertDialogBuilder.setTitle(Msg);

			// set dialog message
			alertDialogBuilder.setCancelable(true).setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// clear the password fields
					((EditText)findViewById(R.id.txtPassword)).setText("");
					((EditText)findViewById(R.id.txtPasswordConfirm)).setText("");
				}
			  });
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}
		
		/**
		 * Changes only the email: it is lowercased, then checked for blank and against
		 * Patterns.EMAIL_ADDRESS before it is saved.
		 */
		public void saveEmail(View view)
		{
			EditText txtEmail=(EditText)findViewById(R.id.txtEmail);		
			String email=txtEmail.getText().toString().toLowerCase();
			
			if(email.equals("") )
			{
				Toast toast = Toast.makeText(getApplicationContext(), "email cannot be blank.", Toast.LENGTH_LONG);
				  toast.show();
			}
			
			else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) 
			{
				Toast toast = Toast.makeText(getApplicationContext(), "email not valid.", Toast.LENGTH_LONG);
				  toast.show();
			}
			
			else
			{
				ParseUser user=ParseUser.getCurrentUser();
				user.setEmail(email);
				
				user.saveInBackground(new SaveCallback() {
            			
        			@Override
        			public void done(ParseException e) {
        				if (e == null) {
        					Toast toast = Toast.makeText(getApplicationContext(), "email successfully changed.", Toast.LENGTH_LONG);
        					toast.show();
        				} else {
            				// On failure the toast shows the message from the ParseException.
            				Toast toast = Toast.makeText(getApplicationContext(), "email change fail: " + e.getMessage(), Toast.LENGTH_LONG);
            				toast.show();
            			}
        				
        			}
        		});
				
			}
		}


	/**
	 * Changes only the due date, parsing the field with the same lenient MM/dd/yyyy pattern that
	 * save uses.
	 */
	public void saveDueDate(View view)
	{
		EditText txtDue=(EditText)findViewById(R.id.txtDueDate);
		String due = txtDue.getText().toString();
		
		if(due.equals("") )
		{
			Toast toast = Toast.makeText(getApplicationContext(), "due date cannot be blank.", Toast.LENGTH_LONG);
			  toast.show();
		}
		
		else			
		{				
			ParseUser user=ParseUser.getCurrentUser();
			Date d;
			
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				d= sdf.parse(due);
			}
			catch(Exception e)
			{
				Toast toast = Toast.makeText(getApplicationContext(), "due date doesnt look right.", Toast.LENGTH_LONG);
				  toast.show();
				 return;
			}
			
			user.put("dueDate", d);		
						
			user.saveInBackground(new SaveCallback() {
        			
			@Override
			public void done(ParseException e) {
				if (e == null) {
					Toast toast = Toast.makeText(getApplicationContext(), "due date successfully changed.", Toast.LENGTH_LONG);
					toast.show();
					
					// Copied to GlobalUtil only on success, the same as in save.
					GlobalUtil.setDueDate(getApplicationContext(),  ((EditText)findViewById(R.id.txtDueDate)).getText().toString());
					
				} else {
		
					Toast toast = Toast.makeText(getApplicationContext(), "due date change fail: " + e.getMessage(), Toast.LENGTH_LONG);
					toast.show();
				}
				}
			});
		
		}			

		
	}

	/**
	 * Saves only the selected birth location. The entry "Select Location" counts as no choice.
	 */
	public void saveLocation(View view)
	{
		Spinner txtBirth=(Spinner)findViewById(R.id.txtBirthLocation);
		String birth = txtBirth.getSelectedItem().toString();
		
		if(birth.equals("Select Location") )
		{
			Toast toast = Toast.makeText(getApplicationContext(), "please select a birth location.", Toast.LENGTH_LONG);
			  toast.show();
		}
		
		else			
		{				
			ParseUser user=ParseUser.getCurrentUser();
			user.put("hospital", birth);						
			
			// Unlike the due date, the location is not copied anywhere locally after the save
			// succeeds.
			user.saveInBackground(new SaveCallback() {
				
				@Override
				public void done(ParseException e) {
					if (e == null) {
						Toast toast = Toast.makeText(getApplicationContext(), "birth location successfully changed.", Toast.LENGTH_LONG);
						toast.show();
						
					} else {
			
						Toast toast = Toast.makeText(getApplicationContext(), "birth location change fail: " + e.getMessage(), Toast.LENGTH_LONG);
						toast.show();
					}
					}
				});
			
			}			

			
	}
	
	/**
	 * Checks for blank fields before comparing them: with "abc" in the first field and nothing in
	 * the confirmation, the user sees "password cannot be blank", not a mismatch.
	 */
	public void changePassword(View view)
			{
			
			if ( (!( ((EditText)findViewById(R.id.txtPassword)).getText().toString().equals("") )  &&
        			!( ((EditText)findViewById(R.id.txtPasswordConfirm)).getText().toString().equals(""))) )
			{
	        	if (( ((EditText)findViewById(R.id.txtPassword)).getText().toString().equals(((EditText)findViewById(R.id.txtPasswordConfirm)).getText().toString())))
	        	{
	        		ParseUser user=ParseUser.getCurrentUser();
	        		user.setPassword( ((EditText)findViewById(R.id.txtPassword)).getText().toString());
	        		
	        		user.saveInBackground(new SaveCallback() {
	        			
	        			@Override
	        			public void done(ParseException e) {
	        				if (e == null) {
	        					Toast toast = Toast.makeText(getApplicationContext(), "password change successful.", Toast.LENGTH_LONG);
	        					toast.show();
	        				} else {
	            				Toast toast = Toast.makeText(getApplicationContext(), "password change fail: " + e.getMessage(), Toast.LENGTH_LONG);
	            				toast.show();
	            			}
	        				
	        			}
	        		});
	        	}
	        	
	        	else
	        	{        		
        			Toast toast = Toast.makeText(getApplicationContext(), "passwords do not match.", Toast.LENGTH_SHORT);
      				toast.show();
	        	}
        	}
        	
        	else 
        	{
        		Toast toast = Toast.makeText(getApplicationContext(), "password cannot be blank.", Toast.LENGTH_LONG);
				  toast.show();
        	}
			
			
		}

		// fill the fields from the current user, or go back to the entry screen if nobody is signed in
		public void loadDefault()
		{
			ParseUser currentUser = ParseUser.getCurrentUser();
		    if (currentUser != null) {
		        
		        ((EditText)findViewById(R.id.txtEmail)).setText(currentUser.getEmail());
		        
		        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		        // Formats with the same pattern the save handlers parse, so saving the field
		        // unchanged gives back the same day.
		        String dateStr=sdf.format((Date)currentUser.get("dueDate"));
		        ((EditText)findViewById(R.id.txtDueDate)).setText(dateStr);
		        
		        // Seeds year, month and day from the stored date so the picker opens on it;
		        // Calendar.MONTH is zero-based, as DatePickerDialog expects.
		        Calendar c=Calendar.getInstance();
		        c.setTime((Date)currentUser.get("dueDate"));
		        year=c.get(Calendar.YEAR);
		        month=c.get(Calendar.MONTH);
		        day=c.get(Calendar.DATE);
		        
				((Spinner) findViewById(R.id.txtBirthLocation)).setSelection(getIndex((Spinner)findViewById(R.id.txtBirthLocation), currentUser.get("hospital").toString()));

		    } else {
		    	
	    		 ParseUser.getCurrentUser();
		    	 ParseUser.logOut();
					
					// Same navigation as a confirmed sign-out: back to ScreenEntry with the
					// activities above it cleared.
					Intent i = new Intent(getApplicationContext(), ScreenEntry.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					finish();
					
					startActivity(i);	
		        // Show the signup or login screen
		    }
		}

	/**
	 * Scans the spinner items in order, ignoring case, and returns the first match; setting i to
	 * the count ends the loop. If nothing matches it returns 0, so the spinner shows its first
	 * entry.
	 */
	private int getIndex(Spinner spinner, String myString)
{
 int index = 0;

 for (int i=0;i<spinner.getCount();i++){
     if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
         index = i;
         i=spinner.getCount();//will stop the loop
     }
 }
 return index;
}

	 @SuppressWarnings("deprecation")
	@Override
	 protected Dialog onCreateDialog(int id) {
	  // The Activity creates a managed dialog only the first time an id is shown and then reuses
	  // it, so year, month and day are read when the picker is first built; after that the picker
	  // keeps its own value. Any other id returns null.
	  switch (id) {
	  case DATE_DIALOG_ID:
	   // date picker starts at the stored due date
		 return new DatePickerDialog(this, datePickerListener, year, month, day);
	  }
	  return null;
	 }
	
}
