/*
 * Shows one week under a three-tab strip of summary, reminders and notes. Each tab swaps its own
 * fragment into R.id.container, and adjustTabs recolours the strip to mark the selected one. The
 * week is the one GlobalUtil holds as the week to view, set by the calendar before it starts this
 * screen or taken from a "weekNum" extra, and the action bar shows it as "Week N". Adding a
 * reminder or a note opens a child screen with request code 2 or 1, and a RESULT_OK coming back
 * reloads the matching tab.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenCalendarMyTabView extends Activity {
    
    /**
     * Tab views, found in onCreate and restyled only by adjustTabs. They are null until then, so
     * adjustTabs can only run after they are found.
     */
    TextView txtSummary;
    TextView txtNote;
    TextView txtReminder;
    
    ImageView imgSummary;
    ImageView imgNote;
    ImageView imgReminder;
    
    LinearLayout layoutSummary;
    LinearLayout layoutNote;
    LinearLayout layoutReminder;

    String summaryContent;

	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A weekly notification's tap names the week to open.
			if (getIntent().hasExtra("weekNum")) GlobalUtil.setWeekToView(getApplicationContext(), getIntent().getIntExtra("weekNum", 0));
			setContentView(R.layout.activity_screen_calendar_my_tab_view);
			

			ActionBar actionBar = getActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
	        
	        View v = getLayoutInflater().inflate(R.layout.action_bar_custom, null);
	        ((TextView)v.findViewById(R.id.txtText)).setText("Week " + GlobalUtil.getWeekToView(this.getApplicationContext()));
	        ((TextView)v.findViewById(R.id.txtText)).setTextColor(getResources().getColor(R.color.primaryBlue));
	        actionBar.setCustomView(v,new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER ));
	        
	        getActionBar().setDisplayShowCustomEnabled(true);
	        getActionBar().setDisplayShowTitleEnabled(false);
	        getActionBar().setDisplayHomeAsUpEnabled(true);
	        getActionBar().setHomeButtonEnabled(true);
	        
	        ImageView home = (ImageView) findViewById(android.R.id.home);
	        FrameLayout.LayoutParams homeLayoutParams = (FrameLayout.LayoutParams) home.getLayoutParams();
	        homeLayoutParams.leftMargin = homeLayoutParams.rightMargin =
	                (int) this.getResources().getDimension(R.dimen.activity_horizontal_margin);
			// Adds the first fragment only on first creation. After recreation the FragmentManager
			// restores the fragment that was showing, and adding another would put two in the
			// container.
			if (savedInstanceState == null) {

                getFragmentManager().beginTransaction().add(R.id.container, new ScreenMyWeekView()).commit();
			}

		        txtReminder = (TextView)findViewById(R.id.txtReminder);
		        imgReminder = (ImageView)findViewById(R.id.imgReminder);
        		layoutReminder = (LinearLayout)findViewById(R.id.myReminderLayout);
		        
		        imgNote = (ImageView)findViewById(R.id.imgNote);
		        txtNote = (TextView)findViewById(R.id.txtNote);
		        layoutNote = (LinearLayout)findViewById(R.id.myNotesLayout);	
		        
		        imgSummary = (ImageView)findViewById(R.id.imgSummary);
		        txtSummary = (TextView)findViewById(R.id.txtSummary);
        		layoutSummary = (LinearLayout)findViewById(R.id.mySummaryLayout);
		        
		        // After recreation the tab of the restored fragment is the selected one.
		        Fragment shown = getFragmentManager().findFragmentById(R.id.container);
		        // Any other fragment, including none at all because the first commit has not
		        // executed yet, selects the summary tab.
		        adjustTabs(shown instanceof ScreenMyReminderList ? "reminder" : shown instanceof ScreenMyNotesList ? "note" : "summary");
		}

		@Override
			public boolean onCreateOptionsMenu(Menu menu) {
				// Inflate the menu; this adds items to the action bar if it is present.
				getMenuInflater().inflate(R.menu.screen_calendar_my_tab_view, menu);
				return true;
			}

		@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				switch (item.getItemId()) {
				// Respond to the action bar's Up/Home button
				case android.R.id.home:
	// A missing source, as when the calendar opens this screen, finishes with RESULT_OK. "Home"
	// clears the stack down to ScreenHome, and any other value leaves this screen open while still
	// consuming the click.
	String className = getIntent().getStringExtra("ParentClassSource");
		if (className == null) {
            setResult(RESULT_OK);
            finish();
        } else {
	        if(className.equals("Home")){
	            Intent intent = new Intent(this, ScreenHome.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            finish();
	            startActivity(intent);
	        }
		}      
             return true;
			}
			return super.onOptionsItemSelected(item);
			}

		/**
		 * The source extra tells the child screen who opened it. Request code 2 is what
		 * onActivityResult matches to reload the reminders.
		 */
		public void addReminder(View view){
		
		Intent i=new Intent(this,ScreenAddReminder.class);		   
		i.putExtra("ParentClassSource","ScreenCalendarMyTabView");
		startActivityForResult(i,2);
		}

		/**
		 * Request code 1 pairs with the notes branch of onActivityResult.
		 */
		public void addNote(View view){
		
		Intent i=new Intent(this,ScreenAddNote.class);		
		i.putExtra("ParentClassSource","ScreenCalendarMyTabView");
		startActivityForResult(i,1);			
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		        // See which child activity is calling us back.
		        if (requestCode == 1){
		            // Only RESULT_OK reloads, and it switches to that tab even if another was
		            // showing. The loaders never read their view argument, so null is passed.
		            if(resultCode == RESULT_OK){
		            	loadMyNotes(null);
		            }
		        }else if (requestCode == 2){
		            if(resultCode == RESULT_OK){
		            	loadMyReminders(null);
		            }
		        }		  
		}

		/**
		 * Each tab loader builds a new fragment and replaces the current one, so selecting the
		 * same tab again reloads it. The view argument is not read.
		 */
		public void loadSummary(View view){
		        adjustTabs("summary");

                Fragment newFragment = new ScreenMyWeekView();
                getFragmentManager().beginTransaction().replace(R.id.container,newFragment).commit();		
	        }
	        
		public void loadMyReminders(View view){
		        adjustTabs("reminder");

        		Fragment newFragment = new ScreenMyReminderList();
                getFragmentManager().beginTransaction().replace(R.id.container,newFragment).commit();		
	        }
	        
		public void loadMyNotes(View view){
		        adjustTabs("note");

        		Fragment newFragment = new ScreenMyNotesList();
        		getFragmentManager().beginTransaction().replace(R.id.container,newFragment).commit();
	        }
	    
	    /**
	     * The selected tab gets its plain icon, white text and primaryBlue background. The other
	     * two get their "_on" icon, primaryBlue text and bgBabyName background. A type other than
	     * the three strings changes nothing.
	     */
	    void adjustTabs(String type){
	    
	        if(type.equals("summary")){
	            imgReminder.setImageResource(R.drawable.icon_week_tab_reminders_on);
	            txtReminder.setTextColor(getResources().getColor(R.color.primaryBlue));
	            layoutReminder.setBackgroundColor(getResources().getColor(R.color.bgBabyName));
	        
	            imgNote.setImageResource(R.drawable.icon_week_tab_notes_on);
	            txtNote.setTextColor(getResources().getColor(R.color.primaryBlue));
	            layoutNote.setBackgroundColor(getResources().getColor(R.color.bgBabyName));
	        
		        imgSummary.setImageResource(R.drawable.icon_week_tab_summary);
		        txtSummary.setTextColor(Color.WHITE);
	        	layoutSummary.setBackgroundColor(getResources().getColor(R.color.primaryBlue));
	            
	        }else if(type.equals("reminder")){
	            imgReminder.setImageResource(R.drawable.icon_week_tab_reminders);
	            txtReminder.setTextColor(Color.WHITE);
	            layoutReminder.setBackgroundColor(getResources().getColor(R.color.primaryBlue));
	        
	            imgNote.setImageResource(R.drawable.icon_week_tab_notes_on);
	            txtNote.setTextColor(getResources().getColor(R.color.primaryBlue));
	            layoutNote.setBackgroundColor(getResources().getColor(R.color.bgBabyName));
	        
	            imgSummary.setImageResource(R.drawable.icon_week_tab_summary_on);
	            txtSummary.setTextColor(getResources().getColor(R.color.primaryBlue));
	            layoutSummary.setBackgroundColor(getResources().getColor(R.color.bgBabyName));
	            
	        }else if(type.equals("note")){
	            imgReminder.setImageResource(R.drawable.icon_week_tab_reminders_on);
	            txtReminder.setTextColor(getResources().getColor(R.color.primaryBlue));
	            layoutReminder.setBackgroundColor(getResources().getColor(R.color.bgBabyName));
	        
	            imgNote.setImageResource(R.drawable.icon_week_tab_notes);
	            txtNote.setTextColor(Color.WHITE);
	            layoutNote.setBackgroundColor(getResources().getColor(R.color.primaryBlue));
	        
	            imgSummary.setImageResource(R.drawable.icon_week_tab_summary_on);
	            txtSummary.setTextColor(getResources().getColor(R.color.primaryBlue));
	            layoutSummary.setBackgroundColor(getResources().getColor(R.color.bgBabyName));
	        }
	    
	    }

}
