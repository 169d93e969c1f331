/*
 * Exercises the feeding screen against the Parse server: choosing a feeding kind, timing it and
 * saving it, then listing, editing and deleting records in the log tab. Records are seeded with
 * the feeding helper, the timer and log fragments are reached through the fragment manager's
 * container, and logTab forces the tab switch to finish before its list is read. The adapter-level
 * test fixes the duration text and the hiding of bottle details on breast rows, also when a bottle
 * row's view is reused. The feeding timer is stopped before every test so a run from an earlier
 * test does not carry over.
 */
package org.midatix.kapiolanimaternityapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.midatix.kapiolanimaternityapp.ListViews.GeneralItem;
import org.midatix.kapiolanimaternityapp.ListViews.GeneralItemListAdapter;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedingTest extends AppTestSupport {

    /**
     * Stops the feeding timer (stopTimer, not the counter's stopCCTimer) so a run left by an
     * earlier test does not affect the new screen.
     */
    @Before
    public void noTimerLeft() {
        GlobalUtil.stopTimer();
    }

    /**
     * Zero until the adapter is set and at least one child is laid out, so waiting on it also
     * waits for the drawn rows that getChildAt and performLongClick use.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null || list.getChildCount() == 0 ? 0 : list.getAdapter().getCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Assumes the view's background is a ColorDrawable; the cast fails otherwise.
     */
    private static int background(View view, int id) {
        return ((ColorDrawable) view.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void timerMarksChoiceSavesAndLists() throws Exception {
        ParseUser user = signUp(unique("feed"), "secret1", null);
        ScreenFeeding screen = Robolectric.buildActivity(ScreenFeeding.class).setup().get();
        // The timer fragment is the one the container holds when the screen first opens.
        ScreenFeeding.PlaceholderFragment timer = (ScreenFeeding.PlaceholderFragment) screen.getFragmentManager().findFragmentById(R.id.container);
        View root = timer.getView();
        // A chosen feeding kind is painted lightGreen and the others blueBGColor.
        int on = screen.getResources().getColor(R.color.lightGreen), off = screen.getResources().getColor(R.color.blueBGColor);

        // Each tap selects one kind and repaints the previously chosen one; the bottle spinners
        // appear only once Bottle is chosen.
        timer.layoutLeftBreast.performClick();
        assertEquals(on, background(root, R.id.layoutLeftBreast));
        assertEquals(off, background(root, R.id.layoutRightBreast));
        assertEquals(View.GONE, timer.spnBttlType.getVisibility());
        timer.layoutRightBreast.performClick();
        assertEquals(on, background(root, R.id.layoutRightBreast));
        assertEquals(off, background(root, R.id.layoutLeftBreast));
        timer.layoutBottle.performClick();
        assertEquals(on, background(root, R.id.layoutBottle));
        assertEquals(off, background(root, R.id.layoutRightBreast));
        assertEquals(View.VISIBLE, timer.spnBttlType.getVisibility());
        assertEquals(View.VISIBLE, timer.spnBttlAmt.getVisibility());
        // Index 1 of the type spinner and index 3 of the amount spinner are saved below as "Breast
        // Milk" and "4 oz".
        timer.spnBttlType.setSelection(1);
        timer.spnBttlAmt.setSelection(3);

        timer.startBttn.performClick();
        // 75 s of looper time reads "01:15" and is saved as a 75000 ms span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        assertEquals("01:15", text(root, R.id.txtFeedingTimer));
        timer.stopBttn.performClick();
        ListView list = (ListView) root.findViewById(R.id.myFeedingLogList);
        waitFor("the saved feeding listed", () -> rows(list) == 1);
        ParseObject saved = ParseQuery.getQuery("FeedingChart").whereEqualTo("createdBy", user).getFirst();
        assertEquals(75000, saved.getDate("endAt").getTime() - saved.getDate("startAt").getTime());
        assertEquals("Bottle", saved.getString("feedingType"));
        assertEquals("Breast Milk", saved.getString("bottleType"));
        assertEquals("4 oz", saved.getString("bottleAmount"));
        View row = list.getChildAt(0);
        // Log rows show minutes without zero padding, and a bottle row shows the amount followed
        // by the type.
        assertEquals("1m 15s ", text(row, R.id.txtfeedingLogMinutes));
        assertEquals("4 oz Breast Milk", text(row, R.id.txtfeedingLogBottle));
    }

    /**
     * Bottle records always get the same type and amount, which the edit test then changes; other
     * kinds leave both fields unset.
     */
    private static ParseObject feeding(ParseUser user, long start, long seconds, String type) throws Exception {
        ParseObject f = new ParseObject("FeedingChart");
        f.put("startAt", new Date(start));
        f.put("endAt", new Date(start + seconds * 1000));
        f.put("feedingType", type);
        if (type.equals("Bottle")) {
            f.put("bottleType", "Breast Milk");
            f.put("bottleAmount", "4 oz");
        }
        f.put("createdBy", user);
        f.save();
        return f;
    }

    /**
     * executePendingTransactions makes the tab change take effect at once, so the container
     * already holds the log fragment when its list is looked up.
     */
    private static ListView logTab(ScreenFeeding screen) {
        screen.findViewById(R.id.layoutFeedingLog).performClick();
        screen.getFragmentManager().executePendingTransactions();
        return (ListView) screen.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.myFeedingLogList);
    }

    @Test
    public void logListsEditsAndDeletes() throws Exception {
        ParseUser user = signUp(unique("log"), "secret1", null);
        ScreenFeeding empty = Robolectric.buildActivity(ScreenFeeding.class).setup().get();
        logTab(empty);
        // A user with no records must see the empty-log message.
        waitFor("no feedings", () -> empty.findViewById(R.id.txtNoFeedings).getVisibility() == View.VISIBLE);

        // Month 0 is January, so this is 10:00 on 15 January 2030 in the default time zone; the
        // left breast record starts an hour earlier and lasts 300 s, the bottle record lasts 765
        // s.
        long start = new GregorianCalendar(2030, 0, 15, 10, 0).getTimeInMillis();
        feeding(user, start - 3600000, 300, "Left Breast");
        ParseObject bottle = feeding(user, start, 765, "Bottle");
        ScreenFeeding screen = Robolectric.buildActivity(ScreenFeeding.class).setup().get();
        ListView list = logTab(screen);
        waitFor("two rows", () -> rows(list) == 2);
        // Newest first: the bottle record, which started later, is row 0, and the empty-log
        // message is hidden.
        assertEquals("Bottle", text(list.getChildAt(0), R.id.txtfeedingLogType));
        assertEquals("Left Breast", text(list.getChildAt(1), R.id.txtfeedingLogType));
        assertEquals(View.GONE, screen.findViewById(R.id.txtNoFeedings).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The item click starts the entry screen for a result; building that screen from the same
        // intent shows the tapped record.
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        ScreenFeedingEntry entry = Robolectric.buildActivity(ScreenFeedingEntry.class, open).setup().get();
        assertEquals("January 15, 2030", text(entry.getWindow().getDecorView(), R.id.txtfeedingLogDateItem));
        // 765 s is 12m45s, so the end time reads 10:12 AM with the seconds dropped.
        assertEquals("10:00 AM - 10:12 AM", text(entry.getWindow().getDecorView(), R.id.txtfeedingLogTimeItem));
        assertEquals("12m 45s ", text(entry.getWindow().getDecorView(), R.id.txtfeedingLogMinutes));
        assertEquals("Breast Milk", entry.spnBttle.getSelectedItem());
        assertEquals("4 oz", entry.spnAmt.getSelectedItem());
        // Indices 0 and 1 must be stored as "Formula" and "2 oz" once Save has finished the entry
        // screen; fetch re-reads the record from the server.
        entry.spnBttle.setSelection(0);
        entry.spnAmt.setSelection(1);
        entry.getActionBar().getCustomView().findViewById(R.id.txtSave).performClick();
        waitFor("the entry to close", entry::isFinishing);
        bottle.fetch();
        assertEquals("Formula", bottle.getString("bottleType"));
        assertEquals("2 oz", bottle.getString("bottleAmount"));

        // Deleting the older left breast row leaves only the bottle record, both on the server and
        // in the list.
        list.getChildAt(1).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("one row left", () -> rows(list) == 1);
        assertEquals(1, ParseQuery.getQuery("FeedingChart").whereEqualTo("createdBy", user).count());
        assertEquals("Bottle", text(list.getChildAt(0), R.id.txtfeedingLogType));
    }

    @Test
    public void tabsLeftMidLoadAndRecreatedScreenKeepWorking() throws Exception {
        ParseUser user = signUp(unique("tabs"), "secret1", null);
        // Seeds one record so both the timer tab and the log tab have a row to load.
        feeding(user, System.currentTimeMillis(), 60, "Left Breast");
        ActivityController<ScreenFeeding> controller = Robolectric.buildActivity(ScreenFeeding.class).setup();
        ScreenFeeding screen = controller.get();
        ListView timerList = (ListView) screen.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.myFeedingLogList);
        waitFor("the timer tab's row", () -> rows(timerList) == 1);
        // Each tab is left while its query runs, then the screen is recreated (as on rotation) before they answer.
        logTab(screen);
        screen.findViewById(R.id.layoutFeeding).performClick();
        screen.getFragmentManager().executePendingTransactions();
        controller.recreate();
        ListView list = logTab(controller.get());
        waitFor("the log tab's row", () -> rows(list) == 1);
        // The extra half second lets answers to queries from the abandoned fragments arrive; the
        // row must still read "Left Breast" afterwards.
        long until = System.currentTimeMillis() + 500;
        waitFor("the late answers", () -> System.currentTimeMillis() > until);
        assertEquals("Left Breast", text(list.getChildAt(0), R.id.txtfeedingLogType));
    }

    /**
     * Starting every record at the epoch makes its end time equal to its duration in seconds.
     */
    private static GeneralItem row(String type, long seconds) {
        GeneralItem gi = new GeneralItem();
        gi.setType("myFeedingLog");
        gi.setFeedingLogStart(new Date(0));
        gi.setFeedingLogEnd(new Date(seconds * 1000));
        gi.setFeedingLogType(type);
        return gi;
    }

    @Test
    public void durationTextAndBreastRows() {
        GeneralItemListAdapter adapter = new GeneralItemListAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(row("Right Breast", 3725), row("Left Breast", 750))));
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        View right = adapter.getView(0, null, parent), left = adapter.getView(1, null, parent);
        // 3725 s is 62m5s: minutes are not folded into hours and seconds are not zero padded.
        assertEquals("62m 5s ", text(right, R.id.txtfeedingLogMinutes));
        assertEquals("Right Breast", text(right, R.id.txtfeedingLogType));
        assertEquals("12m 30s ", text(left, R.id.txtfeedingLogMinutes));
        assertEquals("Left Breast", text(left, R.id.txtfeedingLogType));
        assertEquals(View.GONE, left.findViewById(R.id.txtfeedingLogBottle).getVisibility());
        adapter = new GeneralItemListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(row("Bottle", 60), row("Left Breast", 60))));
        // Reusing the bottle row's view for a breast row must still hide the bottle text.
        assertEquals(View.GONE, adapter.getView(1, adapter.getView(0, null, parent), parent).findViewById(R.id.txtfeedingLogBottle).getVisibility());

        ParseObject breast = new ParseObject("FeedingChart");
        breast.put("startAt", new Date(0));
        breast.put("endAt", new Date(3725000));
        breast.put("feedingType", "Left Breast");
        // The entry screen in "Edit" mode reads its record from GlobalUtil, so the record must be
        // set before the screen is built.
        GlobalUtil.setFeedingLogItem(breast);
        ScreenFeedingEntry entry = Robolectric.buildActivity(ScreenFeedingEntry.class, new Intent().putExtra("Type", "Edit")).setup().get();
        // A breast record shows the same duration text as the list and hides both bottle spinners.
        assertEquals("62m 5s ", entry.txtMinutes.getText().toString());
        assertEquals(View.GONE, entry.spnBttle.getVisibility());
        assertEquals(View.GONE, entry.spnAmt.getVisibility());
    }
}
