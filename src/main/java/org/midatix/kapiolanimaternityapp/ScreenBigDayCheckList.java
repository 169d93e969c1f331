package org.midatix.kapiolanimaternityapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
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

import java.util.ArrayList;
import java.util.List;

import org.midatix.kapiolanimaternityapp.ListViews.GeneralItem;
import org.midatix.kapiolanimaternityapp.ListViews.GeneralItemListAdapter;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerItem;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerListAdapter;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenBigDayCheckList extends Activity implements OnItemLongClickListener, AdapterView.OnItemClickListener {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Both titles start as the activity title. The drawer toggle switches between them when the
	 * drawer opens or closes, and setTitle replaces mTitle.
	 */
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;

	/**
	 * Drawer entries and their adapter. addNavItem appends to the list and builds a new adapter
	 * each time.
	 */
	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;

	/**
	 * Rows built by generateList, in the same order as myBigDayParseItems. The click handlers
	 * index into this list by list position, so it must stay aligned with what the adapter shows.
	 */
	private ArrayList<GeneralItem> myBigDayItems;
	private ListView myBigDayCheckList;
	private GeneralItemListAdapter myBigDayAdapter;

	/**
	 * Shown by loadContent. It is cancelled at the end of generateList or when either query fails.
	 */
	private ProgressDialog dialog;
	
	private List<ParseObject> myBigDayParseItems;
	private List<ParseObject> myBigDayCheckedItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_big_day_check_list);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.action_bar_custom, null);
		TextView actionTitle = ((TextView) v.findViewById(R.id.txtText));
				actionTitle.setText(R.string.title_activity_screen_big_day_check_list);
				actionTitle.setTextColor(getResources().getColor(R.color.primaryBlue));

		actionBar.setCustomView(v, new ActionBar.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));

		// Gives the home icon equal left and right margins. The cast requires the icon's layout
		// params to be FrameLayout params.
		ImageView imageView = (ImageView) findViewById(android.R.id.home);
		LayoutParams params = imageView.getLayoutParams();
		FrameLayout.LayoutParams clp = ((FrameLayout.LayoutParams) params);
		clp.leftMargin = clp.rightMargin = (int) getResources().getDimension(
				R.dimen.activity_horizontal_margin);

		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.icon_menu);
		getActionBar().setHomeButtonEnabled(true);
		mTitle = mDrawerTitle = getTitle();

		navDrawerItems = new ArrayList<NavDrawerItem>();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		
		GlobalUtil.setNav(adapter, navDrawerItems, mDrawerList, getApplicationContext());

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Ties the home button to the drawer. The two callbacks switch the action bar title and
		// rebuild the options menu on every open and close.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.color.transparent, R.string.drawer_open, R.string.drawer_close) {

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
		// Loading starts only after the list views exist, because the query callbacks and
		// generateList write to them.
		loadContent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.screen_big_day_check_list, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the home button first; any other item falls through to the default
		// handling.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Appends one drawer entry and sets a fresh adapter over the whole list, so the drawer redraws
	 * with every entry added so far.
	 */
	public void addNavItem(String navTitle, int icon) {
		navDrawerItems.add(new NavDrawerItem(navTitle, icon));
	
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);
	}
	
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * GlobalUtil maps the drawer position to an activity class. This screen is finished before the
	 * new one starts, so it is not kept in the back stack.
	 */
	private void selectItem(int position) {

		Intent i = new Intent(this, GlobalUtil.selectItem(position));
		finish();
		startActivity(i);
	}
	
	/**
	 * Keeps mTitle in step, so the drawer-close callback restores the new title rather than the
	 * old one.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after the state is restored keeps the toggle indicator matching whether the
		// drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Empty handlers with OnItemSelectedListener's signatures, which this class does not declare
	 * that it implements.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	void loadContent() {
		dialog = new ProgressDialog(ScreenBigDayCheckList.this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();

		myBigDayItems = new ArrayList<GeneralItem>();
		myBigDayCheckList = (ListView) findViewById(R.id.bigDayCheckListView);
		myBigDayCheckList.setOnItemLongClickListener(this);
		myBigDayCheckList.setOnItemClickListener(this);

		// systemList matches items with no createdBy, and userList matches items created by the
		// current user. Both also require type bigday.
		ParseUser currentUser = ParseUser.getCurrentUser();
		ParseQuery<ParseObject> systemList = ParseQuery.getQuery("TodoList");
		systemList.whereEqualTo("type", "bigday");
		systemList.whereDoesNotExist("createdBy");
		ParseQuery<ParseObject> userList = ParseQuery.getQuery("TodoList");
		userList.whereEqualTo("type", "bigday");
		userList.whereEqualTo("createdBy", currentUser);
		List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
		queries.add(systemList);
		queries.add(userList);

		ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);// system-wide
																	// items plus
																	// the user's
																	// own items
		mainQuery.addAscendingOrder("sortOrder");
		// On success the items are stored and the checks query follows, so rows are built only
		// once both results are in.
		mainQuery.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> bigDayList, ParseException e) {
				if (e == null) {
					myBigDayParseItems = bigDayList;
					loadChecks();
				} else {
					// Clears the rows of an earlier load, as myBigDayItems no longer holds them.
					myBigDayCheckList.setAdapter(null);
					dialog.cancel();
				}
			}
		});

	}
	
	void loadChecks() {
		ParseUser currentUser = ParseUser.getCurrentUser();
		ParseQuery<ParseObject> checkslist = ParseQuery.getQuery("BigDayChecklist");
		checkslist.whereEqualTo("createdBy", currentUser);
		checkslist.include("todoItem");
		checkslist.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> bigDayChecksList, ParseException e) {
				if (e == null) {
					myBigDayCheckedItems = bigDayChecksList;
					generateList();
				} else {
					myBigDayCheckList.setAdapter(null);
					dialog.cancel();
				}
			}
		});
	}


	void generateList() {
		for (ParseObject bigDayItem : myBigDayParseItems) {
			String itemID = bigDayItem.getObjectId();
			boolean accomplished = false;
			ParseObject checkObj = null;
			
			for (ParseObject bigDayChecks : myBigDayCheckedItems) {
				String checkRefID = "";
				if (bigDayChecks.get("todoItem") != null) {
					checkRefID = ((ParseObject) bigDayChecks.get("todoItem")).getObjectId();
				}
				if (itemID.equals(checkRefID)) { //are there accomplished items
					checkObj = bigDayChecks;
					accomplished = bigDayChecks.getBoolean("completed");
					break;
				} 
			}
			
			addBigDayItem(bigDayItem.get("summary").toString(), accomplished, bigDayItem, checkObj);

		}
		dialog.cancel();
	}
	

	/**
	 * Wraps one item as a GeneralItem row and appends it. A new adapter over the whole list is set
	 * on every call, so n items create n adapters, and the last one is the one left on screen.
	 */
	public void addBigDayItem(String summary, boolean checked, ParseObject bigDayItem, ParseObject bigDayCheck) {
		GeneralItem gi = new GeneralItem();
		gi.setType("myBigDayCheckList");
		gi.setBigDayCheck(checked);
		gi.setBigDaySummary(summary);
		gi.setBigDayListItem(bigDayItem);
		gi.setBigDayCheckedObj(bigDayCheck);
		myBigDayItems.add(gi);

		myBigDayAdapter = new GeneralItemListAdapter(getApplicationContext(),
				myBigDayItems);
		myBigDayCheckList.setAdapter(myBigDayAdapter);

	}

	/**
	 * Opens the item screen empty, for a new entry. It uses the same request code 1 as
	 * onItemClick, so onActivityResult reloads after either.
	 */
	public void addACheckListItem(View view) {
		Intent i = new Intent(this, ScreenBigDayCheckListItem.class);
		i.putExtra("ActionType", "bigDayNewView");
		startActivityForResult(i, 1);
	}

	/**
	 * Stores the tapped item in GlobalUtil for the item screen to read. Items with createdBy open
	 * for editing, and items without it open read-only as HTML.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		GlobalUtil.setBigDayItem(myBigDayItems.get(position).getBigDayListItem());	
		Intent i = new Intent(this, ScreenBigDayCheckListItem.class);
		if (GlobalUtil.getBigDayItem().get("createdBy") != null) {
			i.putExtra("ActionType", "bigDayEditView");
		} else {
			i.putExtra("ActionType", "bigDayWebView");
		}
		startActivityForResult(i, 1);

	}

	/**
	 * Any RESULT_OK for request 1 reruns loadContent. The item screen returns RESULT_OK from both
	 * save and cancel, while leaving with the back button gives RESULT_CANCELED and no reload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				loadContent();
			}
		}

	}
	/**
	 * Only items with createdBy can be deleted, and only after a Yes/No confirmation; the others
	 * get a toast instead. Returning true stops the long press from also firing onItemClick.
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		if (myBigDayItems.get(position).getBigDayListItem().get("createdBy") != null) {

			// A final copy, so the dialog listener can still read the position after this method
			// returns.
			final int index = position;

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle("Delete?");
			alertDialogBuilder
					.setCancelable(true)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// delete it
									
									myBigDayItems.get(index).getBigDayListItem().
										deleteInBackground(new DeleteCallback() {
																
														@Override
														public void done(
																com.parse.ParseException e) {
															// Reloads after the delete whether or not it failed,
															// and the toast says which.
															Toast toast = Toast.makeText(
																			getApplicationContext(),
																			e == null ? "deleted" : "Check list error: " + e.getMessage(), Toast.LENGTH_LONG);
															toast.show();
															loadContent();
														}
									});
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// don't delete it
									dialog.cancel();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
		} else {
			// show not deletable alert
			Toast toast = Toast.makeText(getApplicationContext(),
					"System check list items cannot be deleted.",
					Toast.LENGTH_LONG);
			toast.show();
		}
		return true;

	}

}
