/*
 * Lists the current user's feeding records in a fragment and lets the user open or delete them.
 * loadContent shows a progress dialog and queries the FeedingChart class for rows created by the
 * current user, newest start first. It turns each row into a GeneralItem kept in
 * myFeedingLogItems, which backs the adapter. A tap stores that row's ParseObject in GlobalUtil
 * and starts ScreenFeedingEntry with request code 1, and a RESULT_OK reply reruns loadContent. A
 * long press asks for confirmation, deletes the row in the background and then reruns loadContent.
 * List positions index directly into myFeedingLogItems, so the list and the adapter must keep the
 * same order.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.midatix.kapiolanimaternityapp.ListViews.GeneralItem;
import org.midatix.kapiolanimaternityapp.ListViews.GeneralItemListAdapter;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenFeedingLog extends Fragment  implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	// ListView Vars
	private ArrayList<GeneralItem> myFeedingLogItems;
    private ListView myFeedingLogList;
	private GeneralItemListAdapter myFeedingLogAdapter;

	// Progress Spinner
    private ProgressDialog dialog;

    
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public ScreenFeedingLog() {
		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_screen_feeding_log, container, false);
        

		// Load all user controls
		loadContent(rootView);
		
        return rootView;
    }
    
    /**
     * Runs on first creation and after every edit or delete. Each call opens a new progress dialog
     * and replaces myFeedingLogItems with a fresh empty list, so rows from an earlier load are
     * dropped before the query refills the list.
     */
    void loadContent(View rootView) {
    	 // Display Loading Spinner
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");						    
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
		
        // ListView
        myFeedingLogItems = new ArrayList<GeneralItem>();
	    myFeedingLogList = (ListView)rootView.findViewById(R.id.myFeedingLogList);
	    // Make Click Able
	    myFeedingLogList.setOnItemClickListener(this);
	    myFeedingLogList.setOnItemLongClickListener(this);
	    
	    // Populate List
	    // Get Current User
		ParseUser currentUser = ParseUser.getCurrentUser(); 
		// Restricts the query to rows whose createdBy points to the logged-in user and sorts them
		// by startAt descending, so the latest feeding appears at the top.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("FeedingChart");
		query.whereEqualTo("createdBy", currentUser);
		query.orderByDescending("startAt");
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> feedingLogList, ParseException e) {
				// The fragment left the screen while the query ran.
				if (getView() == null) return;
				// The list is null when the query failed
				if(feedingLogList != null && feedingLogList.size() > 0) {
					// Null bottle fields become empty strings. startAt, endAt and feedingType are
					// read without null checks, so every row must have them.
					for(ParseObject feedingLog : feedingLogList) {
						addMyFeedingLogItem((Date) feedingLog.get("startAt"), 
											(Date) feedingLog.get("endAt"),
											feedingLog.get("feedingType").toString(),
											// Bottle Vars
											feedingLog.get("bottleType") == null ? "" : feedingLog.get("bottleType").toString(),
											feedingLog.get("bottleAmount") == null ? "" : feedingLog.get("bottleAmount").toString(),
											// ObjId
											feedingLog.getObjectId().toString(),
											feedingLog);
					}
				} else {			
					// No Feedings, unless the query failed
					if (e == null) addNoFeedings();
					
			      	// (1) use the customized adapter to visualize the elements
			      	myFeedingLogAdapter = new GeneralItemListAdapter(getView().getContext(), myFeedingLogItems);
			      	myFeedingLogList.setAdapter(myFeedingLogAdapter);
				}
				
				// Runs for every result while the fragment is shown, so the loading dialog closes
				// once the query returns.
				dialog.cancel();
			}
		});
    }
    
    public void addNoFeedings() {
		View myView = getActivity().findViewById(R.id.txtNoFeedings);
		myView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Appends one row, then builds a new adapter over the whole list and attaches it. With N
     * results, N adapters are built, and the last one shows all N items in query order.
     */
    public void addMyFeedingLogItem(Date startAt, 
    		Date endAt,
    		String feedType,
    		// Bottle Vars
    		String bottleType, 
    		String bottleAmount,
    		// ObjId
    		String ObjectId,
    		ParseObject feedLog) {
    	// Create the GeneralItem and Initialise With The Data
        GeneralItem gi = new GeneralItem();
        
        gi.setType("myFeedingLog");
        gi.setFeedingLogStart(startAt);
        gi.setFeedingLogEnd(endAt);
        gi.setFeedingLogType(feedType);
        // Bottle Vars
        gi.setFeedingLogBttleType(bottleType);
        gi.setFeedingLogBttleAmount(bottleAmount);
    	gi.setFeedingObj(feedLog);
    	
      	myFeedingLogItems.add(gi);
      	
      	// (1) use the customized adapter to visualize the elements
      	myFeedingLogAdapter = new GeneralItemListAdapter(getView().getContext(), myFeedingLogItems);
      	myFeedingLogList.setAdapter(myFeedingLogAdapter);
    }

    @Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// onActivityResult checks for request code 1. The record travels through GlobalUtil rather
		// than the Intent, and it must be set before the activity starts because
		// ScreenFeedingEntry reads it in onCreate.
		Intent i = new Intent(getActivity(), ScreenFeedingEntry.class);
		i.putExtra("Type", "Edit");
		GlobalUtil.setFeedingLogItem(myFeedingLogItems.get(position).getFeedingObj());
		startActivityForResult(i, 1);
	}
        
	@Override
	public boolean onItemLongClick(final AdapterView parent, final View v, int position, long rowid) {
		final int index = position;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getView().getContext());
		alertDialogBuilder.setTitle("Delete?");
		alertDialogBuilder.setCancelable(true)
		.setPositiveButton("Yes", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Delete object from Parse
						ParseObject feedObj = myFeedingLogItems.get(index).getFeedingObj();
						feedObj.deleteInBackground(new DeleteCallback() {
					    	public void done(ParseException e) {
					    		// The delete may finish after the fragment has left the screen,
					    		// and without a view there is nothing to show a toast on or
					    		// reload. Otherwise the list reloads after both success and
					    		// failure.
					    		if (getView() == null) return;
					    		Toast myToast = Toast.makeText(ScreenFeedingLog.this.getView().getContext(), e == null ? "Deleted." : "Feeding Log error: " + e.getMessage(), Toast.LENGTH_LONG);
					    		myToast.show();
								// Reload Content
								loadContent(getView());
					    	}
					  	});
					}
				  })
				.setNegativeButton("No", 
				  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				  });
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();			

		return true;
	}
    
    /**
     * Only request code 1 with RESULT_OK triggers a reload. ScreenFeedingEntry returns RESULT_OK
     * from every exit path, so the list refreshes after each visit.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	if(requestCode == 1) {
    		switch(resultCode) {
    			case Activity.RESULT_OK:
					loadContent(getView());
    				break;
    		}
    	}
    }
}
