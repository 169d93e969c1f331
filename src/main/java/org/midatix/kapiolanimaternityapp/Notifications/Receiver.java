/*
 * Handles the tap on a Parse push notification: it records the app open with Parse analytics, and
 * when a user is logged in it saves a "Notification" record holding the push's alert text, marked
 * unviewed, of type "push" and owned by that user. Whether or not that save happens, it then opens
 * the notifications list screen with the push's extras passed along.
 */
package org.midatix.kapiolanimaternityapp.Notifications;

import android.content.Context;
import android.content.Intent;

import com.parse.ParseAnalytics;
import com.parse.ParseObject;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;

import org.midatix.kapiolanimaternityapp.ScreenNotificationsList;
import org.json.JSONException;
import org.json.JSONObject;

public class Receiver extends ParsePushBroadcastReceiver {

    @Override
    public void onPushOpen(Context context, Intent intent) {
        ParseAnalytics.trackAppOpenedInBackground(intent);

        if(ParseUser.getCurrentUser() != null) {
            try {
                // The push payload arrives as a JSON string in this extra; a payload that doesn't
                // parse throws JSONException, which skips the save but not the screen launch
                // below.
                JSONObject extras = new JSONObject(intent.getStringExtra("com.parse.Data"));
                String msg = extras.optString("alert");

                ParseObject obj = new ParseObject("Notification");

                obj.put("message", msg);
                obj.put("viewed", false);
                obj.put("type", "push");
                obj.put("createdBy", ParseUser.getCurrentUser());
                obj.saveInBackground();

            } catch (JSONException e) {
            }
        }

        Intent i = new Intent(context, ScreenNotificationsList.class);

        i.putExtras(intent.getExtras());

        // A receiver has no activity task of its own, so the new task flag is needed to start an
        // activity from this context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }

}
