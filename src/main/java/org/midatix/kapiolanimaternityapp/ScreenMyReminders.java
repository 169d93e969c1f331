package org.midatix.kapiolanimaternityapp;

import android.app.Fragment;
import android.os.Bundle;

import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerActivity;

/**
 * The user's reminders of every week, each with its week's name, beside the navigation drawer.
 */
public class ScreenMyReminders extends NavDrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDrawerContentView(R.layout.activity_screen_my_reminders, "Reminders");

		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putString("ParentClassSource", "MyReminders");
			Fragment fragment = new ScreenMyReminderList();
			fragment.setArguments(args);
			getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}
}
