package org.midatix.kapiolanimaternityapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.midatix.kapiolanimaternityapp.ListViews.GeneralItem;
import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChecklistTest extends AppTestSupport {
    /**
     * Summaries of seeded items that every new user sees; the tests find rows by this exact text.
     */
    static final String PACK = "Pack your hospital bag", CAR = "Install the car seat", RIDE = "Plan the ride to the hospital";

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.bigDayCheckListView);
    }

    /** The summaries the list shows, once it holds at least n rows. */
    private static List<String> rows(ScreenBigDayCheckList a, int n) {
        ListView list = list(a);
        // Waits for both the adapter count and the laid-out child views, because only child views
        // have text to read. Only rows currently laid out are returned.
        waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= n && list.getChildCount() >= n);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) shown.add(((TextView) list.getChildAt(i).findViewById(R.id.txtBigDayTitle)).getText().toString());
        return shown;
    }

    private static CheckBox box(ScreenBigDayCheckList a, String summary) {
        List<String> shown = rows(a, 3);
        // The summary must be among the laid-out rows, since its row is picked from the children
        // by position.
        return (CheckBox) list(a).getChildAt(shown.indexOf(summary)).findViewById(R.id.chkbxBigDay);
    }

    private static List<ParseObject> checks(ParseUser user) throws Exception {
        return ParseQuery.getQuery("BigDayChecklist").whereEqualTo("createdBy", user).include("todoItem").find();
    }

    @Test
    public void ticksSaveAndShowAgainInSortOrder() throws Exception {
        ParseUser user = signUp(unique("list"), "secret1", null);
        ParseObject own = new ParseObject("TodoList");
        own.put("type", "bigday");
        own.put("summary", "Mine " + user.getUsername());
        // The assertion below expects 2.5 to place this item between CAR and RIDE, so those seeded
        // items' sort orders must fall on either side of it.
        own.put("sortOrder", 2.5);
        own.put("createdBy", user);
        own.save();

        ScreenBigDayCheckList screen = Robolectric.buildActivity(ScreenBigDayCheckList.class).setup().get();
        List<String> expected = Arrays.asList(PACK, CAR, own.getString("summary"), RIDE);
        List<String> shown = rows(screen, 4);
        // Keeps only the four expected summaries, so extra rows cannot break the order check.
        shown.retainAll(expected);
        assertEquals(expected, shown);

        box(screen, CAR).performClick();
        // The tick is saved in the background, so the server is polled until exactly one check
        // exists.
        waitFor("the check saved", () -> call(() -> checks(user).size() == 1));
        ParseObject check = checks(user).get(0);
        assertTrue(check.getBoolean("completed"));
        assertEquals(CAR, check.getParseObject("todoItem").getString("summary"));

        // A second screen reloads from the server, so the ticked state it shows must come from the
        // saved check.
        ScreenBigDayCheckList again = Robolectric.buildActivity(ScreenBigDayCheckList.class).setup().get();
        CheckBox ticked = box(again, CAR);
        assertTrue(ticked.isChecked());
        assertFalse(box(again, PACK).isChecked());
        ticked.performClick();
        waitFor("the check cleared", () -> call(() -> !checks(user).get(0).getBoolean("completed")));
        assertEquals(1, checks(user).size());
        // Unticking updates the same check object instead of adding another.
        assertEquals(check.getObjectId(), checks(user).get(0).getObjectId());
    }

    @Test
    public void addEditViewAndDeleteItems() throws Exception {
        ParseUser user = signUp(unique("item"), "secret1", null);
        ScreenBigDayCheckList screen = Robolectric.buildActivity(ScreenBigDayCheckList.class).setup().get();
        rows(screen, 3);
        // Calls the add handler directly, with no view.
        screen.addACheckListItem(null);
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        ScreenBigDayCheckListItem editor = Robolectric.buildActivity(ScreenBigDayCheckListItem.class, add).setup().get();
        assertEquals(View.VISIBLE, editor.bigDayItem.getVisibility());
        assertEquals("", editor.bigDayItem.getText().toString());
        editor.bigDayItem.setText("Buy diapers");
        editor.bigDaySaveBttn.performClick();
        waitFor("the editor to close", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        ParseObject saved = ParseQuery.getQuery("TodoList").whereEqualTo("createdBy", user).getFirst();
        assertEquals("bigday", saved.getString("type"));
        assertEquals("Buy diapers", saved.getString("summary"));
        // A new item must be private: not publicly readable, but readable by its creator.
        assertFalse(saved.getACL().getPublicReadAccess());
        assertTrue(saved.getACL().getReadAccess(user));

        // Delivers the editor's OK result to the list, which must reload and show the new row.
        shadowOf(screen).receiveResult(add, Activity.RESULT_OK, null);
        List<String> shown = rows(screen, 4);
        assertTrue(shown.contains("Buy diapers"));
        ListView list = list(screen);
        int mine = shown.indexOf("Buy diapers"), system = shown.indexOf(PACK);

        list.performItemClick(list.getChildAt(mine), mine, mine);
        ScreenBigDayCheckListItem edit = Robolectric.buildActivity(ScreenBigDayCheckListItem.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Buy diapers", edit.bigDayItem.getText().toString());
        edit.bigDayItem.setText("Buy more diapers");
        edit.bigDaySaveBttn.performClick();
        waitFor("the edit saved", edit::isFinishing);
        saved.fetch();
        assertEquals("Buy more diapers", saved.getString("summary"));

        // Tapping a seeded item opens the same editor read-only, with no save button or text
        // field, only its description rendered as HTML in the web view.
        list.performItemClick(list.getChildAt(system), system, system);
        ScreenBigDayCheckListItem view = Robolectric.buildActivity(ScreenBigDayCheckListItem.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(View.GONE, view.bigDaySaveBttn.getVisibility());
        assertEquals(View.GONE, view.bigDayItem.getVisibility());
        assertTrue(shadowOf(view.bigDayItemWbVw).getLastLoadDataWithBaseURL().data.contains("Clothes, toiletries"));

        // A seeded item refuses deletion with a toast. An own item asks for confirmation first and
        // is deleted when the positive button is pressed.
        list.getChildAt(system).performLongClick();
        assertEquals("System check list items cannot be deleted.", ShadowToast.getTextOfLatestToast());
        list.getChildAt(mine).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the item deleted", () -> call(() -> ParseQuery.getQuery("TodoList").whereEqualTo("createdBy", user).count() == 0));
        // Both the server and the list must lose the item, and the list is expected to fall back
        // to the three seeded rows.
        waitFor("the row gone", () -> list.getAdapter().getCount() == 3 && !rows(screen, 3).contains("Buy more diapers"));
    }

    @Test
    public void refusedLoadsAndSavesAreNotShownAsDone() throws Exception {
        ParseUser user = signUp(unique("fail"), "secret1", null);
        for (String className : new String[] {"TodoList", "BigDayChecklist"}) {
            // try-with-resources restores the permissions even when a wait inside fails, so later
            // steps and tests see a normal server.
            try (AutoCloseable refused = refuse(className, "find")) {
                Robolectric.buildActivity(ScreenBigDayCheckList.class).setup();
                Dialog loading = ShadowDialog.getLatestDialog();
                // A refused find on either class must still close the loading dialog.
                waitFor("the loading dialog closed", () -> !loading.isShowing());
            }
        }

        ScreenBigDayCheckList screen = Robolectric.buildActivity(ScreenBigDayCheckList.class).setup().get();
        int at = rows(screen, 3).indexOf(CAR);
        GeneralItem car = (GeneralItem) list(screen).getAdapter().getItem(at);
        try (AutoCloseable refused = refuse("BigDayChecklist", "create")) {
            box(screen, CAR).performClick();
            // Stops at the first sign of an answer, either an error toast or the item marked done,
            // so the assertions below can tell which one came.
            waitFor("the tick's answer", () -> ShadowToast.getTextOfLatestToast() != null || car.getBigDayCheck());
        }
        assertFalse(car.getBigDayCheck());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Check list error: "));
        waitFor("the box shown unticked", () -> !box(screen, CAR).isChecked());

        ParseObject own = new ParseObject("TodoList");
        own.put("type", "bigday");
        own.put("summary", "Mine");
        own.put("createdBy", user);
        own.save();
        // Registers this item with GlobalUtil before the editor opens in edit mode for the update
        // pass.
        GlobalUtil.setBigDayItem(own);
        for (String action : new String[] {"create", "update"}) {
            // Clears the previous toast, so only this save's answer can satisfy the wait below.
            ShadowToast.reset();
            ScreenBigDayCheckListItem editor = Robolectric.buildActivity(ScreenBigDayCheckListItem.class,
                    new Intent().putExtra("ActionType", action.equals("create") ? "bigDayNewView" : "bigDayEditView")).setup().get();
            editor.bigDayItem.setText("Buy wipes");
            try (AutoCloseable refused = refuse("TodoList", action)) {
                editor.bigDaySaveBttn.performClick();
                waitFor("the save's answer", () -> ShadowToast.getTextOfLatestToast() != null);
            }
            // A refused save must keep the editor open and show an error toast instead of
            // finishing.
            assertFalse(action, editor.isFinishing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Check list error: "));
        }
    }

    interface Call { boolean run() throws Exception; }

    /**
     * Rethrows checked exceptions as unchecked ones, so server queries can run inside waitFor's
     * BooleanSupplier lambdas.
     */
    static boolean call(Call c) {
        try {
            return c.run();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
