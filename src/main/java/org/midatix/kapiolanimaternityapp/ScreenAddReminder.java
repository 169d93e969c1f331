/*
 * Creates or edits a Parse "Reminder" object with a message and a date and time, and schedules a
 * local alarm for it. The intent extra "Type" picks the mode. When it is absent the reminder
 * starts on today's date, and "Edit" loads the reminder held by GlobalUtil.getReminderItem().
 * Focus and touch listeners open managed date and time picker dialogs. Their listeners write the
 * chosen values into the year, month, day, hour and minute fields and into the visible text. save
 * builds the reminder time from those fields and saves in the background. setLocalReminder then
 * has AlarmManager start ServiceExtend at that time.
 */
package org.midatix.kapiolanimaternityapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.midatix.kapiolanimaternityapp.Service.ServiceExtend;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

public class ScreenAddReminder extends Activity {

    /**
     * Keys passed to showDialog and matched in onCreateDialog; the two values only need to differ.
     */
    static final int DATE_DIALOG_ID = 999;
    static final int TIME_DIALOG_ID = 998;
    EditText reminderDate, reminderTime;
    TextView reminderMessage;
    ParseObject reminderObj;
    String reminderType= "";

    /**
     * The chosen date and time, with month zero-based as in Calendar and hour on a 24-hour clock.
     * save reads these fields, not the text shown in the two EditTexts.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_add_reminder);

        ActionBar ab = getActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        LayoutInflater inf = getLayoutInflater();
        View customview = inf.inflate(R.layout.action_bar_custom_text, null);

        TextView tv =(TextView) customview.findViewById(R.id.txtText);
        tv.setTextColor(getResources().getColor(R.color.primaryBlue));

        reminderMessage =  (TextView) findViewById(R.id.editReminderMessage);
        reminderTime = (EditText) findViewById(R.id.timePickerReminder);
        reminderDate = (EditText) findViewById(R.id.datePickerReminder);

        reminderType = getIntent().getStringExtra("Type");

        // In Edit mode all five fields come from the stored reminder. For a new reminder with an
        // empty date field, only the date is set to today, so hour and minute stay 0 and the time
        // picker first opens at midnight.
        if (reminderType != null) {
          if (reminderType.equals("Edit")) {
            loadContent();
          }

        } else {
            if (reminderDate.getText().toString().equals("")) {
                Calendar dateNow = Calendar.getInstance();
                day = dateNow.get(Calendar.DAY_OF_MONTH);
                month = dateNow.get(Calendar.MONTH);
                year = dateNow.get(Calendar.YEAR);
            }


        }


        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        ab.setCustomView(customview, layout);

        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        addListeners();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.screen_add_reminder, menu);

        return true;
    }

    /**
     * Each field gets two listeners. The focus listener opens its picker when the field gains
     * focus. The touch listener reopens it on a tap while the field already has focus, where no
     * focus change happens. The touch listeners return false so the EditText still handles the
     * touch as usual.
     */
    public void addListeners() {

        reminderDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    showDialog(DATE_DIALOG_ID);
                }
            }
        });

        reminderDate.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){

                if (reminderDate.hasFocus()) {
                    showDialog(DATE_DIALOG_ID);
                }
                return false;

            }

        });

        reminderTime.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){

                if (reminderTime.hasFocus()) {
                    showDialog(TIME_DIALOG_ID);

                }


                return false;

            }

        });

        reminderTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    showDialog(TIME_DIALOG_ID);
                }
            }
        });



    }

    /**
     * Chooses the up destination from the "ParentClassSource" extra. "ScreenCalendarMyTabView" and
     * "MyReminders" map to their screens, and any other value leaves the result null.
     */
    @Override
    public Intent getParentActivityIntent() {
        Intent myIntent = getIntent();
        String stringSource = myIntent.getStringExtra("ParentClassSource");
        Intent upIntent = null;
        if (stringSource.equals("ScreenCalendarMyTabView")) {
            upIntent = new Intent(this, ScreenCalendarMyTabView.class);
        } else if (stringSource.equals("MyReminders")) {
            upIntent = new Intent(this, ScreenMyReminders.class);
        }

        return upIntent;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home (up) button finishes with RESULT_OK instead of starting a parent screen,
            // matching the result of save and cancel.
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }



    /**
     * Copies the reminder from GlobalUtil into the form. "remindAt" is shown as MM/dd/yyyy and
     * h:mm a, so 14:05 reads "2:05 PM". Its parts go into the date fields so the pickers open on
     * the saved time and save keeps that time if the user changes nothing.
     */
    public void loadContent() {
        reminderObj = GlobalUtil.getReminderItem();
        reminderMessage.setText(reminderObj.get("message").toString());
        Calendar remindDate = Calendar.getInstance();
        remindDate.setTime((Date) reminderObj.get("remindAt"));

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String dateString = sdf.format((Date) reminderObj.get("remindAt"));
        reminderDate.setText(dateString);

        sdf = new SimpleDateFormat("h:mm a");
        dateString = sdf.format((Date) reminderObj.get("remindAt"));
        reminderTime.setText(dateString);

        year = remindDate.get(Calendar.YEAR);
        month = remindDate.get(Calendar.MONTH);
        day = remindDate.get(Calendar.DAY_OF_MONTH);
        hour = remindDate.get(Calendar.HOUR_OF_DAY);
        minute = remindDate.get(Calendar.MINUTE);
    }

    public void cancel(View v) {

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Runs on the first showDialog call for each id. The Activity keeps and reuses that dialog
     * afterwards, so later openings show the picker's last state rather than re-reading the
     * fields. Any other id gives null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:

                // open date picker dialog.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, datePickerListener, year, month, day);
                datePickerDialog.setTitle("Please set your reminder date.");
                return datePickerDialog;
            case TIME_DIALOG_ID:
                TimePickerDialog timePickerDialog = new TimePickerDialog(this, timePickerListener, hour, minute, false);
                timePickerDialog.setTitle("Please set your reminder time.");
                return timePickerDialog;



        }
        return null;
    }

    /**
     * Stores the 24-hour values and shows them in 12-hour form; for example, 14 and 5 display as
     * "2:05 PM". The date part of timeCalendar is today and is not shown.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            hour = selectedHour;
            minute = selectedMinute;

            Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.set(Calendar.HOUR_OF_DAY, hour);
            timeCalendar.set(Calendar.MINUTE, minute);

            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
            String dateString = sdf.format(timeCalendar.getTime());

            reminderTime.setText(dateString);
        }
    };


    // Datepicker listener
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // set selected date into the date field
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // month is zero-based, so picking month 0 and day 5 shows "1/5/", then the year and a
            // trailing space. This differs from the MM/dd/yyyy text that loadContent writes.
            // Moving focus to the time field afterwards fires its focus listener, which opens the
            // time picker.
            reminderDate.setText(new StringBuilder().append(month + 1)
                    .append("/").append(day).append("/").append(year).append(" "));

            // move on to the time field
            reminderTime.requestFocus();

        }
    };

    /**
     * Both text fields must be non-empty, but the time itself comes from the five fields, so
     * seconds are zero and the device's default time zone applies. For example, month 0, day 5,
     * hour 14 and minute 5 yield 14:05:00 on the fifth of January of the stored year. A non-null
     * Type other than "Edit" saves nothing.
     */
    public void save (View v) {


        String rmDate = ((EditText) findViewById(R.id.datePickerReminder)).getText().toString();
        String rmTime =((EditText) findViewById(R.id.timePickerReminder)).getText().toString();

        if (!rmDate.equals("") && !rmTime.equals("")){
            GregorianCalendar gc = new GregorianCalendar(year,month,day,hour,minute);


            if (reminderType == null) {
                final ParseObject reminder = new ParseObject("Reminder");
                reminder.put("message", reminderMessage.getText().toString());
                reminder.put("createdBy", ParseUser.getCurrentUser());
                reminder.put("week", GlobalUtil.getWeekParseObj());
                reminder.put("remindAt", gc.getTime());
                reminder.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(com.parse.ParseException e) {
                        if (e != null) {
                            // The screen stays open after a failed save, so the user can save again.
                            Toast toast = Toast.makeText(getApplicationContext(), "Reminder save error: " + e.getMessage(), Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }

                        // Runs only after a successful save, because a new Parse object has no
                        // objectId, the alarm's key, until it has been saved.
                        setLocalReminder(reminder);

                        setResult(RESULT_OK);
                        finish();

                        Toast toast = Toast.makeText(getApplicationContext(), "saved", Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
            } else if (reminderType.equals("Edit")) {
                final ParseObject reminder = GlobalUtil.getReminderItem();
                reminder.put("message", reminderMessage.getText().toString());
                reminder.put("remindAt", gc.getTime());
                reminder.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(com.parse.ParseException e) {
                        if (e != null) {
                            Toast toast = Toast.makeText(getApplicationContext(), "Reminder save error: " + e.getMessage(), Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }

                        setResult(RESULT_OK);
                        finish();

                        Toast toast = Toast.makeText(getApplicationContext(), "saved", Toast.LENGTH_LONG);
                        toast.show();
                    }
                });

                // The edited object was loaded with an objectId, so the alarm is rescheduled right
                // after the save starts, using the new "remindAt".
                setLocalReminder(reminder);

            }

        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "Date and Time cannot be blank.", Toast.LENGTH_LONG);
            toast.show();
        }

    }

    /**
     * Uses the objectId's hashCode as both the PendingIntent request code and the "id" extra. With
     * FLAG_CANCEL_CURRENT, scheduling the same reminder again replaces its earlier PendingIntent,
     * so an edit moves the alarm instead of adding a second one. RTC_WAKEUP fires at the
     * wall-clock time of "remindAt" and wakes the device to start ServiceExtend with the message,
     * title and type extras.
     */
    public void setLocalReminder(ParseObject reminder) {
        Calendar rmDate = Calendar.getInstance();
        rmDate.setTime((Date) reminder.get("remindAt"));

        int newId = reminder.getObjectId().hashCode();

        Intent myIntent = new Intent(getApplicationContext(), ServiceExtend.class);
        myIntent.putExtra("message", reminder.get("message").toString());
        myIntent.putExtra("title", "My Reminder");
        myIntent.putExtra("id", Integer.toString(newId));
        myIntent.putExtra("type", "reminders");
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), newId, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, rmDate.getTimeInMillis(), pendingIntent);
    }

}
