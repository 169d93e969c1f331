/*
 * Opens a cancelable loading dialog and fetches every object of the baby-names class in the
 * background. When the query returns, each object's name field becomes a GeneralItem row of the
 * baby-names type, and the rows go to babyNamesList. The dialog closes whether the query succeeds
 * or fails.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.midatix.kapiolanimaternityapp.ListViews.GeneralItem;
import org.midatix.kapiolanimaternityapp.ListViews.GeneralItemListAdapter;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerActivity;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalConstants;

/**
 * Lists the weekly baby names from the server beside the navigation drawer.
 */
public class ScreenBabyNames extends NavDrawerActivity {
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDrawerContentView(R.layout.activity_screen_baby_names, "Weekly Baby Names");

		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();

		ParseQuery<ParseObject> query = ParseQuery.getQuery(GlobalConstants.parseBabyNames);
		query.findInBackground(new FindCallback<ParseObject>() {
			// Parse delivers this callback on the main thread, so the list's adapter can be set
			// directly here.
			public void done(List<ParseObject> babyNames, ParseException e) {
				// On failure the list stays empty.
				if (e == null) {
					ArrayList<GeneralItem> babyNameItems = new ArrayList<GeneralItem>();
					for (ParseObject babyName : babyNames) {
						GeneralItem gi = new GeneralItem();
						gi.setType(GlobalConstants.generalItemMyBabyNames);
						gi.setMyBabyName(babyName.getString("name"));
						babyNameItems.add(gi);
					}
					((ListView) findViewById(R.id.babyNamesList)).setAdapter(
							new GeneralItemListAdapter(getApplicationContext(), babyNameItems));
				}
				// Runs on both paths, because the dialog was opened before the query started.
				dialog.cancel();
			}
		});
	}
}
