/*
 * Robolectric tests of the week screens run against a Parse backend through the Parse SDK, driving
 * the screens as a user would. Most tests first call signedIn(73), which creates a user due in 73
 * days and waits until the app has scheduled its weekly alarms. mine then stores that user's
 * reminders and notes, and helpers open screens, read list rows, web content and toasts. Screens
 * share state with the tests through GlobalUtil's static setters and getters, such as the week to
 * view, the loaded week and the due date. Alarms are matched to their reminder or week by the id
 * extra in each saved intent, and fire replays one through ServiceExtend to check the notification
 * it posts.
 */
package org.midatix.kapiolanimaternityapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.midatix.kapiolanimaternityapp.Service.ServiceExtend;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalConstants;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The week screens: home, drawer, week by week, one week, reminders, notes and weekly notifications. */
@RunWith(RobolectricTestRunner.class)
public class WeekTest extends AppTestSupport {

    static Application app() { return RuntimeEnvironment.getApplication(); }

    /** A fresh signed-in user due in this many days, kept on the device as log-in keeps it. */
    static void signedIn(int daysToDue) throws Exception {
        // The same due date goes to the sign-up as a Date and into GlobalUtil as text, so the
        // server record and the device copy agree.
        signUp(unique("w"), "pw", today(daysToDue).getTime());
        GlobalUtil.setDueDate(app(), date(daysToDue));
        // Waiting only for a non-empty alarm list lets each test start after scheduling has begun;
        // the notification test waits separately for the exact count.
        waitFor("weekly alarms", () -> !alarms().isEmpty());
    }

    /**
     * Formats the date in the MM/dd/yyyy form that setDueDate is given here, and that the bounds
     * test writes straight into the preferences.
     */
    static String date(int plusDays) { return new SimpleDateFormat("MM/dd/yyyy").format(today(plusDays).getTime()); }

    /** Waits until every screen opened has closed its "Loading..." dialog, its last callback done. */
    static void settle() {
        // Passes at once when no dialog has been shown. Otherwise it polls until every dialog ever
        // shown is no longer showing.
        waitFor("screens to load", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /**
     * getFirst throws a ParseException when no Week has that number, so a missing seed fails the
     * test here.
     */
    static ParseObject week(int n) throws Exception {
        return ParseQuery.getQuery("Week").whereEqualTo("weekNumber", n).getFirst();
    }

    /**
     * Saves an object owned by the current user and linked to week weekNo, so signedIn must have
     * run first. The object is saved before it is returned, so its objectId exists for alarmsOf.
     */
    static ParseObject mine(String className, int weekNo, String field, Object value) throws Exception {
        ParseObject o = new ParseObject(className);
        o.put("createdBy", ParseUser.getCurrentUser());
        o.put("week", week(weekNo));
        o.put(field, value);
        // Notes get the "mychecklist" type that the note editor also writes, checked below. Every
        // other class gets a remindAt taken from today(weekNo).
        if (className.equals("TodoList")) o.put("type", "mychecklist");
        else o.put("remindAt", today(weekNo).getTime());
        o.save();
        return o;
    }

    static List<ParseObject> onServer(String className) throws Exception {
        // include("week") fetches each linked Week along with the item, so
        // getParseObject("week").getInt("weekNumber") works on the results without another query.
        return ParseQuery.getQuery(className).whereEqualTo("createdBy", ParseUser.getCurrentUser()).include("week").find();
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static String loaded(Activity a, int id) {
        WebView web = a.findViewById(id);
        // Returns "" until the WebView has loaded any data, so contains() checks inside waitFor
        // can poll without a null check.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    static ListView list(Activity a, int id) { return a.findViewById(id); }

    static int count(Activity a, int id) {
        ListView l = a.findViewById(id);
        // Gives -1 while the list or its adapter is missing, so a wait on count(...) == N keeps
        // polling until the adapter is in place.
        return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    /**
     * Builds a fresh row view from the adapter with no recycled view, so any position can be
     * checked, including rows not laid out on screen.
     */
    static View row(ListView list, int position) { return list.getAdapter().getView(position, null, list); }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A navigation to the wrong screen fails here with both class names, before any activity
        // is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * The intent saved inside the alarm's PendingIntent, which carries the extras the app put in
     * it.
     */
    static Intent alarmIntent(ScheduledAlarm alarm) { return shadowOf(alarm.operation).getSavedIntent(); }

    /** The pending alarms of this reminder or week: the app keys them by the objectId's hash. */
    static List<ScheduledAlarm> alarmsOf(ParseObject o) {
        // The app writes the id extra as the decimal text of objectId.hashCode(), so this string
        // is what an alarm for the object carries. The result can be empty, and callers that take
        // get(0) then fail.
        String id = Integer.toString(o.getObjectId().hashCode());
        return alarms().stream().filter(a -> id.equals(alarmIntent(a).getStringExtra("id"))).collect(Collectors.toList());
    }

    /** Starts ServiceExtend as this alarm starts it and returns the notification it posts. */
    static Notification fire(ScheduledAlarm alarm) {
        // The service is started with flags 0 and start id 1, as the system would start it for the
        // alarm. The newest posted notification is returned, so calling this with nothing posted
        // throws IndexOutOfBoundsException.
        Robolectric.buildService(ServiceExtend.class, alarmIntent(alarm)).create().startCommand(0, 1);
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    static Intent tap(Notification n) { return shadowOf(n.contentIntent).getSavedIntent(); }

    /**
     * Clicks the positive button of the latest dialog, which must be an AlertDialog.
     */
    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Picks a date and a time in the editor's dialogs, as a user does. */
    static void pick(ScreenAddReminder editor, Calendar at) {
        // The code relies on focusing the date field to bring up a DatePickerDialog, so the latest
        // dialog is the date picker.
        editor.findViewById(R.id.datePickerReminder).requestFocus();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as DatePicker's are, so the month passes through
        // unchanged.
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the callbacks the click posted, so the field is filled in
        // before the time field is focused.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.timePickerReminder).requestFocus();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Save sits in the action bar's custom view, not in the editor's content layout.
     */
    static void save(Activity editor) { editor.getActionBar().getCustomView().findViewById(R.id.txtSave).performClick(); }

    /** Saves while the server refuses the action; the editor must stay open and show the error. */
    static void refusedSave(Activity editor, String className, String action) throws Exception {
        // The toast count taken before the save lets the wait below see the new toast rather than
        // an older one.
        int toasts = ShadowToast.shownToastCount();
        // The refusal ends when the try block closes, after the answer has arrived, so later saves
        // in the same test reach the server.
        try (AutoCloseable refused = refuse(className, action)) {
            save(editor);
            waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
        }
        String shown = ShadowToast.getTextOfLatestToast();
        assertTrue(shown, shown.startsWith((className.equals("Reminder") ? "Reminder" : "Note") + " save error: Permission denied"));
        assertFalse(editor.isFinishing());
    }

    /** Opens week N as a tap in the week list does, and waits for its summary. */
    static ScreenCalendarMyTabView openWeek(int n) {
        // The week number is stored before the screen is built because the screen reads it when it
        // opens.
        GlobalUtil.setWeekToView(app(), n);
        ScreenCalendarMyTabView view = Robolectric.buildActivity(ScreenCalendarMyTabView.class).setup().get();
        // The trailing period keeps the match exact: "week 2." is not contained in "week 20.".
        waitFor("week contents", () -> loaded(view, R.id.webViewWeekSummaryBody).contains("week " + n + "."));
        return view;
    }

    @Test
    public void homeShowsTheCurrentWeekAndOpensItsScreens() throws Exception {
        signedIn(73); // 42 - (73 + 14 - 1) / 7 = week 30, 72 whole days left
        ScreenHome home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        View root = home.getWindow().getDecorView();
        // The title is filled in asynchronously, so the test waits for it; the summary and days
        // are read once it appears.
        waitFor("week", () -> text(root, R.id.txtWeekTitle).equals("Week 30"));
        assertEquals("Week 30 of your pregnancy.", text(root, R.id.txtSummary));
        assertEquals("72", text(root, R.id.txtDays));
        // The config texts arrive separately from the week, so they get their own wait.
        waitFor("config", () -> text(root, R.id.txtbabyNameTitle).equals("Baby Names of the Week"));
        assertEquals("Kai, Leilani, Makana and Noelani", text(root, R.id.txtBabyName));
        waitFor("checklist", () -> loaded(home, R.id.webViewAlertContent).contains("book your week 30 visit"));

        home.goToCurrentWeek(null);
        // The week screen is started for a result, while baby names and the checklist are started
        // plainly, so they are read from different shadow queues.
        open(ScreenCalendarMyTabView.class, shadowOf(home).getNextStartedActivityForResult().intent);
        assertEquals(30, GlobalUtil.getWeekToView(app()));
        home.goToBabyNames(null);
        open(ScreenBabyNames.class, shadowOf(home).getNextStartedActivity());
        home.goToCheckList(null);
        open(ScreenBigDayCheckList.class, shadowOf(home).getNextStartedActivity());
        // Lets the opened screens close their loading dialogs before the test ends.
        settle();
    }

    @Test
    public void everyDrawerScreenListsTheElevenItemsAndOpensTheTappedOne() throws Exception {
        signedIn(73);
        String[] titles = {"My Profile", "Home", "Week by Week", "Reminders", "Notes", "Checklist",
                "Contraction Counter", "Feeding", "Weekly Baby Names", "Resources", "Messages"};
        int[] icons = {R.drawable.icon_profile, R.drawable.icon_home, R.drawable.icon_calendar,
                R.drawable.icon_my_reminders, R.drawable.icon_my_notes, R.drawable.icon_big_day,
                R.drawable.icon_counter, R.drawable.icon_feeding_chart, R.drawable.icon_baby_names,
                R.drawable.icon_resources, R.drawable.icon_notifications};
        // Each of the eleven screens comes from selectItem and must show the same drawer rows and
        // icons.
        for (int screen = 0; screen < 11; screen++) {
            Activity a = (Activity) Robolectric.buildActivity(GlobalUtil.selectItem(screen)).setup().get();
            settle();
            ListView drawer = list(a, R.id.left_drawer);
            assertEquals(11, drawer.getAdapter().getCount());
            for (int i = 0; i < 11; i++) {
                View row = row(drawer, i);
                assertEquals(titles[i], text(row, R.id.title));
                ImageView icon = row.findViewById(R.id.icon);
                // The icon is identified by the resource id its drawable was created from.
                assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
            // Tap index 10 - screen gives each screen a different item: screen 0 taps item 10, and
            // screen 10 taps item 0, so every item is tapped once.
            int tap = 10 - screen;
            drawer.performItemClick(null, tap, tap);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(GlobalUtil.selectItem(tap).getName(), next.getComponent().getClassName());
        }
        // Index 11 lies past the drawer's last item and still maps to ScreenHome.
        assertEquals(ScreenHome.class, GlobalUtil.selectItem(11));
    }

    @Test
    public void weekByWeekListsAllWeeksWithTheirFlagsAndOpensTheTappedWeek() throws Exception {
        signedIn(73);
        mine("Reminder", 5, "message", "Scan");
        mine("TodoList", 7, "bodyContent", "Ask about iron");
        ScreenCalendar calendar = Robolectric.buildActivity(ScreenCalendar.class).setup().get();
        ListView weeks = list(calendar, R.id.calendarList);
        waitFor("weeks", () -> weeks.getAdapter() != null && weeks.getAdapter().getCount() == 42);
        for (int i = 0; i < 42; i++) {
            View row = row(weeks, i);
            assertEquals("Week " + (i + 1), text(row, R.id.txtTitle));
            // Row 29 is week 30, the current week for a due date 73 days away, and only that row
            // shows its summary.
            assertEquals(i == 29, row.findViewById(R.id.txtSummary).getVisibility() == View.VISIBLE);
            // The reminder seeded in week 5 flags row 4, and the note in week 7 flags row 6, since
            // rows are numbered from week 1.
            assertEquals(i == 4, row.findViewById(R.id.imgCalReminder).getVisibility() == View.VISIBLE);
            assertEquals(i == 6, row.findViewById(R.id.imgCalNote).getVisibility() == View.VISIBLE);
        }
        assertEquals("Week 30 of your pregnancy.", text(row(weeks, 29), R.id.txtSummary));
        // Position 11 is week 12, which the opened screen must find stored as the week to view.
        weeks.performItemClick(null, 11, 11);
        open(ScreenCalendarMyTabView.class, shadowOf(calendar).getNextStartedActivityForResult().intent);
        assertEquals(12, GlobalUtil.getWeekToView(app()));
        settle();
    }

    @Test
    public void weekScreensCloseTheirDialogWhenTheServerRefusesTheWeekOrItsContents() throws Exception {
        signedIn(73);
        GlobalUtil.setWeekToView(app(), 20);
        // Both screens are built while Week queries fail, and the test passes only if settle sees
        // every loading dialog closed.
        try (AutoCloseable refused = refuse("Week", "find")) {
            Robolectric.buildActivity(ScreenCalendar.class).setup();
            Robolectric.buildActivity(ScreenCalendarMyTabView.class).setup();
            settle();
        }
        // The second block refuses only the Content query, after the week itself loads, and the
        // same dialog rule applies.
        try (AutoCloseable refused = refuse("Content", "find")) {
            Robolectric.buildActivity(ScreenCalendarMyTabView.class).setup();
            settle();
        }
    }

    @Test
    public void weekAndListScreensLeftBeforeTheirAnswersArriveIgnoreThem() throws Exception {
        signedIn(73);
        GlobalUtil.setWeekToView(app(), 20);
        // Started and left at once: their queries are sent, and answered only after they are gone.
        Robolectric.buildActivity(ScreenCalendarMyTabView.class).create().start().stop().destroy();
        Robolectric.buildActivity(ScreenMyReminders.class).create().start().stop().destroy();
        Robolectric.buildActivity(ScreenMyNotes.class).create().start().stop().destroy();
        // Clearing the stored week makes the wait below see the week loaded by this screen, not
        // one left by an earlier screen.
        GlobalUtil.setWeekParseObj(null);
        ActivityController<ScreenCalendarMyTabView> week = Robolectric.buildActivity(ScreenCalendarMyTabView.class).create().start();
        waitFor("the week", () -> GlobalUtil.getWeekParseObj() != null); // its contents and image still to come
        week.stop().destroy();
        // No assertion follows; the two-second pause keeps the test running while the late answers
        // reach the destroyed screens.
        long until = System.currentTimeMillis() + 2000;
        waitFor("the answers", () -> System.currentTimeMillis() > until);
    }

    @Test
    public void aRecreatedWeekKeepsTheShownTabSelected() throws Exception {
        signedIn(73);
        GlobalUtil.setWeekToView(app(), 20);
        ActivityController<ScreenCalendarMyTabView> week = Robolectric.buildActivity(ScreenCalendarMyTabView.class).setup();
        settle();
        // Opens the notes tab; the week has no notes, so the empty-notes text marks that the tab
        // has loaded.
        week.get().findViewById(R.id.myNotesLayout).performClick();
        waitFor("no notes", () -> week.get().findViewById(R.id.txtNoNotes) != null);
        settle();
        // recreate() destroys and rebuilds the activity, so the tab must be restored from the
        // saved state.
        week.recreate();
        waitFor("no notes again", () -> week.get().findViewById(R.id.txtNoNotes) != null);
        settle();
        // The selected tab's label is white, so notes must still be selected and the summary tab
        // must not be.
        assertEquals(Color.WHITE, ((TextView) week.get().findViewById(R.id.txtNote)).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) week.get().findViewById(R.id.txtSummary)).getCurrentTextColor());
    }

    @Test
    public void oneWeekShowsItsSummaryImageAndOnlyItsOwnItems() throws Exception {
        signedIn(73);
        mine("Reminder", 20, "message", "Glucose test");
        // The reminder in week 21 must not appear in week 20's list.
        mine("Reminder", 21, "message", "Other week");
        ScreenCalendarMyTabView view = openWeek(20);
        TextView title = view.getActionBar().getCustomView().findViewById(R.id.txtText);
        assertEquals("Week 20", title.getText().toString());
        waitFor("body", () -> loaded(view, R.id.webViewWeekSummaryChecklist).contains("Checklist for week 20."));
        assertTrue(loaded(view, R.id.webViewWeekSummaryBaby).contains("Your baby in week 20."));
        ImageView image = view.findViewById(R.id.imgWeekSummary);
        waitFor("image", () -> image.getVisibility() == View.VISIBLE);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth()); // the seeded 64x48 PNG

        view.findViewById(R.id.myReminderLayout).performClick();
        waitFor("reminders", () -> count(view, R.id.myRemindersList) == 1);
        assertEquals("Glucose test", text(row(list(view, R.id.myRemindersList), 0), R.id.txtReminderItem));
        view.findViewById(R.id.myNotesLayout).performClick();
        // The empty-notes view may not exist until the tab loads, so it is null-checked before its
        // visibility is read.
        waitFor("no notes", () -> view.findViewById(R.id.txtNoNotes) != null
                && view.findViewById(R.id.txtNoNotes).getVisibility() == View.VISIBLE);
    }

    @Test
    public void addAndEditAReminderFromTheWeekView() throws Exception {
        signedIn(73);
        ScreenCalendarMyTabView view = openWeek(20);
        view.addReminder(null);
        Intent add = shadowOf(view).getNextStartedActivityForResult().intent;
        ScreenAddReminder editor = open(ScreenAddReminder.class, add);
        ((EditText) editor.findViewById(R.id.editReminderMessage)).setText("Glucose test");
        save(editor);
        // Saving with no date and time shows this toast and stores nothing on the server.
        assertEquals("Date and Time cannot be blank.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, onServer("Reminder").size());
        // Today plus 10 days at 12:05, which the time field shows as "12:05 PM".
        Calendar at = today(10);
        at.set(Calendar.HOUR_OF_DAY, 12);
        at.set(Calendar.MINUTE, 5);
        pick(editor, at);
        assertEquals("12:05 PM", text(editor.getWindow().getDecorView(), R.id.timePickerReminder));
        save(editor);
        waitFor("saved", editor::isFinishing);
        ParseObject saved = onServer("Reminder").get(0);
        assertEquals("Glucose test", saved.getString("message"));
        assertEquals(20, saved.getParseObject("week").getInt("weekNumber"));
        assertEquals(at.getTime(), saved.getDate("remindAt"));
        // The alarm fires at the same millisecond as the stored remindAt.
        assertEquals(at.getTimeInMillis(), alarmsOf(saved).get(0).triggerAtTime);
        assertEquals(ServiceExtend.class.getName(), alarmIntent(alarmsOf(saved).get(0)).getComponent().getClassName());

        // Firing the alarm posts a notification with the reminder's text, and tapping it opens the
        // reminders list.
        Notification n = fire(alarmsOf(saved).get(0));
        assertEquals("Glucose test", shadowOf(n).getContentText());
        assertEquals(ScreenMyReminders.class.getName(), tap(n).getComponent().getClassName());

        // A RESULT_OK from the editor makes the week screen reload its reminder list.
        shadowOf(view).receiveResult(add, Activity.RESULT_OK, null);
        waitFor("listed", () -> count(view, R.id.myRemindersList) == 1);
        list(view, R.id.myRemindersList).performItemClick(null, 0, 0);
        Intent editIntent = shadowOf(view).getNextStartedActivityForResult().intent;
        ScreenAddReminder edit = open(ScreenAddReminder.class, editIntent);
        assertEquals("Glucose test", text(edit.getWindow().getDecorView(), R.id.editReminderMessage));
        assertEquals("12:05 PM", text(edit.getWindow().getDecorView(), R.id.timePickerReminder));
        ((EditText) edit.findViewById(R.id.editReminderMessage)).setText("Glucose test, fasting");
        // The edit moves the reminder one day later.
        at.add(Calendar.DATE, 1);
        pick(edit, at);
        save(edit);
        waitFor("edited", edit::isFinishing);
        assertEquals("Glucose test, fasting", onServer("Reminder").get(0).getString("message"));
        assertEquals(at.getTime(), onServer("Reminder").get(0).getDate("remindAt"));
        // Still exactly one alarm, at the new time: the edit replaces the alarm keyed by the same
        // objectId hash rather than adding another.
        assertEquals(1, alarmsOf(saved).size());
        assertEquals(at.getTimeInMillis(), alarmsOf(saved).get(0).triggerAtTime);
        shadowOf(view).receiveResult(editIntent, Activity.RESULT_OK, null);
        waitFor("relisted", () -> text(row(list(view, R.id.myRemindersList), 0), R.id.txtReminderItem).endsWith("fasting"));
    }

    @Test
    public void addAndEditANoteFromTheWeekView() throws Exception {
        signedIn(73);
        ScreenCalendarMyTabView view = openWeek(20);
        view.addNote(null);
        Intent add = shadowOf(view).getNextStartedActivityForResult().intent;
        ScreenAddNote editor = open(ScreenAddNote.class, add);
        ((EditText) editor.findViewById(R.id.editNoteContent)).setText("Ask about iron");
        save(editor);
        waitFor("saved", editor::isFinishing);
        ParseObject saved = onServer("TodoList").get(0);
        assertEquals("mychecklist", saved.getString("type"));
        assertEquals(20, saved.getParseObject("week").getInt("weekNumber"));
        shadowOf(view).receiveResult(add, Activity.RESULT_OK, null);
        waitFor("listed", () -> count(view, R.id.myNotesList) == 1);
        assertEquals("Ask about iron", text(row(list(view, R.id.myNotesList), 0), R.id.txtNoteItem));
        list(view, R.id.myNotesList).performItemClick(null, 0, 0);
        ScreenAddNote edit = open(ScreenAddNote.class, shadowOf(view).getNextStartedActivityForResult().intent);
        ((EditText) edit.findViewById(R.id.editNoteContent)).setText("Ask about iron and folate");
        save(edit);
        waitFor("edited", edit::isFinishing);
        assertEquals("Ask about iron and folate", onServer("TodoList").get(0).getString("bodyContent"));
    }

    @Test
    public void reminderAndNoteEditorsStayOpenWithTheErrorWhenTheServerRefusesTheSave() throws Exception {
        signedIn(73);
        mine("Reminder", 20, "message", "Scan");
        mine("TodoList", 20, "bodyContent", "Iron");
        ScreenCalendarMyTabView view = openWeek(20);
        view.addReminder(null);
        ScreenAddReminder reminder = open(ScreenAddReminder.class, shadowOf(view).getNextStartedActivityForResult().intent);
        pick(reminder, today(10));
        refusedSave(reminder, "Reminder", "create");
        view.addNote(null);
        // The note editor is refused on create just as the reminder editor is.
        refusedSave(open(ScreenAddNote.class, shadowOf(view).getNextStartedActivityForResult().intent), "TodoList", "create");

        // The lists are reloaded so the seeded reminder and note can be opened for the update
        // case.
        view.loadMyReminders(null);
        waitFor("reminders", () -> count(view, R.id.myRemindersList) == 1);
        list(view, R.id.myRemindersList).performItemClick(null, 0, 0);
        refusedSave(open(ScreenAddReminder.class, shadowOf(view).getNextStartedActivityForResult().intent), "Reminder", "update");
        view.loadMyNotes(null);
        waitFor("notes", () -> count(view, R.id.myNotesList) == 1);
        list(view, R.id.myNotesList).performItemClick(null, 0, 0);
        ScreenAddNote note = open(ScreenAddNote.class, shadowOf(view).getNextStartedActivityForResult().intent);
        ((EditText) note.findViewById(R.id.editNoteContent)).setText("Iron and folate");
        refusedSave(note, "TodoList", "update");
        assertEquals("Scan", onServer("Reminder").get(0).getString("message"));
        assertEquals("Iron", onServer("TodoList").get(0).getString("bodyContent"));
        // Sizes are non-negative, so a product of 1 means the server holds exactly one reminder
        // and one note, and none of the refused saves went through.
        assertEquals(1, onServer("Reminder").size() * onServer("TodoList").size());
    }

    @Test
    public void allRemindersAndAllNotesListEveryWeekAndEditAndDelete() throws Exception {
        signedIn(73);
        // The Scan reminder is kept so its alarm can be checked after the edit and the delete.
        ParseObject scan = mine("Reminder", 3, "message", "Scan");
        mine("Reminder", 9, "message", "Bloods");
        mine("TodoList", 5, "bodyContent", "Folate");
        mine("TodoList", 7, "bodyContent", "Iron");

        ScreenMyReminders reminders = Robolectric.buildActivity(ScreenMyReminders.class).setup().get();
        ListView list = list(reminders, R.id.myRemindersList);
        waitFor("reminders", () -> count(reminders, R.id.myRemindersList) == 2);
        // Reminders are expected in the order week 3, week 9; notes below are expected as week 7,
        // then week 5.
        assertEquals("Scan", text(row(list, 0), R.id.txtReminderItem));
        assertEquals("Week 3", text(row(list, 0), R.id.txtReminderWeek));
        assertEquals("Week 9", text(row(list, 1), R.id.txtReminderWeek));
        list.performItemClick(null, 0, 0);
        ScreenAddReminder edit = open(ScreenAddReminder.class, shadowOf(reminders).getNextStartedActivityForResult().intent);
        assertEquals(ScreenMyReminders.class.getName(), edit.getParentActivityIntent().getComponent().getClassName());
        // Saving without changes keeps a single alarm for the reminder.
        save(edit);
        waitFor("saved", edit::isFinishing);
        assertEquals(1, alarmsOf(scan).size());
        // A long press on row 0 and a confirm delete Scan, and its pending alarm must be cancelled
        // as well.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        yes();
        waitFor("reload", () -> count(reminders, R.id.myRemindersList) == 1);
        assertEquals("Bloods", onServer("Reminder").get(0).getString("message"));
        assertEquals(0, alarmsOf(scan).size());

        ScreenMyNotes notes = Robolectric.buildActivity(ScreenMyNotes.class).setup().get();
        ListView noteList = list(notes, R.id.myNotesList);
        waitFor("notes", () -> count(notes, R.id.myNotesList) == 2);
        assertEquals("Iron", text(row(noteList, 0), R.id.txtNoteItem));
        assertEquals("Week 7", text(row(noteList, 0), R.id.txtNoteWeek));
        assertEquals("Week 5", text(row(noteList, 1), R.id.txtNoteWeek));
        noteList.performItemClick(null, 0, 0);
        ScreenAddNote editNote = open(ScreenAddNote.class, shadowOf(notes).getNextStartedActivityForResult().intent);
        assertEquals("Iron", text(editNote.getWindow().getDecorView(), R.id.editNoteContent));
        // Both editors name the list they were opened from as their parent, so Up returns there.
        assertEquals(ScreenMyNotes.class.getName(), editNote.getParentActivityIntent().getComponent().getClassName());
        noteList.getOnItemLongClickListener().onItemLongClick(noteList, null, 0, 0);
        yes();
        waitFor("reload", () -> count(notes, R.id.myNotesList) == 1);
        assertEquals("Folate", onServer("TodoList").get(0).getString("bodyContent"));
    }

    @Test
    public void savingADueDateSchedulesWeeklyNotificationsThatOpenTheirWeek() throws Exception {
        signedIn(73); // current week 30: alarms for weeks 30..42
        // 13 alarms, one for each week from 30 to 42.
        waitFor("alarms", () -> alarms().size() == 13);
        for (int n = 30; n <= 42; n++) {
            ParseObject week = week(n);
            Intent intent = alarmIntent(alarmsOf(week).get(0));
            assertEquals("week", intent.getStringExtra("type"));
            assertEquals(n, intent.getIntExtra("weekNum", 0));
            // The alarm day for week n is today + 87 - 7 × (43 - n). For week 30 that is -4, four
            // days ago at 9:30; for week 42 it is day 80.
            Calendar at = today(73 + 14 - 7 * (43 - n));
            at.set(Calendar.HOUR_OF_DAY, 9);
            at.set(Calendar.MINUTE, 30);
            assertEquals(at.getTimeInMillis(), alarmsOf(week).get(0).triggerAtTime);
        }
        Notification n = fire(alarmsOf(week(31)).get(0));
        assertEquals("Week 31", shadowOf(n).getContentTitle());
        assertEquals("Week 31 of your pregnancy.", shadowOf(n).getContentText());
        // Week 38's later notification must not replace week 31's tap intent, which still opens
        // week 31.
        fire(alarmsOf(week(38)).get(0)); // a later notification leaves week 31's tap working, on week 31
        n.contentIntent.send();
        // The notification is sent outside any activity, so the started screen is read from the
        // application's shadow.
        ScreenCalendarMyTabView opened = open(ScreenCalendarMyTabView.class, shadowOf(app()).getNextStartedActivity());
        waitFor("week 31", () -> loaded(opened, R.id.webViewWeekSummaryBody).contains("week 31."));
    }

    @Test
    public void weekAndDaysLeftFollowTheDueDateWithinTheirBounds() {
        // Each case is {days until due, week, days left}, using week = 42 - (days + 13) / 7 with
        // integer division. 0 gives 41 with days left held at 0. -100 gives 54, held at 42. 284
        // gives 0, raised to 1. 296 gives -2, raised to 1, with days left capped at 294.
        int[][] cases = {{73, 30, 72}, {1, 40, 0}, {0, 41, 0}, {-100, 42, 0}, {284, 1, 283}, {296, 1, 294}};
        for (int[] c : cases) {
            app().getSharedPreferences(GlobalConstants.PREFS_NAME, 0).edit().putString(GlobalConstants.DueDate, date(c[0])).commit();
            assertEquals("week, due in " + c[0], c[1], GlobalUtil.getWeek(app()));
            assertEquals("days left, due in " + c[0], c[2], GlobalUtil.getDaysLeft(app()));
        }
        // A due date that is not a date is kept, yet week and days left become -1. No alarms are
        // scheduled, and nothing signed in earlier in this test has scheduled any.
        GlobalUtil.setDueDate(app(), "soon"); // kept, but no alarms
        assertEquals(-1, GlobalUtil.getWeek(app()));
        assertEquals(-1, GlobalUtil.getDaysLeft(app()));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void reminderAndNoteFlagsMatchTheWeekNumberOfLoadedItems() {
        ParseObject week5 = new ParseObject("Week");
        week5.put("weekNumber", 5);
        ParseObject inWeek5 = new ParseObject("Reminder");
        inWeek5.put("week", week5);
        // The first reminder has no week, so the flags must skip items without one.
        List<ParseObject> items = Arrays.asList(new ParseObject("Reminder"), inWeek5);
        GlobalUtil.setMyReminders(null);
        GlobalUtil.setMyNotes(null);
        // With both lists null, neither flag is set.
        assertFalse(GlobalUtil.containsReminder(5) || GlobalUtil.containsNote(5));
        GlobalUtil.setMyReminders(items);
        assertTrue(GlobalUtil.containsReminder(5));
        // Reminders are loaded but notes are still null, so the note flag stays false even for
        // week 5.
        assertFalse(GlobalUtil.containsReminder(6) || GlobalUtil.containsNote(5));
        GlobalUtil.setMyNotes(items);
        assertTrue(GlobalUtil.containsNote(5));
        assertFalse(GlobalUtil.containsNote(4));
    }
}
