/*
 * Shows the current user's logged contractions from Parse, times new ones, and offers a navigation
 * drawer. Timer state is held in GlobalUtil, through setCCTimer, runCCTimer, stopCCTimer,
 * getCCCounter and getCCTimer, so the start and stop buttons are set from it on creation. Stopping
 * the timer uploads a Contraction whose start is the current time minus the counted seconds. Each
 * save or delete callback calls loadContent, which requeries Parse and rebuilds the list newest
 * first. A long press asks for confirmation before deleting that row's Parse object.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.midatix.kapiolanimaternityapp.ListViews.GeneralItem;
import org.midatix.kapiolanimaternityapp.ListViews.GeneralItemListAdapter;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerItem;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerListAdapter;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenContractionCounter extends Activity implements AdapterView.OnItemLongClickListener {
	private ProgressDialog dialog;
	/**
	 * onCreate overwrites this initial value with the activity title.
	 */
	private CharSequence mTitle = "contraction counter   ";
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter drawerAdapter;
	private ListView mDrawerList;
	private CharSequence mDrawerTitle;
	TextView startBttn;
	TextView stopBttn;
	private GeneralItemListAdapter contractionCounterAdapter;
	/**
	 * loadContent replaces this list on each call, and long-press positions index into it.
	 */
	private ArrayList<GeneralItem> contractionCounterItems;
	private ListView contractionCounterList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_contraction_counter);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		
		// Inflates a custom action-bar view so the screen title can be centred and coloured.
		View v = getLayoutInflater().inflate(R.layout.action_bar_custom, null);
		((TextView) v.findViewById(R.id.txtText)).setText(R.string.title_activity_screen_contraction_counter);
		((TextView) v.findViewById(R.id.txtText)).setTextColor(getResources().getColor(R.color.primaryBlue));
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		actionBar.setCustomView(v, layoutParams);

		ImageView icon = (ImageView) findViewById(android.R.id.home);
		FrameLayout.LayoutParams iconLp = (FrameLayout.LayoutParams) icon.getLayoutParams();
		// Gives the home icon equal left and right margins taken from activity_horizontal_margin.
		iconLp.leftMargin = iconLp.rightMargin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
				
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_menu);
		getActionBar().setHomeButtonEnabled(true);

		mTitle = mDrawerTitle = getTitle();
		navDrawerItems = new ArrayList<NavDrawerItem>();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// GlobalUtil.setNav receives the drawer item list and ListView.
		GlobalUtil.setNav(drawerAdapter, navDrawerItems, mDrawerList, getApplicationContext());

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,  GravityCompat.START);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Each time the drawer opens or closes, the options menu is invalidated so
		// onPrepareOptionsMenu runs again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.color.transparent, R.string.drawer_open, R.string.drawer_close) {
			// Called when a drawer has settled in a completely closed state.
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			// Called when a drawer has settled in a completely open state.
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		loadContent();   
		
		// The timer view goes to GlobalUtil before its timer is checked, so a timer still held
		// there can update this screen's view.
		GlobalUtil.setCCTimer((TextView) findViewById(R.id.txtContractionTimer));
		startBttn = (TextView) findViewById(R.id.txtStartBttn);
		startBttn.setOnClickListener(new StartTimerClickListener());
		stopBttn = (TextView) findViewById(R.id.txtStopBttn);
		stopBttn.setOnClickListener(new StopTimerClickListener());
		
		// A non-null timer in GlobalUtil means one is in progress, so the stop button is shown
		// instead of start.
		if (GlobalUtil.getCCTimer() != null) {
			startBttn.setVisibility(View.GONE);
			stopBttn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.screen_contraction_counter, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle consumes home-icon taps to open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds the adapter on every added item, so the list always shows the full item list.
	 */
	public void addNavItem(String navTitle, int icon) {
		navDrawerItems.add(new NavDrawerItem(navTitle, icon));
		drawerAdapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(drawerAdapter);
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);
		}
	}
	
	private void selectItem(int position) {
		// finish only marks this activity to close; startActivity still runs, and the new screen
		// replaces this one rather than stacking on it.
		Intent i = new Intent(this, GlobalUtil.selectItem(position));
		finish();
		startActivity(i);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after the state restore so the drawer indicator matches whether the drawer is
		// open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}

	public void onNothingSelected(AdapterView<?> parent) {}
	
	private class StartTimerClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			startBttn.setVisibility(View.GONE);
			stopBttn.setVisibility(View.VISIBLE);
			// The buttons are swapped before the timer starts, so only one of them is visible at
			// any time.
			GlobalUtil.runCCTimer();
		 }
	}
	
	private class StopTimerClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			stopBttn.setVisibility(View.GONE);
			startBttn.setVisibility(View.VISIBLE);
			GlobalUtil.stopCCTimer();	
			// Reads the counter after stopping, so the uploaded duration is the final count in
			// seconds.
			uploadContraction(GlobalUtil.getCCCounter());
		}
	}

    /**
     * Computes the start time by subtracting the counted seconds from now. For example, timer 45
     * gives startAt 45,000 ms before endAt.
     */
    public void uploadContraction(int timer) {
		final Calendar cal = Calendar.getInstance();
	    final Date timeEnd = cal.getTime();
	    // Calendar.getTime returns a new Date on each call, so changing timeStart leaves timeEnd
	    // at the current time.
	    final Date timeStart = cal.getTime();
	    timeStart.setTime(cal.getTimeInMillis() - (timer * 1000));
	    
	    final ParseObject contraction = new ParseObject("Contraction");
	    contraction.put("startAt", timeStart);
	    contraction.put("endAt", timeEnd);           
	    contraction.put("createdBy", ParseUser.getCurrentUser());
	    contraction.saveInBackground(new SaveCallback() {
	    	@Override
			public void done(ParseException e) {
				// Reloads before checking the error, so the list is refreshed whether or not the
				// save succeeded.
				loadContent();
	    		if (e == null) {
					Toast toast = Toast.makeText(
							getApplicationContext(),
							"Contraction Log successfully saved.",
							Toast.LENGTH_LONG);
					toast.show();
				} else {					
					Toast toast = Toast.makeText(
							getApplicationContext(),
							"Contraction Log error: " + e.getMessage(),
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
	    });
    }
    
    /**
     * Each call creates and shows a new progress dialog and starts a fresh query. The query is
     * limited to contractions created by the current user and ordered newest first.
     */
    void loadContent() {
		// Progress dialog while the contractions are fetched from Parse
		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
		
		// A fresh list drops the old rows. The adapter still shows the old list until the results
		// arrive.
		contractionCounterItems = new ArrayList<GeneralItem>();
		contractionCounterList = (ListView) findViewById(R.id.contractionCounterList);
		contractionCounterList.setOnItemLongClickListener(this);
		final ParseUser currentUser = ParseUser.getCurrentUser();		
			
		// Initiate a query to Parse
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Contraction");

		query.whereEqualTo("createdBy", currentUser);
		
		// Extract list of contraction counters
		query.orderByDescending("createdAt");
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> contractionList,	ParseException e) {
				// For a non-empty result, addContractionCounterItem sets a new adapter per row.
				// When the list is null or empty, an empty adapter is set so any old rows are
				// cleared.
				if (contractionList != null && contractionList.size() > 0) {
					for (final ParseObject contraction : contractionList) {
						Date startAt = (Date) contraction.get("startAt");
						Date endAt = (Date) contraction.get("endAt");
						addContractionCounterItem(startAt, endAt, contraction); 
					}	
				} else {
					contractionCounterAdapter = new GeneralItemListAdapter(getApplicationContext(), contractionCounterItems);
					contractionCounterList.setAdapter(contractionCounterAdapter);
				}
				// Close the progress dialog
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Appends one row and rebinds a new adapter over the whole list. With n results, n adapters
	 * are built in turn, and the last one holds every row.
	 */
	public void addContractionCounterItem(Date startAt, Date endAt, ParseObject contraction) {
		GeneralItem gi = new GeneralItem();
		gi.setType("myContractionCounter");
		gi.setContractionStartAt(startAt);
		gi.setContractionEndAt(endAt);
		gi.setContractionObj(contraction);
		contractionCounterItems.add(gi);
		contractionCounterAdapter = new GeneralItemListAdapter(getApplicationContext(), contractionCounterItems);
		contractionCounterList.setAdapter(contractionCounterAdapter);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, final int position, long id) {
		// position points into contractionCounterItems, which must still match the shown rows when
		// Yes is pressed.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Delete?");
		alertDialogBuilder.setCancelable(true).setPositiveButton("Yes",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int id) {
				// Looks up the Parse object behind the pressed row when Yes is tapped, not when
				// the dialog opens.
				ParseObject contraction = contractionCounterItems.get(position).getContractionObj();			
				contraction.deleteInBackground(new DeleteCallback() {	
					@Override
					public void done(ParseException e) {
						// A null exception selects the success message; otherwise the Parse error
						// message is shown.
						Toast toast = Toast.makeText(getApplicationContext(), e == null ? "Contraction successfully deleted." : "Contraction Log error: " + e.getMessage(), Toast.LENGTH_LONG);
						toast.show();
						// Reloads whether or not the delete succeeded, so the list reflects what
						// Parse now holds.
						loadContent();
					}
				});
			}
		}).setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		return true;
	}
}
