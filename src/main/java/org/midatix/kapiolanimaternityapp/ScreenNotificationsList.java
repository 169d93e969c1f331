/*
 * Opens a cancelable loading dialog and queries the Notification class for objects whose createdBy
 * points to the current user, newest createdAt first. On success, each object becomes a
 * GeneralItem of the notification type carrying its message text and the object itself, and the
 * rows fill notificationsList. The dialog closes whether or not the query succeeded.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.midatix.kapiolanimaternityapp.ListViews.GeneralItem;
import org.midatix.kapiolanimaternityapp.ListViews.GeneralItemListAdapter;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerActivity;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalConstants;

/**
 * Lists the signed-in user's messages (the Notification objects saved from opened pushes), newest
 * first, beside the navigation drawer.
 */
public class ScreenNotificationsList extends NavDrawerActivity {
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDrawerContentView(R.layout.activity_screen_notifications_list, "Messages");

		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Notification");
		query.whereEqualTo("createdBy", ParseUser.getCurrentUser());
		query.orderByDescending("createdAt");
		// Parse delivers this callback on the main thread, so it may set the list's adapter
		// directly.
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> notifications, ParseException e) {
				// On failure the list stays empty.
				if (e == null) {
					ArrayList<GeneralItem> notificationItems = new ArrayList<GeneralItem>();
					for (ParseObject notification : notifications) {
						GeneralItem gi = new GeneralItem();
						gi.setType(GlobalConstants.generalItemNotifications);
						gi.setNotificationMessage(notification.getString("message"));
						// The whole server object travels with its message text, so a row can
						// reach the record it came from.
						gi.setNotificationObj(notification);
						notificationItems.add(gi);
					}
					((ListView) findViewById(R.id.notificationsList)).setAdapter(
							new GeneralItemListAdapter(getApplicationContext(), notificationItems));
				}
				// Closed on both paths; after a failed query, no adapter is ever set on the list.
				dialog.cancel();
			}
		});
	}
}
