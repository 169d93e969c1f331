/*
 * Checks the resource, baby-name and message lists and the handling of an opened push, all against
 * the live Parse server. Rows are read through each list's adapter after polling until enough have
 * loaded, and taps go through performItemClick, with the started intent read back from the
 * Robolectric shadow. Push tests send the open broadcast straight to the receiver, poll the
 * Notification class for what it saved, and build the message list from the intent the receiver
 * started.
 */
package org.midatix.kapiolanimaternityapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.midatix.kapiolanimaternityapp.Notifications.Receiver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Resources, weekly baby names, messages and the opened push, against the real server. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndPushTest extends AppTestSupport {

    /** The texts the list's rows show, once the screen has loaded at least `atLeast` of them. */
    private static List<String> rows(Activity screen, int listId, int atLeast) {
        // Each row view is cast to TextView, so this works only for lists whose rows are plain
        // TextViews.
        ListView list = screen.findViewById(listId);
        waitFor("the list to load", () -> list.getAdapter() != null && list.getAdapter().getCount() >= atLeast);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return texts;
    }

    private static Intent tap(Activity screen, int listId, String text) {
        ListView list = screen.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        // Finds the row by its text once at least one row has loaded, then returns the activity
        // the screen started in response.
        int position = rows(screen, listId, 1).indexOf(text);
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void resourcesOpenTheirUrlOutsideOrTheirBodyInside() throws Exception {
        signUp(unique("res"), "secret1", null);
        Activity screen = Robolectric.buildActivity(ScreenResource.class).setup().get();
        List<String> titles = rows(screen, R.id.resourceList, 2);
        assertTrue(titles.toString(), titles.contains("Pregnancy week by week") && titles.contains("Hospital visiting hours"));

        // A resource with a URL opens a view intent for it outside the app; one without opens
        // ScreenWebView, which loads the resource's body as HTML data.
        Intent browser = tap(screen, R.id.resourceList, "Pregnancy week by week");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://medlineplus.gov/pregnancy.html", browser.getDataString());

        Intent inside = tap(screen, R.id.resourceList, "Hospital visiting hours");
        assertEquals(ScreenWebView.class.getName(), inside.getComponent().getClassName());
        WebView web = Robolectric.buildActivity(ScreenWebView.class, inside).setup().get().findViewById(R.id.webViewMain);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Visiting hours are 9 am to 9 pm every day.</p>"));
    }

    @Test
    public void babyNamesListsTheSeededNames() throws Exception {
        signUp(unique("names"), "secret1", null);
        Activity screen = Robolectric.buildActivity(ScreenBabyNames.class).setup().get();
        // containsAll rather than equals, so other seeded names may also be present.
        assertTrue(rows(screen, R.id.babyNamesList, 4).containsAll(List.of("Kai", "Leilani", "Makana", "Noelani")));
    }

    /**
     * Owned by whichever user is signed in when it is called.
     */
    private static void saveMessage(String message) throws Exception {
        ParseObject n = new ParseObject("Notification");
        n.put("message", message);
        n.put("viewed", false);
        n.put("type", "push");
        n.put("createdBy", ParseUser.getCurrentUser());
        n.save();
    }

    @Test
    public void messagesListsOnlyTheUsersOwnNewestFirst() throws Exception {
        // Signing up the second user makes it the current user, so the first message belongs to
        // someone else and must not be listed.
        signUp(unique("other"), "secret1", null);
        saveMessage("someone else's");
        signUp(unique("msgs"), "secret1", null);
        saveMessage("older");
        saveMessage("newer");
        Activity screen = Robolectric.buildActivity(ScreenNotificationsList.class).setup().get();
        // Only the current user's two messages, newest first.
        assertEquals(List.of("newer", "older"), rows(screen, R.id.notificationsList, 2));
    }

    /** Delivers the opened push to the receiver as the manifest declares it; returns the screen it starts. */
    private static Intent openPush(String data) {
        Application app = RuntimeEnvironment.getApplication();
        // The explicit component delivers the broadcast to Receiver directly; idling the main
        // looper then runs its handling before the started activity is read.
        Intent push = new Intent("com.parse.push.intent.OPEN").setComponent(new ComponentName(app, Receiver.class));
        push.putExtra("com.parse.Data", data);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenNotificationsList.class.getName(), started.getComponent().getClassName());
        assertEquals(data, started.getStringExtra("com.parse.Data"));
        return started;
    }

    /**
     * Query errors become an empty list, so a polling waitFor simply tries again.
     */
    private static List<ParseObject> saved(String key, Object value) {
        try {
            return ParseQuery.getQuery("Notification").whereEqualTo(key, value).find();
        } catch (Exception e) {
            return List.of();
        }
    }

    @Test
    public void openedPushIsSavedForTheUserAndListed() throws Exception {
        ParseUser user = signUp(unique("push"), "secret1", null);
        String message = unique("Your week has changed ");
        // The unique message keeps records from other runs out of the match.
        Intent started = openPush("{\"alert\": \"" + message + "\"}");
        waitFor("the message to be saved", () -> saved("message", message).size() == 1);
        ParseObject n = saved("message", message).get(0);
        // The receiver saves the message unread, typed "push" and owned by the signed-in user; the
        // list opened from its intent then shows exactly that message.
        assertEquals(false, n.get("viewed"));
        assertEquals("push", n.getString("type"));
        assertEquals(user.getObjectId(), n.getParseUser("createdBy").getObjectId());
        Activity screen = Robolectric.buildActivity(ScreenNotificationsList.class, started).setup().get();
        assertEquals(List.of(message), rows(screen, R.id.notificationsList, 1));
    }

    @Test
    public void openedPushWithNobodySignedInSavesNothingButOpensTheList() throws Exception {
        String message = unique("Nobody ");
        Intent started = openPush("{\"alert\": \"" + message + "\"}");
        Activity screen = Robolectric.buildActivity(ScreenNotificationsList.class, started).setup().get();
        ListView list = screen.findViewById(R.id.notificationsList);
        // With nobody signed in the list must still load, and no record with this message may
        // exist.
        waitFor("the list to load", () -> list.getAdapter() != null);
        assertTrue(saved("message", message).isEmpty());
    }

    @Test
    public void openedPushWithoutAlertSavesAnEmptyMessageAndUnreadableDataSavesNothing() throws Exception {
        ParseUser user = signUp(unique("odd"), "secret1", null);
        // Data that is not JSON saves nothing, while JSON without an alert saves one record with
        // an empty message, so the user ends up with exactly one.
        openPush("not json");
        openPush("{\"title\": \"no alert\"}");
        waitFor("the message to be saved", () -> saved("createdBy", user).size() >= 1);
        List<ParseObject> all = saved("createdBy", user);
        assertEquals(1, all.size());
        assertEquals("", all.get(0).getString("message"));
    }
}
