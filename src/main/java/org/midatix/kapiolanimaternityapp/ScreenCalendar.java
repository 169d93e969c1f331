/*
 * Lists the weeks stored as Parse "Week" records and opens a detail screen for whichever week is
 * tapped. Loading is a chain of three background queries. loadReminders stores the current user's
 * reminders in GlobalUtil, and its callback runs loadNotes, which stores the user's "mychecklist"
 * notes. That callback runs loadDefault, which fetches every week and asks GlobalUtil whether each
 * week has a reminder or a note. A progress dialog shown in onCreate stays up until the week query
 * returns, and the list then scrolls to the user's current week, while a navigation drawer built
 * by GlobalUtil swaps this screen for another.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.midatix.kapiolanimaternityapp.ListViews.CalendarItem;
import org.midatix.kapiolanimaternityapp.ListViews.CalendarListAdapter;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerItem;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerListAdapter;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalConstants;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenCalendar extends Activity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * mTitle is the title shown while the drawer is closed and mDrawerTitle the one shown while it
	 * is open. Both start as the activity title in onCreate, and setTitle keeps mTitle current.
	 */
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mPlanetTitles;
	private NavDrawerListAdapter drawerAdapter;
	private ArrayList<NavDrawerItem> navDrawerItems;

	private CalendarListAdapter calendarAdapter;
	private  ArrayList<CalendarItem> calendarItems;
	private ListView calendarList;
	/**
	 * Shown at the end of setup and cancelled only in the week query's callback, on success or on
	 * error. It is cancelable, so the user can also dismiss it early.
	 */
	private ProgressDialog dialog;
	
	/**
	 * currentWeek is the week number from GlobalUtil.getWeek. scrollPosition is the list index its
	 * row takes, and it stays 0 when no fetched week matches, so the list then scrolls to the top.
	 */
	private int currentWeek = 0;
	private int scrollPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        View v = getLayoutInflater().inflate(R.layout.action_bar_custom, null);
        ((TextView)v.findViewById(R.id.txtText)).setText(R.string.title_activity_screen_calendar);
        ((TextView)v.findViewById(R.id.txtText)).setTextColor(getResources().getColor(R.color.primaryBlue));
        actionBar.setCustomView(v,new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER ));
        
        ImageView home = (ImageView) findViewById(android.R.id.home);
        FrameLayout.LayoutParams homeLayoutParams = (FrameLayout.LayoutParams) home.getLayoutParams();
        homeLayoutParams.leftMargin = homeLayoutParams.rightMargin =
                (int) this.getResources().getDimension(R.dimen.activity_horizontal_margin);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_menu);
        getActionBar().setHomeButtonEnabled(true);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_screen_calendar);
	    dialog = new ProgressDialog(this);
	    
	    dialog.setMessage("Loading...");
	    dialog.setIndeterminate(true);
	    dialog.setCancelable(true);
	    dialog.show();


        mTitle = mDrawerTitle = getTitle();

        navDrawerItems = new ArrayList<NavDrawerItem>();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        GlobalUtil.setNav(drawerAdapter, navDrawerItems, mDrawerList, getApplicationContext());
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());


        // The toggle drives the home icon that opens the drawer and swaps the action-bar title on
        // open and close. invalidateOptionsMenu makes the menu be prepared again for the new
        // drawer state.
        mDrawerToggle= new ActionBarDrawerToggle(
                this,                      mDrawerLayout,R.color.transparent, R.string.drawer_open,  R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); 
            }

			public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

	    // Starts the query chain, so rows appear only after all three queries have returned.
	    loadReminders();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.screen_calendar, menu);
		return true;
	}


	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawerList);

        return super.onPrepareOptionsMenu(menu);
    }


    /* The click listner for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle action buttons
        switch(item.getItemId()) {
        default:
            return super.onOptionsItemSelected(item);
        }
    }


  
    /**
     * Appends one drawer entry and builds a new adapter over the whole list, so each call re-binds
     * every entry.
     */
    public void addNavItem(String navTitle, int navIcon){
        navDrawerItems.add(new NavDrawerItem(navTitle, navIcon));
        drawerAdapter=new NavDrawerListAdapter(getApplicationContext(),navDrawerItems);
        mDrawerList.setAdapter(drawerAdapter);
    }

    private void selectItem(int position) {

        // The target screen is whatever class GlobalUtil.selectItem maps the position to.
        // Finishing first keeps this calendar off the back stack.
        Intent i=new Intent(this,GlobalUtil.selectItem(position));

        finish();
        startActivity(i);

    }




    /**
     * Keeping mTitle in step means the drawer toggle restores this title when the drawer closes.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

	
    /**
     * Fetches the user's reminders newest first, with each reminder's week pointer included. The
     * list is saved in GlobalUtil before the chain moves on to loadNotes.
     */
    void loadReminders(){
        ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Reminder");
		query.whereEqualTo("createdBy",currentUser);
        query.include("week");
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> remindersList, ParseException e) {

            	GlobalUtil.setMyReminders(remindersList);
            	loadNotes();
            }
        });
    }
    
    void loadNotes(){
        ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("TodoList");
		query.whereEqualTo("createdBy",currentUser);
		query.whereEqualTo("type","mychecklist");
        query.include("week");
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> notesList, ParseException e) {

            	GlobalUtil.setMyNotes(notesList);
            	loadDefault();
            }
        });

    }


	/**
	 * Reads the current week, fetches all weeks in ascending weekNumber order and adds one row per
	 * week. The click listener is attached at once, while the rows arrive later in the callback.
	 */
	public void loadDefault(){
		
		currentWeek = GlobalUtil.getWeek(getApplicationContext());
		
        calendarItems = new ArrayList<CalendarItem>();
        calendarList = (ListView) findViewById(R.id.calendarList);

     
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Week");
        // Drops any result this query has in the Parse cache before the fetch.
        query.clearCachedResult();
        query.orderByAscending("weekNumber");
        
        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> weekList, ParseException e) {
            	// On a query error the dialog closes and the list stays empty.
            	if (e != null) {
            		dialog.cancel();
            		return;
            	}
            	for(ParseObject week : weekList){
            		int weekNum = week.getInt("weekNumber");
            		// Recorded before the add, so the size is the index the matching row is about
            		// to take. With weeks 1 to 40 and current week 12, rows for weeks 1 to 11
            		// already exist, so scrollPosition becomes 11.
            		if(weekNum == currentWeek){
            			setScrollPosition(calendarItems.size());
            		}
            		// The reminder and note flags come from GlobalUtil's stored lists for this
            		// week number, which the two earlier queries in the chain filled.
            		addCalendarItem(week.get("name").toString(),week.get("summary").toString(),weekNum,GlobalUtil.containsReminder(weekNum),GlobalUtil.containsNote(weekNum));
            	}
            	
            	dialog.cancel();
        	    //Scroll to the current week
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                	calendarList.smoothScrollToPositionFromTop(scrollPosition, 0, 100);
                }
            }, 250); 
            }
        });
        	
        calendarList.setOnItemClickListener(new CalendarItemClickListener());
	}
	
	void setScrollPosition(int size){
		scrollPosition = size;
		
	}
	
	/**
	 * Each added row builds a new adapter over the whole list and sets it, so after n weeks the
	 * list has been re-bound n times.
	 */
	public void addCalendarItem(String name, String summary, int week, boolean hasReminder, boolean hasNote){
		
        calendarItems.add(new CalendarItem(name,summary, week, hasReminder, hasNote));
        calendarAdapter = new CalendarListAdapter(getApplicationContext(), calendarItems);
        calendarList.setAdapter(calendarAdapter);
	}
	
	
	/**
	 * position indexes calendarItems, which holds rows in the adapter's order. The week travels
	 * through GlobalUtil rather than the intent, because that is where ScreenCalendarMyTabView
	 * reads it.
	 */
	void openWeek(int position){
		GlobalUtil.setWeekToView(getApplicationContext(),calendarItems.get(position).getWeek());
		
        Intent i=new Intent(this,ScreenCalendarMyTabView.class);
    	startActivityForResult(i,GlobalConstants.calendarRequestCode);

	}
	
    private class CalendarItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openWeek(position);
        }
    }

	/**
	 * Results from child screens, including calendarRequestCode from openWeek, are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
}
