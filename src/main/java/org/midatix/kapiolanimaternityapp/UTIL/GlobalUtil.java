/*
 * Provides process-wide static state and helpers for the app. It holds the Parse object a screen
 * has selected so the next screen can read it, and caches the reminder and note lists for per-week
 * lookups. It keeps pregnancy dates in SharedPreferences and derives the current week and days
 * left from the saved due date. When a due date is set, it schedules an alarm for each later Week
 * row that starts ServiceExtend to post a notification. It also runs two elapsed-time
 * CountDownTimers, for feeding and contractions, that write mm:ss into a registered TextView, and
 * it builds the navigation drawer whose positions selectItem maps to screens.
 */
package org.midatix.kapiolanimaternityapp.UTIL;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerItem;
import org.midatix.kapiolanimaternityapp.NavDrawer.NavDrawerListAdapter;
import org.midatix.kapiolanimaternityapp.R;
import org.midatix.kapiolanimaternityapp.ScreenBabyNames;
import org.midatix.kapiolanimaternityapp.ScreenBigDayCheckList;
import org.midatix.kapiolanimaternityapp.ScreenCalendar;
import org.midatix.kapiolanimaternityapp.ScreenContractionCounter;
import org.midatix.kapiolanimaternityapp.ScreenFeeding;
import org.midatix.kapiolanimaternityapp.ScreenHome;
import org.midatix.kapiolanimaternityapp.ScreenMyNotes;
import org.midatix.kapiolanimaternityapp.ScreenMyReminders;
import org.midatix.kapiolanimaternityapp.ScreenNotificationsList;
import org.midatix.kapiolanimaternityapp.ScreenProfile;
import org.midatix.kapiolanimaternityapp.ScreenResource;
import org.midatix.kapiolanimaternityapp.Service.ServiceExtend;

public class GlobalUtil {

    /**
     * Created lazily by getSettings on first use; every preference read and write in this class
     * goes through it.
     */
    static SharedPreferences settings = null;

    /**
     * Each holder keeps one object that one screen sets and another reads; it stays null until
     * set, and each setter overwrites the previous value.
     */
    static ParseObject week;
    static List<ParseObject> myReminders;
    static List<ParseObject> myNotes;
    static ParseObject bigDayItem;
    static ParseObject reminderItem;
    static ParseObject noteItem;
    static ParseObject feedingLogItem;
    static ParseObject notificationItem;
    static ParseObject resourceItem;

    /**
     * The feeding timer writes its display here; while this is null, ticks still update the
     * counter but skip the display.
     */
    static TextView txtFeedCounter;
    static String feedingType;
    static CountDownTimer timer;
    static int feedCounter = 0;
    static String feedSeconds;
    static String feedMinutes;
    static String feedHours;

    static TextView txtContractionCounter;
    static CountDownTimer ccTimer;
    static int ccCounter = 0;
    static String ccSeconds;
    static String ccMinutes;
    static String ccHours;

    public static void setMyReminders(List<ParseObject> pReminders) {
        GlobalUtil.myReminders = pReminders;
    }

    public static List<ParseObject> getMyReminders() {
        return GlobalUtil.myReminders;
    }

    /**
     * Scans the cached reminders for one whose linked week has this weekNumber, stopping at the
     * first match. It returns false when no list has been set or when no reminder links to that
     * week.
     */
    public static boolean containsReminder(int week) {
        boolean retVal = false;

        if(GlobalUtil.myReminders != null) {
            for (ParseObject obj : myReminders) {
                ParseObject cWeek = obj.getParseObject("week");
                if (cWeek != null && cWeek.getInt("weekNumber") == week) {
                    retVal = true;
                    break;
                }
            }
        }

        return retVal;
    }

    public static void setMyNotes(List<ParseObject> pNotes) {
        GlobalUtil.myNotes = pNotes;
    }

    public static List<ParseObject> getMyNotes() {
        return GlobalUtil.myNotes;
    }

    /**
     * Same scan as containsReminder, over the cached notes instead.
     */
    public static boolean containsNote(int week) {
        boolean retVal = false;

        if(GlobalUtil.myNotes != null) {
            for (ParseObject obj : myNotes) {
                ParseObject cWeek = obj.getParseObject("week");
                if (cWeek != null && cWeek.getInt("weekNumber") == week) {
                    retVal = true;
                    break;
                }
            }
        }

        return retVal;
    }

    public static void setBigDayItem(ParseObject pBigDayItem) {
        GlobalUtil.bigDayItem = pBigDayItem;
    }

    public static ParseObject getBigDayItem() {
        return GlobalUtil.bigDayItem;
    }

    public static void setFeedingLogItem(ParseObject pFeedingLogItem) { GlobalUtil.feedingLogItem = pFeedingLogItem; }

    public static ParseObject getFeedingLogItem() { return GlobalUtil.feedingLogItem; }

    public static void setReminderItem(ParseObject pReminderItem) { GlobalUtil.reminderItem = pReminderItem; }

    public static ParseObject getReminderItem() { return GlobalUtil.reminderItem; }

    public static void setNoteItem(ParseObject pNoteItem) { GlobalUtil.noteItem = pNoteItem; }

    public static ParseObject getNoteItem() { return GlobalUtil.noteItem; }

    public static void setNotificationItem(ParseObject pNotificationItem) { GlobalUtil.notificationItem = pNotificationItem; }

    public static ParseObject getNotificationItem() { return GlobalUtil.notificationItem; }

    public static void setResourceItem(ParseObject pResourceItem) { GlobalUtil.resourceItem = pResourceItem; }

    public static ParseObject getResourceItem() { return GlobalUtil.resourceItem; }

    /**
     * The context is used only on the first call; later calls return the cached preferences
     * whatever context they pass.
     */
    static SharedPreferences getSettings(Context context) {
        if (settings == null) {
            settings = context.getSharedPreferences(GlobalConstants.PREFS_NAME, Context.MODE_PRIVATE);
        }

        return settings;
    }

    /**
     * Returns -1 when no due date is saved or it doesn't parse as MM/dd/yyyy. Otherwise it clamps
     * the getWeekFunc result to 1..42 and saves it under the Week key, so getWeekNoCalc can read
     * it later without recomputing. For example, a due date 70 days away gives week 30 and stores
     * "30".
     */
    public static int getWeek(Context context) {
        String dueDateStr = getSettings(context).getString(GlobalConstants.DueDate, "");

        Calendar cDueDate = Calendar.getInstance();
        int week = -1;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Date dueDate = sdf.parse(dueDateStr);
            cDueDate.setTime(dueDate);
        } catch (Exception e) {
            return week;
        }

        week = getWeekFunc(cDueDate);

        if (week < 1) {
            week = 1;
        }

        if (week > GlobalConstants.totalWeeks) {
            week = GlobalConstants.totalWeeks;
        }

        SharedPreferences.Editor editor = getSettings(context).edit();

        editor.putString(GlobalConstants.Week, Integer.toString(week));
        editor.commit();

        return week;
    }

    /**
     * Returns -1 when no due date is saved or it doesn't parse. Otherwise it returns whole days
     * from now until midnight of the due date, truncated and clamped to 0..294. For example, 10.5
     * days ahead gives 10, and a past due date gives 0.
     */
    public static int getDaysLeft(Context context) {
        String dueDateStr = getSettings(context).getString(GlobalConstants.DueDate, "");

        Calendar cDueDate = Calendar.getInstance();

        // The calendar first captures the current time and is then overwritten with the due date,
        // so nowDay must be read before the parse.
        cDueDate.setTime(new Date());
        long nowDay = cDueDate.getTimeInMillis();

        int days = -1;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Date dueDate = sdf.parse(dueDateStr);
            cDueDate.setTime(dueDate);
        } catch (Exception e) {
            return days;
        }

        long dueDay = cDueDate.getTimeInMillis();
        // 1000 * 60 * 60 * 24 = 86,400,000 milliseconds per day, which still fits in an int.
        days = (int) ((dueDay - nowDay) / (1000 * 60 * 60 * 24));
        if (days < 0) {
            days = 0;
        }

        if (days > (GlobalConstants.totalWeeks * 7)) {
            days = (GlobalConstants.totalWeeks * 7);
        }
        return days;
    }

    /**
     * Needs getWeek to have stored a week at least once; until then the saved string is missing
     * and parseInt throws NumberFormatException.
     */
    public static int getWeekNoCalc(Context context) {
        String weekStr = getSettings(context).getString(GlobalConstants.Week, "");
        int week = Integer.parseInt(weekStr);

        return week;
    }

    /**
     * Like getWeekNoCalc, this needs setWeekToView to have run first, or parseInt throws.
     */
    public static int getWeekToView(Context context) {
        String weekStr = getSettings(context).getString(GlobalConstants.WeekToView, "");
        int week = Integer.parseInt(weekStr);

        return week;
    }

    public static void setWeekToView(Context context, int week) {
        SharedPreferences.Editor editor = getSettings(context).edit();

        editor.putString(GlobalConstants.WeekToView, Integer.toString(week));
        editor.commit();
    }

    /**
     * The raw string is committed first because getWeek below reads it back from preferences. If
     * the string doesn't parse, scheduling is skipped silently but the saved value stays.
     */
    public static void setDueDate(Context context, String pDueDate) {
        SharedPreferences.Editor editor = getSettings(context).edit();

        editor.putString(GlobalConstants.DueDate, pDueDate);
        editor.commit();

        Calendar cDueDate = Calendar.getInstance();

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Date dueDate = sdf.parse(pDueDate);
            cDueDate.setTime(dueDate);

            // Alarms are anchored on the due date plus two weeks and start from the current week.
            setWeeklyNotification(getTwoWeeksDueDate(cDueDate), getWeek(context), context);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches all Week rows in ascending weekNumber order without blocking. The callback runs
     * later, and alarms are set only when the query returned a list.
     */
    public static void setWeeklyNotification(final Calendar cDueDate, final int current, final Context context) {
        final ParseQuery<ParseObject> query = ParseQuery.getQuery(GlobalConstants.parseWeek);

        query.orderByAscending("weekNumber");

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> weekListParse, ParseException e) {
                // the list is null when the query failed
                if (weekListParse != null) {
                    setWeeklyAlarms(weekListParse, current, cDueDate, context);
                }
            }
        });
    }

    /**
     * Sets an alarm for every row whose weekNumber is at or after current, including current
     * itself; with current 30 that is every row numbered 30 or higher.
     */
    public static void setWeeklyAlarms(List<ParseObject> weekListParse, int current, Calendar cDueDate, Context context) {
        for (ParseObject obj : weekListParse) {
            if (obj.getInt("weekNumber") >= current) {
                setWeeklyAlarm(obj, cDueDate, context);
            }
        }
    }

    /**
     * Returns a new calendar 14 days after the input and leaves the input unchanged.
     */
    public static Calendar getTwoWeeksDueDate(Calendar cDueDate) {
        Calendar dueAddTwoWks = Calendar.getInstance();

        dueAddTwoWks.setTime(cDueDate.getTime());
        dueAddTwoWks.add(Calendar.DATE, 14);
        return dueAddTwoWks;
    }

    /**
     * Example: 70 days before the due date, daysInBetween is 84 and the week is 42 - 84/7 = 30. On
     * the due date it is 42 - 14/7 = 40. The result is not clamped; getWeek does the clamping.
     */
    public static int getWeekFunc(Calendar cDueDate) {
        Calendar cNowDate = Calendar.getInstance();

        cNowDate.setTime(new Date());

        Calendar dueAddTwoWks = getTwoWeeksDueDate(cDueDate);

        // Partial days are dropped and then whole weeks by integer division. Past the anchor the
        // day count goes negative and truncates toward zero: -10 days gives -10 / 7 = -1, so the
        // week is 43.
        int daysInBetween = (int) ((dueAddTwoWks.getTimeInMillis() - cNowDate.getTimeInMillis()) / (1000 * 60 * 60 * 24));
        int week = GlobalConstants.totalWeeks - daysInBetween / 7;

        return week;
    }

    /**
     * The alarm fires at 09:30 on the anchor date minus (42 - weekNum + 1) weeks. For week 30 that
     * is (42 - 30 + 1) * -7 = -91 days from due date plus 14, which is 77 days before the due
     * date.
     */
    public static void setWeeklyAlarm(ParseObject week, Calendar cDueDate, Context context) {
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTime(cDueDate.getTime());

        int weekNum = week.getInt("weekNumber");

        // The row's objectId hash serves as both the PendingIntent request code and, after
        // ServiceExtend parses it back, the notification id. So each week gets its own alarm, and
        // scheduling the same week again with FLAG_CANCEL_CURRENT replaces its earlier alarm
        // instead of adding a second one.
        int newId = week.getObjectId().hashCode();
        // set intent, pending intent to eventually call service
        Intent alarmIntent = new Intent(context, ServiceExtend.class);

        alarmIntent.putExtra("message",week.get("summary").toString());
        alarmIntent.putExtra("title",week.get("name").toString());
        alarmIntent.putExtra("id",Integer.toString(newId));
        alarmIntent.putExtra("weekNum",weekNum);
        // ServiceExtend reads these extras; type "week" makes a tap open the week view for
        // weekNum.
        alarmIntent.putExtra("type","week");

        tmpCal.set(Calendar.HOUR_OF_DAY, 9);
        tmpCal.set(Calendar.MINUTE, 30);

        int dayDiff = (GlobalConstants.totalWeeks - weekNum + 1) * -7;
        tmpCal.add(Calendar.DAY_OF_YEAR, dayDiff);

        PendingIntent pendingIntent = PendingIntent.getService(context, newId,  alarmIntent,  PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; an alarm whose time has already
        // passed fires right away.
        alarm.set(AlarmManager.RTC_WAKEUP,  tmpCal.getTimeInMillis(), pendingIntent);
    }

    public static void setWeekParseObj(ParseObject pWeek) { GlobalUtil.week = pWeek;}

    public static ParseObject getWeekParseObj() { return week; }

    /**
     * Positions follow the order in which setNav adds items, from 0 for the profile screen to 10
     * for the messages screen; any other position goes to the home screen. Reordering setNav needs
     * the same change here.
     */
    public static Class selectItem(int position) {
        if (position == 0) {
            return ScreenProfile.class;
        } else if (position == 1) {
            return ScreenHome.class;
        } else if (position == 2) {
            return ScreenCalendar.class;
        } else if (position == 3) {
            return ScreenMyReminders.class;
        } else if (position == 4) {
            return ScreenMyNotes.class;
        } else if (position == 5) {
            return ScreenBigDayCheckList.class;
        } else if (position == 6) {
            return ScreenContractionCounter.class;
        } else if (position == 7) {
            return ScreenFeeding.class;
        } else if (position == 8) {
            return ScreenBabyNames.class;
        } else if (position == 9) {
            return ScreenResource.class;
        } else if (position == 10) {
            return ScreenNotificationsList.class;
        } else {
            return ScreenHome.class;
        }
    }

    /**
     * The view can be swapped while the timer runs; each tick writes to whichever view is
     * registered at that moment.
     */
    public static void setTimer(TextView pTxtViewCounter) { GlobalUtil.txtFeedCounter = pTxtViewCounter; }

    /**
     * Starts only when no timer exists, so calling it again while running doesn't reset the count.
     * The count restarts at 0 only on a fresh start.
     */
    public static void runTimer() {
        if(timer == null) {
            feedCounter = 0;

            timer = new CountDownTimer(GlobalConstants.feedCounterStart, 1000) {

                // The first tick comes at once, so the count is the elapsed whole seconds taken
                // from millisUntilFinished. Only minutes and seconds are shown and minutes wrap at
                // 60, so 3725 seconds shows 02:05.
                public void onTick(long millisUntilFinished) {
                    feedCounter = (int) ((GlobalConstants.feedCounterStart - millisUntilFinished) / 1000);

                    int intSeconds = feedCounter % 60;
                    int intMinutes = (feedCounter / 60) % 60;

                    if(txtFeedCounter != null) {
                        feedSeconds = Integer.toString(intSeconds).length() == 1 ? "0" + Integer.toString(intSeconds) : Integer.toString(intSeconds);
                        feedMinutes = Integer.toString(intMinutes).length() == 1 ? "0" + Integer.toString(intMinutes) : Integer.toString(intMinutes);
                        txtFeedCounter.setText(feedMinutes + ":" + feedSeconds);
                    }
                }

                public void onFinish() {

                }

            }.start();
        }
    }

    /**
     * Clearing the reference lets the next runTimer start fresh. feedCounter keeps its last value,
     * so getFeedCounter still reports the duration after a stop.
     */
    public static void stopTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Elapsed whole seconds as of the most recent tick.
     */
    public static int getFeedCounter() {
        return feedCounter;
    }

    public static CountDownTimer getTimer() {
        return timer;
    }

    public static void setCCTimer(TextView pTxtViewCounter) { GlobalUtil.txtContractionCounter = pTxtViewCounter; }

    /**
     * Uses the same pattern as runTimer with separate state, so both timers can run at once.
     */
    public static void runCCTimer() {
        if(ccTimer == null) {
            ccCounter = 0;

            ccTimer = new CountDownTimer(GlobalConstants.ccCounterStart, 1000) {

                public void onTick(long millisUntilFinished) {

                    // For example, with 362,379,000 ms remaining the count is 60 seconds, shown as
                    // "01:00".
                    ccCounter = (int) ((GlobalConstants.ccCounterStart - millisUntilFinished) / 1000);

                    int intSeconds = ccCounter % 60;
                    int intMinutes = (ccCounter / 60) % 60;

                    if(txtContractionCounter != null) {
                        ccSeconds = Integer.toString(intSeconds).length() == 1 ? "0" + Integer.toString(intSeconds) : Integer.toString(intSeconds);
                        ccMinutes = Integer.toString(intMinutes).length() == 1 ? "0" + Integer.toString(intMinutes) : Integer.toString(intMinutes);
                        txtContractionCounter.setText(ccMinutes + ":" + ccSeconds);
                    }
                }

                public void onFinish() {

                }

            }.start();
        }
    }

    /**
     * As with stopTimer, ccCounter keeps its last value after the timer is cleared.
     */
    public static void stopCCTimer() {
        if(ccTimer != null) {
            ccTimer.cancel();
            ccTimer = null;
        }
    }

    public static int getCCCounter() {
        return ccCounter;
    }

    public static CountDownTimer getCCTimer() {
        return ccTimer;
    }

    public static void setFeedingType(String pFeedingType) {
        GlobalUtil.feedingType = pFeedingType;
    }

    public static String getFeedingType() {
        return GlobalUtil.feedingType;
    }

    /**
     * The flag is kept in preferences, defaults to false and outlives the process; runTimer and
     * stopTimer don't change it.
     */
    public static boolean getIsFeedTimerOn(Context context) {
        return getSettings(context).getBoolean(GlobalConstants.feedTimer, false);
    }

    public static void setIsFeedTimerOn(Context context, boolean timerValue) {
        SharedPreferences.Editor editor = getSettings(context).edit();

        editor.putBoolean(GlobalConstants.feedTimer, timerValue);
        editor.commit();
    }

    /**
     * Appends eleven items in a fixed order that must match the positions in selectItem.
     */
    public static void setNav(NavDrawerListAdapter drawerAdapter, ArrayList<NavDrawerItem> navDrawerItems, ListView mDrawerList, Context context) {
        addNavItem(drawerAdapter, navDrawerItems, mDrawerList, context, "My Profile", R.drawable.icon_profile);
        addNavItem(drawerAdapter, navDrawerItems, mDrawerList, context, "Home", R.drawable.icon_home);
        addNavItem(drawerAdapter, navDrawerItems, mDrawerList, context, "Week by Week", R.drawable.icon_calendar);
        addNavItem(drawerAdapter, navDrawerItems, mDrawerList, context, "Reminders", R.drawable.icon_my_reminders);
        addNavItem(drawerAdapter, navDrawerItems, mDrawerList, context, "Notes", R.drawable.icon_my_notes);
        addNavItem(drawerAdapter, navDrawerItems, mDrawerList, context, "Checklist", R.drawable.icon_big_day);
        addNavItem(drawerAdapter, navDrawerItems, mDrawerList, context, "Contraction Counter", R.drawable.icon_counter);
        addNavItem(drawerAdapter, navDrawerItems, mDrawerList, context, "Feeding", R.drawable.icon_feeding_chart);
        addNavItem(drawerAdapter, navDrawerItems, mDrawerList, context, "Weekly Baby Names", R.drawable.icon_baby_names);
        addNavItem(drawerAdapter, navDrawerItems, mDrawerList, context, "Resources", R.drawable.icon_resources);
        addNavItem(drawerAdapter, navDrawerItems, mDrawerList, context, "Messages", R.drawable.icon_notifications);
    }

    /**
     * Each call appends to the caller's list and sets a new adapter on the ListView. The
     * reassigned parameter is local only, so the caller's adapter reference doesn't change, and
     * the list ends up showing the adapter built after the last item.
     */
    public static void addNavItem(NavDrawerListAdapter drawerAdapter, ArrayList<NavDrawerItem> navDrawerItems, ListView mDrawerList, Context context, String navTitle, int icon) {
        navDrawerItems.add(new NavDrawerItem(navTitle, icon));
        drawerAdapter = new NavDrawerListAdapter(context, navDrawerItems);
        mDrawerList.setAdapter(drawerAdapter);
    }
}
