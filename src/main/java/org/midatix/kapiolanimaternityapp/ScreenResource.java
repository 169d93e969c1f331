package org.midatix.kapiolanimaternityapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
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

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.midatix.kapiolanimaternityapp.ListViews.GeneralItem;
import org.midatix.kapiolanimaternityapp.ListViews.GeneralItemListAdapter;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerItem;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerListAdapter;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

/**
 * Lists Parse "Resource" objects beside a navigation drawer. A tap opens the item's URL outside
 * the app, or shows its body in ScreenWebView when it has no URL.
 */
public class ScreenResource extends Activity {

	private ListView resourcesList;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mPlanetTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private ProgressDialog dialog;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter drawerAdapter;
	private ArrayList<GeneralItem> resourceItems;
	private GeneralItemListAdapter resourcesAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_resource);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.icon_menu);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME 
				| ActionBar.DISPLAY_HOME_AS_UP 
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		View view = getLayoutInflater().inflate(R.layout.action_bar_custom, null);
		((TextView) view.findViewById(R.id.txtText)).setText(R.string.title_activity_screen_resource);
		((TextView) view.findViewById(R.id.txtText)).setTextColor(getResources().getColor(R.color.primaryBlue)); 
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		//position menu icon
		ImageView icon = (ImageView) findViewById(android.R.id.home); // "android.R.id.home" is the id of the up nav arrow
		// This cast holds only while the platform places the home icon inside a FrameLayout. Both
		// side margins get activity_horizontal_margin.
		FrameLayout.LayoutParams iconLp = (FrameLayout.LayoutParams) icon.getLayoutParams();
		//hardcode some spacing to put it where we want it
		iconLp.leftMargin = iconLp.rightMargin = 
				(int)getResources().getDimension(R.dimen.activity_horizontal_margin);

		mTitle = mDrawerTitle = getTitle();
		navDrawerItems = new ArrayList<NavDrawerItem>();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		GlobalUtil.setNav(drawerAdapter, navDrawerItems, mDrawerList, getApplicationContext());

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(
				this,                  /* host Activity */
				mDrawerLayout,         /* DrawerLayout object */
				R.color.transparent,  /* nav drawer icon to replace 'Up' caret */
				R.string.drawer_open,  /* "open drawer" description */
				R.string.drawer_close  /* "close drawer" description */
				) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};
		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		loadContent();

	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.screen_resource, menu);
		return true;
	}
	
	/**
	 * CACHE_ELSE_NETWORK answers from the local cache when it holds this query and goes to the
	 * network only otherwise. Once a result is cached, new server rows are not seen until that
	 * cache is gone.
	 */
	void loadContent(){
		resourceItems = new ArrayList<GeneralItem>();
		resourcesList = (ListView) findViewById(R.id.resourceList);
		resourcesList.setOnItemClickListener(new GeneralItemClickListener());
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Resource");
		query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);

		// The dialog is closed on both success and failure. On failure no adapter is set and the
		// list stays as it was.
		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();

		query.findInBackground(new FindCallback<ParseObject>() {

			public void done(List<ParseObject> Resources, ParseException e) {
				if (e == null) {
					// Results were successfully found, looking first in the
					// cache and then on the network.
					if (Resources.size() > 0) {
						for (ParseObject resource : Resources) {
							addResourcesItem(resource);
						}
					} else {
						// An empty result still sets an adapter, over the empty list.
						resourcesAdapter = new GeneralItemListAdapter(getApplicationContext(), resourceItems);
						resourcesList.setAdapter(resourcesAdapter);

					} 
					dialog.cancel();

				} else {
					// The query failed.
					dialog.cancel();

				}
			}

		});
	}

	/**
	 * Appends to resourceItems, which click positions index into, then replaces the adapter so the
	 * list shows the new item.
	 */
	public void addResourcesItem(ParseObject resource){
		GeneralItem gi = new GeneralItem();
		gi.setType("myResources");
		gi.setResourcesListItem(resource);
		resourceItems.add(gi);
		resourcesAdapter = new GeneralItemListAdapter(getApplicationContext(), resourceItems);
		resourcesList.setAdapter(resourcesAdapter);
	}


	/* The click listener for GeneralItem in the listview */
	private class GeneralItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// Positions match resourceItems only because the adapter is built over that same list.
			ParseObject resource = resourceItems.get(position).getResourcesListItem();
			boolean noURL = false;
			// A missing or empty "url" sends the user to the in-app page. The object is handed
			// over through GlobalUtil, not in the Intent.
			if (resource.getString("url") ==null || resource.getString("url").equals("")) noURL = true;
			if (noURL){
				GlobalUtil.setResourceItem(resource);
				Intent webView = new Intent(getApplicationContext(), ScreenWebView.class);
				startActivity(webView);
			} else {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resource.getString("url")));
				startActivity(browserIntent);
			}
		}
	}

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes taps on the home icon to open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void addNavItem(String navTitle, int icon){
		navDrawerItems.add(new NavDrawerItem(navTitle,icon));
		drawerAdapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(drawerAdapter);
	}

	/**
	 * Finishing first takes this screen off the back stack, so Back from the chosen screen does
	 * not return here. GlobalUtil.selectItem maps a drawer position to the Activity class to
	 * start.
	 */
	private void selectItem(int position) {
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
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
}
