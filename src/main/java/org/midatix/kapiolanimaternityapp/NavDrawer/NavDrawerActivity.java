/*
 * Gives each subclass screen the shared navigation drawer and the custom action bar. A subclass
 * calls setDrawerContentView from onCreate, and that call builds the action bar, fills the drawer
 * list through GlobalUtil.setNav and creates the drawer toggle. onPostCreate,
 * onConfigurationChanged and onOptionsItemSelected all use that toggle afterwards. A tap on a
 * drawer row asks GlobalUtil.selectItem for the screen class at that position, closes this screen
 * and starts that one.
 */
package org.midatix.kapiolanimaternityapp.NavDrawer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.midatix.kapiolanimaternityapp.R;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

/**
 * A screen with the navigation drawer, set up as ScreenResource sets up its own: the custom action
 * bar with the screen's title, the drawer items from GlobalUtil.setNav, and a tap that opens the
 * screen GlobalUtil.selectItem gives in place of this one.
 */
public abstract class NavDrawerActivity extends Activity {
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private NavDrawerListAdapter drawerAdapter;
	/**
	 * Created fresh on each setDrawerContentView call and handed to GlobalUtil.setNav to be
	 * filled.
	 */
	private ArrayList<NavDrawerItem> navDrawerItems;

	/**
	 * Shows the layout, whose root is drawer_layout holding left_drawer, under the given title.
	 */
	protected void setDrawerContentView(int layoutResID, String title) {
		// Must come first, because the drawer_layout and left_drawer lookups below only find views
		// once this layout is the content.
		setContentView(layoutResID);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.icon_menu);
		actionBar.setHomeButtonEnabled(true);
		// Replaces every display option at once. SHOW_TITLE is left out of the mask, so only the
		// home icon, the up affordance and the custom view appear.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		View view = getLayoutInflater().inflate(R.layout.action_bar_custom, null);
		((TextView) view.findViewById(R.id.txtText)).setText(title);
		((TextView) view.findViewById(R.id.txtText)).setTextColor(getResources().getColor(R.color.primaryBlue));
		// Centres the inflated title view in the bar, as wide as its text and as tall as the bar.
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		ImageView icon = (ImageView) findViewById(android.R.id.home);
		FrameLayout.LayoutParams iconLp = (FrameLayout.LayoutParams) icon.getLayoutParams();
		// Gives the home icon the screen's horizontal margin on both sides. The cast requires the
		// icon's parent to lay it out with FrameLayout parameters.
		iconLp.leftMargin = iconLp.rightMargin =
				(int) getResources().getDimension(R.dimen.activity_horizontal_margin);

		navDrawerItems = new ArrayList<NavDrawerItem>();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		GlobalUtil.setNav(drawerAdapter, navDrawerItems, mDrawerList, getApplicationContext());

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(NavDrawerActivity.this, GlobalUtil.selectItem(position));
				// Finishing before the next screen starts keeps this screen off the back stack
				// behind it.
				finish();
				startActivity(i);
			}
		});

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.color.transparent,
				R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes taps on the home icon to open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Uses the toggle made in setDrawerContentView, so a subclass must have called that method
		// during onCreate, which runs before onPostCreate.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
}
