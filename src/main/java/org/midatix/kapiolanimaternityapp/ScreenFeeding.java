/*
 * Runs a feeding screen with a navigation drawer and two tabs, Timer and Log, which swap fragments
 * in R.id.container. In the nested timer fragment the user picks left breast, right breast or
 * bottle, then starts and stops a timer held in GlobalUtil. Stopping saves a "FeedingChart"
 * ParseObject whose start time is worked back from the timer count. The fragment then reloads the
 * current user's records, newest startAt first. Tapping a row opens ScreenFeedingEntry to edit
 * that record, and a long press deletes it. GlobalUtil holds the state these parts share: the
 * chosen feeding type, the timer, and the record picked for editing.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import java.util.Iterator;
import java.util.List;

import org.midatix.kapiolanimaternityapp.ListViews.GeneralItem;
import org.midatix.kapiolanimaternityapp.ListViews.GeneralItemListAdapter;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerItem;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerListAdapter;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenFeeding extends Activity {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Drawer title and normal title both start as the activity title; the drawer callbacks switch
     * between them, so they differ only after setTitle changes mTitle.
     */
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListAdapter drawerAdapter;
    ImageView imgFeeding;
    ImageView imgFeedingLog;
    TextView txtFeeding;
    TextView txtFeedingLog;
    LinearLayout layoutFeeding;
    LinearLayout layoutFeedingLog;
    /**
     * One instance per tab, created in onCreate and reused by loadFeeding and loadFeedingLog, so
     * switching tabs re-adds the same fragment objects.
     */
    Fragment feedingFrag;
    Fragment feedingLogFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_feeding);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        // Inflated with no parent; the layout params passed to setCustomView below size it,
        // centred in the action bar.
        View v = getLayoutInflater().inflate(R.layout.action_bar_custom, null);
        ((TextView) v.findViewById(R.id.txtText)).setText(R.string.title_activity_screen_feeding);
        ((TextView) v.findViewById(R.id.txtText)).setTextColor(getResources().getColor(R.color.primaryBlue));
        actionBar.setCustomView(v, new android.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The system home icon gets equal left and right margins of activity_horizontal_margin, so
        // the menu icon set below has space on both sides.
        ImageView icon = (ImageView)findViewById(android.R.id.home);
        FrameLayout.LayoutParams iconLp = (FrameLayout.LayoutParams) icon.getLayoutParams();
        iconLp.leftMargin = iconLp.rightMargin = (int)getResources().getDimension(R.dimen.activity_horizontal_margin);

        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.icon_menu);
        getActionBar().setHomeButtonEnabled(true);

        // When no user is logged in, this only finishes the activity and starts ScreenEntry; the
        // rest of onCreate still runs on this instance.
        checkUser();

        mTitle = mDrawerTitle = getTitle();
        navDrawerItems = new ArrayList<NavDrawerItem>();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Drawer setup is handed to GlobalUtil with the item list, which is still empty at this
        // point.
        GlobalUtil.setNav(drawerAdapter, navDrawerItems, mDrawerList, getApplicationContext());
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                Gravity.START);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // The toggle ties the home icon to the drawer; its open and close callbacks swap the title
        // and call invalidateOptionsMenu so onPrepareOptionsMenu runs again.
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.color.transparent, /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description */
                R.string.drawer_close /* "close drawer" description */
        ) {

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

        txtFeeding = (TextView)findViewById(R.id.txtFeeding);
        imgFeeding = (ImageView)findViewById(R.id.imgFeeding);
        layoutFeeding = (LinearLayout)findViewById(R.id.layoutFeeding);
        imgFeedingLog = (ImageView)findViewById(R.id.imgFeedingLog);
        txtFeedingLog = (TextView)findViewById(R.id.txtFeedingLog);
        layoutFeedingLog = (LinearLayout)findViewById(R.id.layoutFeedingLog);

        // The Timer tab is highlighted first because the timer fragment is the one first placed in
        // the container.
        adjustTabs("feeding");

        // Made on every creation, recreation included, so both tabs have a fragment to show.
        feedingFrag = new PlaceholderFragment();
        feedingLogFrag = new ScreenFeedingLog();
        // Only on first creation. On recreation the FragmentManager restores the fragment already
        // in R.id.container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, feedingFrag)
                    .commit();
        }
    }

    public void checkUser() {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser == null) {
            Intent i = new Intent(this, ScreenEntry.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(i);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.screen_feeding, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle sees the item first, so a tap on the home icon opens or closes the
        // drawer; any other item falls through to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends one item and builds a fresh adapter over the whole list, so after n calls the drawer
     * shows all n items.
     */
    public void addNavItem(String navTitle, int icon) {
        navDrawerItems.add(new NavDrawerItem(navTitle, icon));
        drawerAdapter = new NavDrawerListAdapter(getApplicationContext(),
                navDrawerItems);
        mDrawerList.setAdapter(drawerAdapter);
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position,
                                long id) {
            selectItem(position);
        }
    }

    /**
     * GlobalUtil maps the drawer position to an activity class. This screen finishes before the
     * new one starts, so it is not left behind it on the back stack.
     */
    private void selectItem(int position) {
        Intent i = new Intent(this, GlobalUtil.selectItem(position));
        this.finish();
        startActivity(i);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored in mTitle as well, so closing the drawer brings this title back and not the one
        // set when the activity was created.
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
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements
            AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener,
            AdapterView.OnItemLongClickListener{

        /**
         * Rows of the log list; loadContent replaces the list with an empty one, and
         * addMyFeedingLogItem fills it in query order, so row positions match indexes here.
         */
        private GeneralItemListAdapter myFeedingLogAdapter;
        private ArrayList<GeneralItem> myFeedingLogItems;
        /**
         * Made and shown anew on each loadContent, and cancelled in that call's query callback.
         */
        private ProgressDialog dialog;
        TextView startBttn;
        TextView stopBttn;

        Spinner spnBttlAmt;
        Spinner spnBttlType;
        ImageView imgBottle;
        ImageView imgLeftBreast;
        ImageView imgRightBreast;
        LinearLayout layoutBottle;
        LinearLayout layoutLeftBreast;
        LinearLayout layoutRightBreast;
        private ListView myFeedingLogList;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_screen_feeding, container,
                    false);

            // GlobalUtil gets this timer text view each time the view is built, so the shared
            // timer writes into the view now on screen.
            GlobalUtil.setTimer((TextView)rootView.findViewById(R.id.txtFeedingTimer));

            startBttn = (TextView)rootView.findViewById(R.id.txtStartBttn);
            startBttn.setOnClickListener(new StartTimerClickListener());
            stopBttn = (TextView)rootView.findViewById(R.id.txtStopBttn);
            stopBttn.setOnClickListener(new StopTimerClickListener());

            imgBottle = (ImageView)rootView.findViewById(R.id.imgBottle);
            layoutBottle = (LinearLayout)rootView.findViewById(R.id.layoutBottle);
            layoutBottle.setOnClickListener(this);
            imgLeftBreast = (ImageView)rootView.findViewById(R.id.imgLeftBreast);
            layoutLeftBreast = (LinearLayout)rootView.findViewById(R.id.layoutLeftBreast);
            layoutLeftBreast.setOnClickListener(this);
            imgRightBreast = (ImageView)rootView.findViewById(R.id.imgRightBreast);
            layoutRightBreast = (LinearLayout)rootView.findViewById(R.id.layoutRightBreast);
            layoutRightBreast.setOnClickListener(this);
            spnBttlAmt = (Spinner)rootView.findViewById(R.id.spnBttlAmt);
            spnBttlType = (Spinner)rootView.findViewById(R.id.spnBttlType);


            loadAmounts(rootView);
            loadTypes(rootView);
            loadReminders(rootView);

            // A timer still held by GlobalUtil counts as a feeding in progress, so Stop is shown
            // in place of Start when the view is rebuilt.
            if(GlobalUtil.getTimer() != null) {
                startBttn.setVisibility(View.GONE);
                stopBttn.setVisibility(View.VISIBLE);
            }

            // The first visit defaults to Right Breast. Because the type lives in GlobalUtil, a
            // later rebuild of this view keeps the last choice.
            if(GlobalUtil.getFeedingType() == null)
                GlobalUtil.setFeedingType("Right Breast");


            // Must come after the views are looked up and the spinners loaded, since it changes
            // the images, backgrounds and spinner visibility.
            setFeedType(GlobalUtil.getFeedingType());

            loadContent(rootView);

            return rootView;
        }

        /**
         * Shows a cancelable progress dialog, resets the row list, then asks Parse in the
         * background for every FeedingChart record whose createdBy is the current user. The
         * results are newest first by startAt and are turned into list rows in the callback.
         */
        void loadContent(final View view) {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Loading...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.show();

            myFeedingLogItems = new ArrayList<GeneralItem>();

            myFeedingLogList = (ListView)view.findViewById(R.id.myFeedingLogList);
            myFeedingLogList.setOnItemClickListener(this);
            myFeedingLogList.setOnItemLongClickListener(this);


            ParseUser currentUser = ParseUser.getCurrentUser();
            ParseQuery<ParseObject> query = ParseQuery.getQuery("FeedingChart");
            query.whereEqualTo("createdBy", currentUser);
            query.orderByDescending("startAt");
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> feedingLogList, ParseException e) {
                    // The fragment left the screen while the query ran.
                    if (getActivity() == null) return;
                    // With results, each record goes through addMyFeedingLogItem and the header
                    // divider is shown. With no results or a failed query (null list), an adapter
                    // over the empty list is set, so rows from an earlier load are cleared.
                    if (feedingLogList != null && feedingLogList.size() > 0) {
                        view.findViewById(R.id.vwListHeaderDiv).setVisibility(View.VISIBLE);

                        Iterator iterator = feedingLogList.iterator();
                        while (iterator.hasNext()) {
                            ParseObject feedingLog = (ParseObject) iterator.next();
                            // A missing bottleType or bottleAmount becomes an empty string, so
                            // breast-feeding records, which are saved without these keys, still
                            // make rows.
                            addMyFeedingLogItem((Date)feedingLog.get("startAt"),
                                                (Date)feedingLog.get("endAt"),
                                                feedingLog.get("feedingType").toString(),
                                                (feedingLog.get("bottleType") == null) ? "" : feedingLog.get("bottleType").toString(),
                                                (feedingLog.get("bottleAmount") == null) ? "" : feedingLog.get("bottleAmount").toString(),
                                                feedingLog.getObjectId().toString(),
                                                feedingLog);
                        }

                    } else {
                        myFeedingLogAdapter = new GeneralItemListAdapter(view.getContext(),
                                myFeedingLogItems);
                        myFeedingLogList
                                .setAdapter(myFeedingLogAdapter);
                    }
                    // Runs on every branch, so the progress dialog never stays open after the
                    // query returns while the fragment is shown.
                    dialog.cancel();
                }
            });
        }

        /**
         * Wraps one record in a GeneralItem of type "myFeedingLog" that holds the ParseObject
         * itself, for edit and delete. A new adapter is set after every add, so loading 3 records
         * sets adapters over 1, 2 and then 3 rows.
         */
        public void addMyFeedingLogItem(Date startAt, Date endAt, String feedType, String bottleType, String bottleAmount, String ObjectId, ParseObject feedLog) {
            GeneralItem gi = new GeneralItem();
            gi.setType("myFeedingLog");
            gi.setFeedingLogStart(startAt);
            gi.setFeedingLogEnd(endAt);
            gi.setFeedingLogType(feedType);
            gi.setFeedingLogBttleType(bottleType);
            gi.setFeedingLogBttleAmount(bottleAmount);
            gi.setFeedingObj(feedLog);
            myFeedingLogItems.add(gi);
            myFeedingLogAdapter = new GeneralItemListAdapter(getActivity().getApplicationContext(), myFeedingLogItems);
            myFeedingLogList.setAdapter(myFeedingLogAdapter);
        }

        /**
         * The position indexes myFeedingLogItems directly. The record's ParseObject is passed
         * through GlobalUtil, not the intent, and the entry screen starts in "Edit" mode with
         * request code 1.
         */
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            Intent i = new Intent(getActivity(), ScreenFeedingEntry.class);
            i.putExtra("Type", "Edit");
            GlobalUtil.setFeedingLogItem(myFeedingLogItems.get(position).getFeedingObj());
            startActivityForResult(i, 1);

        }

        public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
        {
            // Copied into a final local so the dialog's click listener can use it later.
            final int index = position;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getView().getContext());
            alertDialogBuilder.setTitle("Delete?");

            alertDialogBuilder
                    .setCancelable(true)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // Deletes the record in the background; success or failure, a
                                    // toast reports the result and the whole list is reloaded from
                                    // Parse, not edited in place.
                                    myFeedingLogItems.get(index).getFeedingObj().deleteInBackground(new DeleteCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            // The fragment's view can be gone by the time the
                                            // delete finishes; then nothing is shown or reloaded.
                                            if (getView() == null) return;
                                            Toast toast = Toast.makeText(getView().getContext(), e == null ? "Deleted." : "Feeding Log error: " + e.getMessage(), Toast.LENGTH_LONG);
                                            toast.show();
                                            loadContent(getView());
                                        }
                                    });
                                }
                            })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            return true;
        }

        @Override
        public void onClick(View v) {
            // The three choice layouts share this listener; ids other than these three do nothing.
            switch (v.getId()) {
                case R.id.layoutLeftBreast:
                    clickLB(v);
                    break;
                case R.id.layoutRightBreast:
                    clickRB(v);
                    break;
                case R.id.layoutBottle:
                    clickB(v);
                    break;
            }
        }

        /**
         * GlobalUtil is updated first because uploadFeedEvent reads the feeding type from there,
         * not from the screen.
         */
        public void clickLB(View view) {
            GlobalUtil.setFeedingType("Left Breast");
            setFeedType("Left Breast");
        }

        public void clickRB(View view) {
            GlobalUtil.setFeedingType("Right Breast");
            setFeedType("Right Breast");
        }

        public void clickB(View view) {
            GlobalUtil.setFeedingType("Bottle");
            setFeedType("Bottle");
        }

        /**
         * Highlights the chosen option with its "on" image and a light green background and resets
         * the other two. Only "Bottle" shows the bottle spinners; a string matching none of the
         * three changes nothing.
         */
        void setFeedType(String feedType) {
            if(feedType.equals("Left Breast")) {
                imgLeftBreast.setImageDrawable(getResources().getDrawable(R.drawable.btn_feed_left_on));
                imgRightBreast.setImageDrawable(getResources().getDrawable(R.drawable.btn_feed_right));
                imgBottle.setImageDrawable(getResources().getDrawable(R.drawable.btn_feed_bottle));
                layoutLeftBreast.setBackgroundColor(getResources().getColor(R.color.lightGreen));
                layoutRightBreast.setBackgroundColor(getResources().getColor(R.color.blueBGColor));
                layoutBottle.setBackgroundColor(getResources().getColor(R.color.blueBGColor));

                setSpinnersVisibility(View.GONE);

            } else if(feedType.equals("Right Breast")) {
                imgLeftBreast.setImageDrawable(getResources().getDrawable(R.drawable.btn_feed_left));
                imgRightBreast.setImageDrawable(getResources().getDrawable(R.drawable.btn_feed_right_on));
                imgBottle.setImageDrawable(getResources().getDrawable(R.drawable.btn_feed_bottle));
                layoutLeftBreast.setBackgroundColor(getResources().getColor(R.color.blueBGColor));
                layoutRightBreast.setBackgroundColor(getResources().getColor(R.color.lightGreen));
                layoutBottle.setBackgroundColor(getResources().getColor(R.color.blueBGColor));

                setSpinnersVisibility(View.GONE);

            } else if(feedType.equals("Bottle")) {
                imgLeftBreast.setImageDrawable(getResources().getDrawable(R.drawable.btn_feed_left));
                imgRightBreast.setImageDrawable(getResources().getDrawable(R.drawable.btn_feed_right));
                imgBottle.setImageDrawable(getResources().getDrawable(R.drawable.btn_feed_bottle_on));
                layoutLeftBreast.setBackgroundColor(getResources().getColor(R.color.blueBGColor));
                layoutRightBreast.setBackgroundColor(getResources().getColor(R.color.blueBGColor));
                layoutBottle.setBackgroundColor(getResources().getColor(R.color.lightGreen));

                setSpinnersVisibility(View.VISIBLE);

            }
        }

        /**
         * Type and amount spinners are always shown or hidden together.
         */
        void setSpinnersVisibility(int visibility) {
            spnBttlType.setVisibility(visibility);
            spnBttlAmt.setVisibility(visibility);
        }

        /**
         * Fills the amount spinner from R.array.bottle_amounts. The fragment's selection callbacks
         * are empty, so the choice is read only when saving, through getSelectedItem.
         */
        void loadAmounts(View rootView) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(rootView.getContext(),
                    R.array.bottle_amounts, android.R.layout.simple_spinner_item);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            spnBttlAmt.setOnItemSelectedListener(this);
            spnBttlAmt.setAdapter(adapter);
        }

        /**
         * Same setup as loadAmounts, for the type spinner with R.array.bottle_types.
         */
        void loadTypes(View rootView) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(rootView.getContext(),
                    R.array.bottle_types, android.R.layout.simple_spinner_item);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            spnBttlType.setOnItemSelectedListener(this);
            spnBttlType.setAdapter(adapter);
        }

        void loadReminders(View rootView) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(rootView.getContext(),
                    R.array.feeding_reminder_increments, android.R.layout.simple_spinner_item);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        /**
         * timer is taken as seconds: the end is now and the start is timer*1000 ms earlier. With
         * timer 90 and now 10:05:00, startAt is 10:03:30. Calendar.getTime returns a new Date on
         * each call, so moving timeStart does not move timeEnd.
         */
        public void uploadFeedEvent(int timer) {
            Calendar cal = Calendar.getInstance();
            Date timeEnd = cal.getTime();
            Date timeStart = cal.getTime();
            timeStart.setTime(cal.getTimeInMillis() - (timer * 1000));

            ParseObject feeding = new ParseObject("FeedingChart");
            feeding.put("startAt", timeStart);
            feeding.put("endAt", timeEnd);
            feeding.put("createdBy", ParseUser.getCurrentUser());
            feeding.put("feedingType", GlobalUtil.getFeedingType());

            // Only bottle feedings store bottleType and bottleAmount, from the spinners' current
            // selections.
            if(GlobalUtil.getFeedingType().equals("Bottle")){
                feeding.put("bottleType", spnBttlType.getSelectedItem().toString());
            }

            if(GlobalUtil.getFeedingType().equals("Bottle")){
                feeding.put("bottleAmount", spnBttlAmt.getSelectedItem().toString());
            }
            // The save runs in the background; its callback toasts the result and reloads the
            // list, and skips both if the view is gone.
            feeding.saveInBackground(new SaveCallback() {
                public void done(ParseException e) {
                    if (getView() == null) return;
                    if (e == null) {
                        Toast toast = Toast.makeText(getView().getContext(), "Feeding Log successfully saved.", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getView().getContext(), "Feeding Log error: " + e.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    // Reloaded once the save is done, so the new entry appears.
                    loadContent(getView());
                }
            });
        }


        /**
         * Swaps Start for Stop before starting the shared timer, so the buttons match the state
         * checked in onCreateView.
         */
        private class StartTimerClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                startBttn.setVisibility(View.GONE);
                stopBttn.setVisibility(View.VISIBLE);
                GlobalUtil.runTimer();
            }
        }

        /**
         * The timer is stopped before its count is read, so the saved duration is the count at the
         * moment Stop was pressed.
         */
        private class StopTimerClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                stopBttn.setVisibility(View.GONE);
                startBttn.setVisibility(View.VISIBLE);
                GlobalUtil.stopTimer();
                uploadFeedEvent(GlobalUtil.getFeedCounter());
            }
        }

    }

    /**
     * Shows the Timer tab. Replacing the container with the kept fragment rebuilds its view, which
     * reloads the list from Parse.
     */
    public void loadFeeding(View view) {
        adjustTabs("feeding");
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container,
                        feedingFrag)
                .commit();
    }

    /**
     * Shows the Log tab in the same way, with the kept ScreenFeedingLog fragment.
     */
    public void loadFeedingLog(View view) {
        adjustTabs("feedingLog");
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container,
                        feedingLogFrag)
                .commit();
    }

    /**
     * Gives the chosen tab the "on" icon, white text and primaryBlue background, and the other tab
     * the plain style. Any name besides "feeding" or "feedingLog" leaves both tabs as they were.
     */
    void adjustTabs(String tabName) {
        if(tabName.equals("feeding")) {
            imgFeeding.setImageResource(R.drawable.tab_feeding_timer_on);
            txtFeeding.setTextColor(Color.WHITE);
            layoutFeeding.setBackgroundColor(getResources().getColor(R.color.primaryBlue));
            imgFeedingLog.setImageResource(R.drawable.tab_feeding_log);
            txtFeedingLog.setTextColor(getResources().getColor(R.color.primaryBlue));
            layoutFeedingLog.setBackgroundColor(getResources().getColor(R.color.bgBabyName));
        } else if(tabName.equals("feedingLog")) {
            imgFeeding.setImageResource(R.drawable.tab_feeding_timer);
            txtFeeding.setTextColor(getResources().getColor(R.color.primaryBlue));
            layoutFeeding.setBackgroundColor(getResources().getColor(R.color.bgBabyName));
            imgFeedingLog.setImageResource(R.drawable.tab_feeding_log_on);
            txtFeedingLog.setTextColor(Color.WHITE);
            layoutFeedingLog.setBackgroundColor(getResources().getColor(R.color.primaryBlue));
        }
    }

}
