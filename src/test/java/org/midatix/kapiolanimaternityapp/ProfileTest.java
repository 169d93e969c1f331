/*
 * Drives the profile screen against the Parse server: the combined Save, the per-field saves, the
 * input checks and sign out. Each test signs up a fresh user due 7 March 2031 and checks the
 * outcome on a copy re-read from the server. Typing, button presses and toasts go through
 * AccountTest's helpers. The checks on bad input report at once, so their toasts are asserted
 * without waiting.
 */
package org.midatix.kapiolanimaternityapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.midatix.kapiolanimaternityapp.AccountTest.press;
import static org.midatix.kapiolanimaternityapp.AccountTest.text;
import static org.midatix.kapiolanimaternityapp.AccountTest.toast;
import static org.midatix.kapiolanimaternityapp.AccountTest.type;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Spinner;

import com.parse.ParseUser;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    /** A signed-in user due on 3/7/2031 at the seeded hospital, on the profile screen. */
    private Activity profileOf(String name) throws Exception {
        // The deprecated Date constructor counts years from 1900 and months from 0, so (131, 2, 7)
        // is 7 March 2031.
        signUp(name, "pw1", new Date(131, 2, 7));
        return Robolectric.buildActivity(ScreenProfile.class).setup().get();
    }

    private static ParseUser onServer() throws Exception {
        // Re-reads the user from the server rather than using the locally held current user, so
        // the checks see what was actually saved.
        return ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId());
    }

    private static Spinner location(Activity a) {
        return (Spinner) a.findViewById(R.id.txtBirthLocation);
    }

    @Test
    public void profileShowsAndSavesTheUser() throws Exception {
        String name = unique("mom");
        Activity profile = profileOf(name);
        // The sign-up stores the name plus "@example.com" as the email, and the screen shows the
        // due date as MM/dd/yyyy.
        assertEquals(name + "@example.com", text(profile, R.id.txtEmail));
        assertEquals("03/07/2031", text(profile, R.id.txtDueDate));
        assertEquals("Kapi'olani Medical Center for Women & Children", location(profile).getSelectedItem());

        // The email is saved lowercased, and the date with its trailing space parses to (131, 3,
        // 8), 8 April 2031; spinner index 3 is the hospital checked below.
        type(profile, R.id.txtEmail, "A" + name + "@example.com");
        type(profile, R.id.txtDueDate, "4/8/2031 ");
        location(profile).setSelection(3);
        press(profile, "Save");
        // The combined save reports through a dialog titled "Save complete." rather than a toast.
        waitFor("the save", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Save complete.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ParseUser user = onServer();
        assertEquals("a" + name + "@example.com", user.getEmail());
        assertEquals(new Date(131, 3, 8), user.getDate("dueDate"));
        assertEquals("Kaiser Permanente Moanalua Medical Center", user.getString("hospital"));
    }

    @Test
    public void profileSavesEachFieldAndThePassword() throws Exception {
        String name = unique("mom");
        Activity profile = profileOf(name);
        type(profile, R.id.txtEmail, "b" + name + "@example.com");
        // Each field has its own button and its own toast; location index 4 is saved as "Tripler
        // Army Medical Center".
        press(profile, "Save Email");
        waitFor("the email", () -> toast().equals("email successfully changed."));
        type(profile, R.id.txtDueDate, "5/9/2031");
        press(profile, "Save Date");
        waitFor("the date", () -> toast().equals("due date successfully changed."));
        location(profile).setSelection(4);
        press(profile, "Save Location");
        waitFor("the location", () -> toast().equals("birth location successfully changed."));
        type(profile, R.id.txtPassword, "pw2");
        type(profile, R.id.txtPasswordConfirm, "pw2");
        press(profile, "Change Password");
        waitFor("the password", () -> toast().equals("password change successful."));

        ParseUser user = onServer();
        assertEquals("b" + name + "@example.com", user.getEmail());
        assertEquals(new Date(131, 4, 9), user.getDate("dueDate"));
        assertEquals("Tripler Army Medical Center", user.getString("hospital"));
        // Logging in again with the new password shows the password change reached the server.
        ParseUser.logOut();
        assertNotNull(ParseUser.logIn(name, "pw2"));
    }

    @Test
    public void profileRefusesBlankAndMismatchedInput() throws Exception {
        String name = unique("mom");
        Activity profile = profileOf(name);
        // Index 0 is refused as no location; per-field buttons show lower-case messages while the
        // combined Save starts with a capital.
        location(profile).setSelection(0);
        press(profile, "Save Location");
        assertEquals("please select a birth location.", toast());
        press(profile, "Save");
        assertEquals("Please select a birth location.", toast());
        type(profile, R.id.txtEmail, "");
        press(profile, "Save Email");
        assertEquals("email cannot be blank.", toast());
        press(profile, "Save");
        assertEquals("Email cannot be blank.", toast());
        type(profile, R.id.txtDueDate, "");
        press(profile, "Save Date");
        assertEquals("due date cannot be blank.", toast());
        // Both password fields are still empty here, so the blank check fires before the match
        // check.
        press(profile, "Change Password");
        assertEquals("password cannot be blank.", toast());
        type(profile, R.id.txtPassword, "pw2");
        type(profile, R.id.txtPasswordConfirm, "pw3");
        press(profile, "Change Password");
        assertEquals("passwords do not match.", toast());

        // None of the refused input may reach the server, and the original password must still
        // work.
        ParseUser user = onServer();
        assertEquals(name + "@example.com", user.getEmail());
        assertEquals(new Date(131, 2, 7), user.getDate("dueDate"));
        assertEquals("Kapi'olani Medical Center for Women & Children", user.getString("hospital"));
        ParseUser.logOut();
        assertNotNull(ParseUser.logIn(name, "pw1"));
    }

    /**
     * Opens the sign-out confirmation, answers it with the given button and idles the main looper
     * so the answer has been handled before returning.
     */
    private static void answerSignOut(Activity profile, int button) {
        profile.findViewById(R.id.lblSignOut).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign out?", String.valueOf(shadowOf(dialog).getTitle()));
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signOutYesLeavesNobodyAndOpensEntryNoKeepsTheUser() throws Exception {
        Activity profile = profileOf(unique("mom"));
        // Answering no keeps the user signed in and starts nothing; answering yes signs out and
        // opens ScreenEntry.
        answerSignOut(profile, AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(ParseUser.getCurrentUser());
        assertNull(shadowOf(profile).getNextStartedActivity());

        answerSignOut(profile, AlertDialog.BUTTON_POSITIVE);
        assertNull(ParseUser.getCurrentUser());
        assertEquals(ScreenEntry.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
