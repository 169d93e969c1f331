/*
 * Exercises the contraction counter against the Parse server and against its list adapter
 * directly. Contractions are seeded through the helper with a fixed owner, the screen is driven by
 * Robolectric clicks and main-looper time jumps, and rows are read back through the list's
 * adapter. The adapter test pins down how each row's duration and its gap to the previous, older
 * contraction are written, and which rows turn red. The counter's timer is stopped before every
 * test because a running timer carries over from one screen to the next.
 */
package org.midatix.kapiolanimaternityapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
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
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.midatix.kapiolanimaternityapp.ListViews.GeneralItem;
import org.midatix.kapiolanimaternityapp.ListViews.GeneralItemListAdapter;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContractionTest extends AppTestSupport {

    /**
     * Without this, a timer left running by an earlier test would carry into the next screen, as
     * runningTimerCarriesOverToANewScreen shows it does.
     */
    @Before
    public void noTimerLeft() {
        GlobalUtil.stopCCTimer();
    }

    /**
     * Saves synchronously, so the record is on the server before the screen under test queries it.
     */
    private static ParseObject contraction(ParseUser user, long start, long end) throws Exception {
        ParseObject c = new ParseObject("Contraction");
        c.put("startAt", new Date(start));
        c.put("endAt", new Date(end));
        c.put("createdBy", user);
        c.save();
        return c;
    }

    /**
     * Counts as zero until the adapter is set and the list has laid out at least one child, so
     * waiting on it also waits for drawn rows, which getChildAt and performLongClick need.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null || list.getChildCount() == 0 ? 0 : list.getAdapter().getCount();
    }

    /** Row i as the list's own adapter draws it (it may lie below the screen's edge). */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int color(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void startStopSavesListsAndDeletes() throws Exception {
        ParseUser user = signUp(unique("cc"), "secret1", null);
        long now = System.currentTimeMillis();
        // Seeds an older contraction (60 to 59 minutes ago) and a newer one (8 to 7 minutes ago);
        // the list shows them newest first.
        contraction(user, now - 60 * MIN, now - 59 * MIN);
        contraction(user, now - 8 * MIN, now - 7 * MIN);
        ScreenContractionCounter screen = Robolectric.buildActivity(ScreenContractionCounter.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.contractionCounterList);
        waitFor("two rows", () -> rows(list) == 2);

        // Start must swap in the stop button; idling the main looper for 5 s advances the
        // on-screen timer to "00:05".
        screen.startBttn.performClick();
        assertEquals(View.VISIBLE, screen.stopBttn.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:05", ((TextView) screen.findViewById(R.id.txtContractionTimer)).getText().toString());
        screen.stopBttn.performClick();
        waitFor("three rows", () -> rows(list) == 3);
        // Ordering by createdAt descending picks the record the stop click just saved, whose span
        // must be the 5 s the looper was advanced.
        ParseObject c = ParseQuery.getQuery("Contraction").whereEqualTo("createdBy", user).orderByDescending("createdAt").getFirst();
        assertEquals(5000, c.getDate("endAt").getTime() - c.getDate("startAt").getTime());

        // The newest row is the drawn child, so its long click reaches the list; the other two are
        // built through the adapter.
        View newest = list.getChildAt(0), middle = row(list, 1), oldest = row(list, 2);
        assertEquals("00m 05s ", text(newest, R.id.txtContractionDuration));
        // The gap is this contraction's start minus the previous one's end: the new one starts
        // about now and the previous ended 7 minutes ago, so only the leading "00h 0" is fixed,
        // and a gap that short is red.
        assertTrue(text(newest, R.id.txtContractionFrequency).startsWith("00h 0"));
        assertEquals(Color.RED, color(newest, R.id.txtContractionFrequency));
        assertEquals("01m 00s ", text(middle, R.id.txtContractionDuration));
        // The middle row started 8 minutes ago and the oldest ended 59 minutes ago, a 51 minute
        // gap that is not red; the oldest has no predecessor, so its gap text is empty.
        assertEquals("00h 51m 00s ", text(middle, R.id.txtContractionFrequency));
        assertNotEquals(Color.RED, color(middle, R.id.txtContractionFrequency));
        assertEquals("", text(oldest, R.id.txtContractionFrequency));

        // Long-clicking and confirming deletes the new row; the server must then hold only the two
        // seeded records.
        newest.performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("two rows again", () -> rows(list) == 2);
        List<ParseObject> left = ParseQuery.getQuery("Contraction").whereEqualTo("createdBy", user).find();
        assertEquals(2, left.size());
        assertFalse(left.stream().anyMatch(o -> o.getObjectId().equals(c.getObjectId())));
    }

    @Test
    public void runningTimerCarriesOverToANewScreen() throws Exception {
        signUp(unique("cc"), "secret1", null);
        ScreenContractionCounter first = Robolectric.buildActivity(ScreenContractionCounter.class).setup().get();
        first.startBttn.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ScreenContractionCounter second = Robolectric.buildActivity(ScreenContractionCounter.class).setup().get();
        assertEquals(View.VISIBLE, second.stopBttn.getVisibility());
        assertEquals(View.GONE, second.startBttn.getVisibility());
        // The second screen keeps counting from the first screen's start, so 2 s plus 62 s reads
        // "01:04".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("01:04", ((TextView) second.findViewById(R.id.txtContractionTimer)).getText().toString());
    }

    private static GeneralItem item(long start, long end) {
        GeneralItem gi = new GeneralItem();
        gi.setType("myContractionCounter");
        gi.setContractionStartAt(new Date(start));
        gi.setContractionEndAt(new Date(end));
        return gi;
    }

    @Test
    public void durationAndFrequencyTextAndRedMarking() {
        // Gaps traced: t minus (t-9m59s) is 9m59s; (t-10m30s) minus (t-20m30s) is 10m00s;
        // (t-20m40s) minus (t-85m40s) is 65m, "01h 05m 00s"; the last row has none. Only the 9m59s
        // row is red, so exactly 10m00s falls outside the red range.
        long t = System.currentTimeMillis(), s = 1000;
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        GeneralItemListAdapter adapter = new GeneralItemListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                item(t, t + 75 * s),
                item(t - 10 * MIN - 30 * s, t - 9 * MIN - 59 * s),
                item(t - 20 * MIN - 40 * s, t - 20 * MIN - 30 * s),
                item(t - 100 * MIN, t - 85 * MIN - 40 * s))));
        String[] frequencies = {"00h 09m 59s ", "00h 10m 00s ", "01h 05m 00s ", ""};
        for (int i = 0; i < 4; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals(frequencies[i], text(row, R.id.txtContractionFrequency));
            assertEquals(i == 0, color(row, R.id.txtContractionFrequency) == Color.RED);
            assertEquals(i == 0, color(row, R.id.txtContractionDuration) == Color.RED);
            // A list may draw the row into the red first row's view.
            View recycled = adapter.getView(i, adapter.getView(0, null, parent), parent);
            assertEquals(i == 0, color(recycled, R.id.txtContractionFrequency) == Color.RED);
            assertEquals(i == 0, color(recycled, R.id.txtContractionStartDateLbl) == Color.RED);
        }
        // Durations: 75 s reads "01m 15s "; the last row runs from t-100m to t-85m40s, which is
        // 14m20s.
        assertEquals("01m 15s ", text(adapter.getView(0, null, parent), R.id.txtContractionDuration));
        assertEquals("14m 20s ", text(adapter.getView(3, null, parent), R.id.txtContractionDuration));
    }

    /**
     * One minute in milliseconds, used to place seeded times relative to now.
     */
    static final long MIN = 60000;
}
