/*
 * Shows one feeding record for review and lets the user change its bottle type and amount.
 * onCreate sets up a custom action bar and fills the two spinners from string-array resources.
 * loadContent then reads the record held by GlobalUtil, writes its date, time range and duration
 * into the text views, and preselects the spinners for bottle feedings. save writes the spinner
 * choices back to that same record and saves it in the background. The record must be placed in
 * GlobalUtil before this activity starts, because onCreate reads it straight away.
 */
package org.midatix.kapiolanimaternityapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenFeedingEntry extends Activity implements AdapterView.OnItemSelectedListener {

    // Layout Views
    TextView txtDate;
    TextView txtTime;
    TextView txtMinutes;
    Button bttnFeedingEntrySave;
    /**
     * Both spinners are assigned in loadAmounts and loadTypes and stay null until those methods
     * run.
     */
    Spinner spnBttle;
    Spinner spnAmt;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_feeding_entry);

        // ACTIONBAR CONFIG
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        
        View actionBarView = getLayoutInflater().inflate(R.layout.action_bar_custom_text, null);
        TextView txtActionBar = (TextView) actionBarView.findViewById(R.id.txtText);
        txtActionBar.setTextColor(getResources().getColor(R.color.primaryBlue));
        
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // ACTIONBAR CONFIG
        
        txtDate = (TextView)findViewById(R.id.txtfeedingLogDateItem);
        txtTime = (TextView)findViewById(R.id.txtfeedingLogTimeItem);
        txtMinutes = (TextView)findViewById(R.id.txtfeedingLogMinutes);
        
        // The spinners must be found and given adapters before loadContent runs, because
        // loadContent sets their visibility and selection by position; reversing this order would
        // call methods on null spinners.
        loadAmounts();
		loadTypes();
        
		loadContent();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.screen_feeding_entry, menu);
        return true;
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 // Up (home) closes the screen with RESULT_OK, the same result that save and cancel
		 // return, so the calling list reloads; any other item goes to the default handling.
		 boolean ret = true;
	     switch (item.getItemId()) {    
	         case android.R.id.home:
	        	 setResult(RESULT_OK);
	        	 finish();
	            break;
	        default:
	        	ret = super.onOptionsItemSelected(item);
	    }
	
	    return ret;
	 }
	 
	 /**
	  * Fills spnAmt from the bottle_amounts array resource, one spinner row per array entry, using
	  * the platform's simple item and drop-down layouts.
	  */
	 void loadAmounts() {
		 spnAmt = (Spinner) findViewById(R.id.spnBttlAmt);
		 // Create an ArrayAdapter using the string array and a default spinner layout
		 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		         R.array.bottle_amounts, android.R.layout.simple_spinner_item);
		 // Specify the layout to use when the list of choices appears
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 // Apply the adapter to the spinner
		 
		 spnAmt.setOnItemSelectedListener(this);

		 spnAmt.setAdapter(adapter);
	 }
	 
	 void loadTypes() {
		 spnBttle = (Spinner) findViewById(R.id.spnBttlType);
		 // Create an ArrayAdapter using the string array and a default spinner layout
		 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		         R.array.bottle_types, android.R.layout.simple_spinner_item);
		 // Specify the layout to use when the list of choices appears
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 // Apply the adapter to the spinner
		 
		 spnBttle.setOnItemSelectedListener(this);
		 spnBttle.setAdapter(adapter);
	 }


	/**
	 * Selection changes are ignored here; save reads getSelectedItem from each spinner directly
	 * when it runs.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Reuses one Calendar, first set to startAt for the date and start time, then to endAt for the
	 * end time. Each instant is captured in milliseconds before the Calendar is overwritten. Both
	 * fields are cast to Date, so the record must hold Date values there.
	 */
	@SuppressLint("SimpleDateFormat")
	public void loadContent() {
		 ParseObject feedingObj = GlobalUtil.getFeedingLogItem();

		 Calendar c = Calendar.getInstance();
	     c.setTime((Date) feedingObj.get("startAt"));
	     long startMilli = c.getTimeInMillis();

		 DateFormat dformat1 = new SimpleDateFormat("MMMM d, yyyy");
		 String s1 = dformat1.format(c.getTime());
		 txtDate.setText(s1);
		 
		 DateFormat dformat = new SimpleDateFormat("h:mm a");
		 String s = dformat.format(c.getTime());
		 
		 c.setTime((Date) feedingObj.get("endAt"));
	     long endMilli = c.getTimeInMillis();
		 
	     DateFormat dformatEnd = new SimpleDateFormat("h:mm a");
	     String sEnd = dformatEnd.format(c.getTime());
	     txtTime.setText(s + " - " + sEnd);
	     
	     // The duration comes from the millisecond difference, integer-divided to whole seconds,
	     // then split into seconds mod 60 and seconds div 60. Example: start 9:00:00 and end
	     // 9:12:34 give 754000 ms, which is 754 s, or 12 minutes and 34 seconds, shown as "12m 34s
	     // ".
	     int seconds = (int) ((endMilli - startMilli) / 1000) % 60;
		 int min = (int) ((endMilli - startMilli) / 1000) / 60;
		 
		 String minStr = Integer.toString(min);
		 String secStr = Integer.toString(seconds);
		 txtMinutes.setText(minStr + "m " + secStr + "s ");
		 
		 // Only an exact, case-sensitive "Bottle" value makes the spinners visible and preselects
		 // the stored values. getIndex falls back to position 0 when a stored value is not in the
		 // list.
		 if(feedingObj.get("feedingType").toString().equals("Bottle")) {
			 spnAmt.setVisibility(View.VISIBLE);
			 spnAmt.setSelection(getIndex(spnAmt, feedingObj.get("bottleAmount").toString()));
			 
			 spnBttle.setVisibility(View.VISIBLE);
			 spnBttle.setSelection(getIndex(spnBttle, feedingObj.get("bottleType").toString()));
		 }
	}
	
	/**
	 * Linear search for the first item whose text equals myString when case is ignored; setting i
	 * to the count ends the loop at that first match. Returns 0 when nothing matches, so an
	 * unknown or empty value selects the first entry.
	 */
	private int getIndex(Spinner spinner, String myString) {
		int index = 0;

		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
				index = i;
				i = spinner.getCount();
			}
		}
		return index;
	}
	
	public void cancel(View v) {
		setResult(RESULT_OK);
		finish();
	}
	
	public void save(View v) {
		// Writes the selected spinner items into the shared record whatever its feeding type, then
		// saves it asynchronously; done runs after the save completes.
		ParseObject feedingObj = GlobalUtil.getFeedingLogItem();
	 	feedingObj.put("bottleType", spnBttle.getSelectedItem());
	 	feedingObj.put("bottleAmount", spnAmt.getSelectedItem());
	 	// Saving to Parse
	 	feedingObj.saveInBackground(new SaveCallback() {  
		 public void done(ParseException e) {  
	         // Both outcomes show a toast and finish with RESULT_OK, so the calling list reloads
	         // even after a failed save; only the message differs.
	         if (e==null){  		 
	        	 // Saved successfully.  	        	 
	        	 Toast myToast = Toast.makeText(getApplicationContext(), "Feeding entry saved.", Toast.LENGTH_LONG);
	        	 myToast.show();
	     		 setResult(RESULT_OK);
	     		 finish();
	         }else{  
	             // The save failed.  	        	 
	        	 Toast myToast = Toast.makeText(getApplicationContext(), "Feeding entry save error: " + e.getMessage(), Toast.LENGTH_LONG);
	        	 myToast.show();
	     		 setResult(RESULT_OK);
	     		 finish();
	         }  
	     }  
		});
	}
}
