/*
 * Home screen that, once a Parse user is signed in, shows the current pregnancy week's title,
 * summary, days left and a checklist snippet, with a navigation drawer at the side. onStart either
 * sends the user to ScreenEntry and finishes, or calls loadContent, so the data is fetched again
 * each time the screen comes back to the foreground. loadContent starts two background fetches
 * side by side, the Week row and the remote config, and the Week callback then calls
 * loadSummaryContent for the contents linked to that week. All three callbacks share the one
 * progress dialog field and the loading flag. The Week row is also stored through GlobalUtil, and
 * the notes list reads it back as its week filter.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerItem;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerListAdapter;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalConstants;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenHome extends Activity {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mPlanetTitles;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListAdapter drawerAdapter;
    /**
     * Shared by a load and all of its callbacks and replaced on each load, so a late callback
     * cancels the newest dialog, not the one shown with its own request.
     */
    private ProgressDialog dialog;
    /**
     * Set when a load starts and cleared by whichever callback ends it, or by onDestroy.
     */
    boolean loading = false;
    /**
     * Placed inside every HTML page loaded into the checklist web view, declaring the two bundled
     * fonts from the app assets so the page body can use them by family name.
     */
    String head = "<head><style>@font-face {font-family: 'FG Matilda';src: url('file:///android_asset/fonts/FGMatilda.otf');}" +
            "@font-face {font-family: 'SourceSansPro-Regular';src: url('file:///android_asset/fonts/SourceSansPro-Regular.ttf');}</style></head>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_home);

        // Replaces the built-in title with a centred custom view and shows the menu icon as the
        // home button that opens the drawer.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.icon_menu_white);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater li = getLayoutInflater();
        View customView = li.inflate(R.layout.action_bar_custom, null);
        TextView txtText = (TextView) customView.findViewById(R.id.txtText);
        txtText.setText("Kapi'olani - Hāpai");
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        //Launch Icon Update
        ImageView launch_icon = (ImageView)findViewById(android.R.id.home);
        // The home icon's parent is treated as a FrameLayout, and both margins are widened to the
        // activity's horizontal margin by editing its existing layout params in place.
        FrameLayout.LayoutParams icon_lp = (FrameLayout.LayoutParams)launch_icon.getLayoutParams();
        icon_lp.leftMargin = icon_lp.rightMargin = (int)getResources().getDimension(R.dimen.activity_horizontal_margin);

        // The checklist web view starts with the 12-size font resource; loadSummaryContent raises
        // it to the 15-size resource once real content arrives.
        WebView webview = (WebView)findViewById(R.id.webViewAlertContent);
        WebSettings setting1 = webview.getSettings();
        int fontsize1 = getResources().getInteger(R.integer.text_size_web_12);
        setting1.setDefaultFontSize(fontsize1);

        ((WebView)findViewById(R.id.webViewAlertContent)).setBackgroundColor(Color.TRANSPARENT);

        ((WebView)findViewById(R.id.webViewAlertContent)).setOnTouchListener(new View.OnTouchListener() {
            /**
             * Simulate the onClick method
             */
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only a finger lift opens the checklist, so the whole web view acts as one
                // button; returning false still lets the web view handle the touch itself.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        goToCheckList(view);
                        break;
                }
                return false;
            }
        });

        mTitle = mDrawerTitle = getTitle();

        navDrawerItems = new ArrayList<NavDrawerItem>();

        // Setup drawer related objects
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        GlobalUtil.setNav(drawerAdapter, navDrawerItems, mDrawerList, getApplicationContext());
        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Handle clicks on the drawer items
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.color.transparent,   /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        // Registering the toggle as the drawer listener lets it receive open and close events and
        // update the home icon to match.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Set the typeface
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/FGMatilda.otf");
        ((TextView)findViewById(R.id.txtWeekTitle)).setTypeface(type);
        ((TextView)findViewById(R.id.txtbabyNameTitle)).setTypeface(type);
        ((TextView)findViewById(R.id.txtAlertTitleTop)).setTypeface(type);
    }

    /**
     * Week number and days left are read from GlobalUtil at call time; daysLeft is captured as
     * final, so the callback shows the figure from when the load began.
     */
    public void loadContent(){
        final int week = GlobalUtil.getWeek(getApplicationContext());
        loading = true;
        final int daysLeft = GlobalUtil.getDaysLeft(getApplicationContext());
        // Resets the stored week to view to the current week, the same step goToCurrentWeek takes
        // before opening the calendar.
        GlobalUtil.setWeekToView(getApplicationContext(), GlobalUtil.getWeek(getApplicationContext()));

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Week");
        query.setLimit(1);
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // Asks for at most one Week row with a matching weekNumber; NETWORK_ELSE_CACHE falls back
        // to the cached result when the network request fails.
        query.whereEqualTo("weekNumber", week);
        // Each call creates a new dialog, closing the one an earlier call left. The callbacks cancel
        // whichever dialog the field holds when they run.
        if (dialog != null) dialog.cancel();
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> week, ParseException e) {
                // A failed query and a week number with no row skip to the end of the load.
                if (e == null && week.size() > 0) {
                    // The first row becomes the shared week object; for week 20, the row with
                    // weekNumber 20 is stored and later used as the notes list's filter.
                    ParseObject weekObj = week.get(0);
                    GlobalUtil.setWeekParseObj(weekObj);
                    ((TextView) findViewById(R.id.txtWeekTitle)).setText(weekObj.get("name").toString());
                    ((TextView) findViewById(R.id.txtSummary)).setText(weekObj.get("summary").toString());
                    ((TextView) findViewById(R.id.txtDays)).setText(Integer.toString(daysLeft));
                    // Starts the contents query, but the dialog is cancelled straight after this,
                    // so it closes before the checklist body arrives and the later cancel in
                    // loadSummaryContent finds it already closed.
                    loadSummaryContent(weekObj);
                }
                loading = false;
                dialog.cancel();
            }
        });

        // Runs alongside the Week query, not after it; only its failure branch closes the dialog,
        // because on success the Week callback is left to do so.
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                if (e == null) {
                    ((TextView)findViewById(R.id.txtbabyNameTitle)).setText(config.getString("BabyNameTitle"));
                    ((TextView)findViewById(R.id.txtBabyName)).setText(config.getString("BabyHomeDescription"));
                } else {
                    loading = false;
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Fetches every object in the week's contents relation and renders the body of each one typed
     * homechecklist into the web view. Entries with no body are skipped, and when several match,
     * each load replaces the last, so the final match in the returned list stays visible.
     */
    public void loadSummaryContent(ParseObject obj) {
        ParseRelation relation = obj.getRelation("contents");

        ParseQuery query = relation.getQuery();
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> contentList, ParseException e) {
                if (e == null) {
                    for (ParseObject content : contentList) {
                        if (content.get("type").toString().equals("homechecklist")) {
                            if (content.get("body") != null){
                                // Wraps the stored HTML fragment in a full page with the font-face
                                // head, so the body text can use the bundled fonts.
                                String htmlData = "<html>"+head+"<body>"+content.get("body").toString()+"</body></html>";
                                WebView webview = (WebView)findViewById(R.id.webViewAlertContent);
                                WebSettings setting1 = webview.getSettings();
                                int fontsize1 = getResources().getInteger(R.integer.text_size_web_15);
                                setting1.setDefaultFontSize(fontsize1);
                                ((WebView)findViewById(R.id.webViewAlertContent)).loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", "");
                            }
                        }
                    }
                }
                // Ends the load whether or not the contents query succeeded.
                loading = false;
                dialog.cancel();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.screen_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Slide menu item click listener
     * */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // display view for selected nav drawer item
            mDrawerLayout.closeDrawers();
            // Closes the drawer first, then starts the screen that GlobalUtil maps to the tapped
            // row position.
            selectItem(position);
        }
    }

    /**
     * Each call appends one entry and builds a fresh adapter over the whole list, so three calls
     * create three adapters, with the last one left on the list view.
     */
    public void addNavItem(String navTitle, int icon){
        navDrawerItems.add(new NavDrawerItem(navTitle, icon));
        drawerAdapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(drawerAdapter);
    }

    private void selectItem(int position) {
        Intent i = new Intent(this, GlobalUtil.selectItem(position));
        startActivity(i);
    }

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

    public void goToBabyNames(View view) {
        Intent i = new Intent(this, ScreenBabyNames.class);
        startActivity(i);
    }

    public void goToCheckList(View view) {
        Intent i = new Intent(this, ScreenBigDayCheckList.class);
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code has a case, so results from the calendar started in goToCurrentWeek
        // change nothing here; the refresh comes from onStart running loadContent when this screen
        // shows again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
            }
        }
    }

    public void goToCurrentWeek(View view) {
        // Resets the week to view to the current week so the calendar opens on it, and marks the
        // caller as Home through the ParentClassSource extra.
        GlobalUtil.setWeekToView(getApplicationContext(), GlobalUtil.getWeek(getApplicationContext()));
        Intent i = new Intent(this, ScreenCalendarMyTabView.class);
        i.putExtra("ParentClassSource", "Home");
        startActivityForResult(i, GlobalConstants.weekRequestCode);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Check if a user is currently logged
        // in on the device
        if (ParseUser.getCurrentUser() == null) {
            // Start and intent for the login activity
            // if we don't have a user
            Intent intent = new Intent(this, ScreenEntry.class);
            // finish removes this screen, so it does not stay on the stack under the entry screen,
            // and no content is loaded while no user is signed in.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
        } else loadContent();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy(){
        loading = false;
        // Closes whichever dialog the last load created, so none is left showing on the window
        // being destroyed.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onStop(){
        super.onStop();
    }
    @Override
    public void onPause(){
        super.onPause();
    }
}
