/*
 * Shows the signed-in user's reminders from the Parse "Reminder" class in a list. Depending on the
 * ParentClassSource argument, it lists either all of them with their week names or only those of
 * the week held in GlobalUtil. onCreateView picks the mode and calls loadContent, whose background
 * query fills myRemindersItems through addMyRemindersItem and rebinds the adapter. A tap passes
 * the chosen reminder through GlobalUtil to ScreenAddReminder for editing, and a RESULT_OK return
 * reloads the list. A long press asks to delete, then cancels the reminder's alarm, deletes the
 * object and reloads; list positions map straight to myRemindersItems indexes, so the list and
 * that array must stay in step.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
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
import org.midatix.kapiolanimaternityapp.Service.ServiceExtend;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenMyReminderList extends Fragment
{
    private GeneralItemListAdapter myRemindersAdapter;
    /**
     * Backing list for the adapter, replaced on each loadContent so a reload never keeps rows from
     * an earlier load; both click handlers index it by list position.
     */
    private ArrayList<GeneralItem> myRemindersItems;
    private ListView myRemindersList;
    private ProgressDialog dialog;

    /**
     * Selects the mode: "ScreenCalendarMyTabView" (the default) limits the query to the current
     * week, and "MyReminders" shows every reminder with its week name; the value is also forwarded
     * to the edit screen.
     */
    String parentName = "ScreenCalendarMyTabView";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The argument overrides the default only when the fragment was created with arguments.
        if (getArguments() != null) {
            parentName = getArguments().getString("ParentClassSource");
        }
        View view = inflater.inflate(R.layout.fragment_screen_my_reminder_list, container, false);
        loadContent(inflater.getContext(), view);
        return view;

    }

    /**
     * Starts an asynchronous load and returns before any rows exist. It is called on first
     * display, after a successful edit and after each delete, and each time it shows a new
     * progress dialog that the query callback cancels.
     */
    void loadContent(Context context, View view)
    {
        // Set up progress dialog
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();

        myRemindersItems = new ArrayList<GeneralItem>();
        myRemindersList = (ListView)view.findViewById(R.id.myRemindersList);
        // Separate listener objects handle the two event types, and both read the fragment's
        // fields.
        myRemindersList.setOnItemLongClickListener(new GeneralItemClickListener());
        myRemindersList.setOnItemClickListener(new GeneralItemClickListener());
        final ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Reminder");
        query.whereEqualTo("createdBy", currentUser);
        // Example: in the default mode, with GlobalUtil holding week 12, only this user's
        // reminders linked to week 12 are fetched. In "MyReminders" mode no week filter applies,
        // and each reminder's week object is fetched along with it so its name can be read without
        // another query.
        if (parentName.equals("ScreenCalendarMyTabView")) {
            query.whereEqualTo("week", GlobalUtil.getWeekParseObj());
        }

        if (parentName.equals("MyReminders")) {
            query.include("week");
        }
        // Ascending remindAt puts the soonest reminder first, and rows are added in this order, so
        // list position i is the i-th reminder returned.
        query.orderByAscending("remindAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> remindersList, ParseException e)
            {
                // Nothing to fill when the user has left the screen meanwhile.
                if (getView() == null) return;
                // A null list is handled like an empty one and falls to the empty-state branch.
                if (remindersList != null && remindersList.size() > 0) {
                    for (ParseObject reminder : remindersList) {
                        if (parentName.equals("MyReminders")) {
                            ParseObject week = reminder.getParseObject("week");
                            addMyRemindersItem(reminder.get("message").toString(), (Date)reminder.get("remindAt"),
                                    reminder.getObjectId(), week.get("name").toString(), reminder);
                        } else if (parentName.equals("ScreenCalendarMyTabView")) {
                            addMyRemindersItem(reminder.get("message").toString(), (Date)reminder.get("remindAt"),
                                    reminder.getObjectId(), "", reminder);
                        }

                    }
                } else
                {
                    // With no reminders, the empty-state text is shown and an adapter over the
                    // empty list is set, clearing any rows left from an earlier load.
                    addNoReminder();
                    myRemindersAdapter=new GeneralItemListAdapter(getView().getContext(), myRemindersItems);
                    myRemindersList.setAdapter(myRemindersAdapter);
                }

                // Dismiss dialog
                dialog.cancel();
            }
        });

    }


    public void addNoReminder() {
        getActivity().findViewById(R.id.txtNoReminders).setVisibility(View.VISIBLE);
    }
    /**
     * Appends one row and rebuilds the adapter over the whole list, so after each call the list
     * shows every item added so far. The full ParseObject is kept on the item so taps can reach it
     * for editing and deletion.
     */
    public void addMyRemindersItem(String myMessage, Date remindAt, String ObjectId, String Week, ParseObject reminder)
    {
        GeneralItem gi=new GeneralItem();
        gi.setType("myReminder");
        gi.setMyReminderMessage(myMessage);
        gi.setMyReminderDate(remindAt);
        gi.setMyReminderWeek(Week);
        gi.setMyReminder(reminder);
        myRemindersItems.add(gi);
        myRemindersAdapter=new GeneralItemListAdapter(getView().getContext(),myRemindersItems);
        myRemindersList.setAdapter(myRemindersAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 is the one onItemClick uses, so other results are ignored; a cancelled
        // edit does not reload.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                loadContent(getView().getContext(), getView());
            }
        }
    }

    private class GeneralItemClickListener implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            Intent i = new Intent(getActivity(), ScreenAddReminder.class);
            i.putExtra("ParentClassSource", parentName);
            i.putExtra("Type", "Edit");
            // hand the selected reminder to the edit screen
            GlobalUtil.setReminderItem(myRemindersItems.get(position).getMyReminder());
            startActivityForResult(i, 1);
        }

        @Override
        public boolean onItemLongClick(AdapterView parent, View view, final int position, long id) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getView().getContext());
            // set title
            alertDialogBuilder.setTitle("Delete?");

            // set dialog message
            alertDialogBuilder
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        // Runs only on Yes. The alarm is cancelled before the object is deleted,
                        // using the object id still held by the local ParseObject.
                        public void onClick(DialogInterface dialog, int id) {
                            // delete here
                            ParseObject reminder = myRemindersItems.get(position).getMyReminder();

                            //  cancel alarm
                            // AlarmManager matches a PendingIntent by request code and target
                            // component, not by extras. So this hash and ServiceExtend alone
                            // decide which alarm is cancelled. A negative hash is still a valid
                            // code.
                            int newId = reminder.getObjectId().hashCode();

                            Intent alarmIntent = new Intent(getView().getContext(), ServiceExtend.class);
                            alarmIntent.putExtra("message", reminder.get("message").toString());
                            alarmIntent.putExtra("title", "My Reminder");
                            alarmIntent.putExtra("id", Integer.toString(newId));
                            PendingIntent pendingIntent = PendingIntent.getService(getView().getContext(), newId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager alarm = (AlarmManager) getView().getContext().getSystemService(Context.ALARM_SERVICE);
                            alarm.cancel(pendingIntent);

                            reminder.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(com.parse.ParseException e) {
                                    if (getView() == null) return;
                                    // A failed delete still reloads, so the list then shows
                                    // whatever the server holds.
                                    Toast toast = Toast.makeText(getView().getContext(), e == null ? "Deleted." : "Delete error: " + e.getMessage(), Toast.LENGTH_LONG);
                                    toast.show();
                                    loadContent(getView().getContext(), getView());
                                }
                            });
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
            // Returning true consumes the long press, so onItemClick does not also fire for it.
            return true;
        }

    }
}
