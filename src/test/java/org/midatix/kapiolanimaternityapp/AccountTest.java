/*
 * Drives the sign-in, registration, password-reset and account-completion screens under
 * Robolectric against the app's real Parse server. Each test checks both what the screens show and
 * what the server then holds. Helpers type into fields, press buttons found by their label, read
 * the latest toast and follow the intent a screen started, so a test can open the next screen with
 * exactly that intent. Every test makes users with unique names, so tests do not depend on one
 * another. When a screen reports back to ScreenEntry, the test simulates that by handing its
 * result to ScreenEntry through receiveResult.
 */
package org.midatix.kapiolanimaternityapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseUser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses the button showing this label. */
    static void press(Activity a, String label) {
        assertTrue(label, press(a.getWindow().getDecorView(), label));
    }

    /**
     * Searches the view tree depth-first and clicks the first Button whose text equals the label
     * exactly. Success is what performClick returns, so a matching button with no click listener
     * still counts as not found.
     */
    private static boolean press(View v, String label) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (press(((ViewGroup) v).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text "null", so callers can use equals and
        // startsWith without a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume, so onCreate and any server call
        // it begins have started before this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The intent of the screen this one opened, which must be the given one. */
    static Intent follow(Activity from, Class<?> to) {
        // Polls because the start often happens only in a server callback. getNextStartedActivity
        // removes the intent it returns, so a second follow on the same screen needs a second
        // start.
        waitFor(to.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return next;
    }

    static Activity logIn(String name, String password) {
        Activity entry = open(ScreenEntry.class, null);
        type(entry, R.id.txtUserName, name);
        type(entry, R.id.txtPassword, password);
        press(entry, "Log in");
        return entry;
    }

    static Activity fillAccount(Activity a, String email, int location) {
        type(a, R.id.txtEmail, email);
        type(a, R.id.txtDueDate, "3/7/2031 ");
        ((Spinner) a.findViewById(R.id.txtBirthLocation)).setSelection(location);
        return a;
    }

    static void assertOnServer(ParseUser user, String email, String hospital) {
        assertEquals(email, user.getEmail());
        // The deprecated Date constructor counts years from 1900 and months from zero, so this is
        // local midnight of the day fillAccount types.
        assertEquals(new Date(131, 2, 7), user.getDate("dueDate"));
        assertEquals(hospital, user.getString("hospital"));
    }

    @Test
    public void startWithNobodySignedInOpensEntry() {
        follow(open(ScreenHome.class, null), ScreenEntry.class);
    }

    @Test
    public void logInShowsTheWeekOfTheDueDate() throws Exception {
        String name = unique("Mom");
        // The account is stored in lower case while logIn types the mixed-case name, so a passing
        // log-in shows that the entry screen lower-cases what is typed.
        signUp(name.toLowerCase(), "pw1", today(66).getTime());
        ParseUser.logOut();
        // follow returns the intent ScreenEntry started, and the home screen is built from that
        // intent.
        Activity home = open(ScreenHome.class, follow(logIn(name, "pw1"), ScreenHome.class));
        waitFor("the week", () -> text(home, R.id.txtWeekTitle).length() > 0);
        // Due in 66 days: due + 14 days is 79.x days away, 42 - 79 / 7 = 31; 65 whole days left.
        assertEquals("Week 31", text(home, R.id.txtWeekTitle));
        assertEquals("Week 31 of your pregnancy.", text(home, R.id.txtSummary));
        assertEquals("65", text(home, R.id.txtDays));
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPassword() throws Exception {
        String name = unique("mom");
        signUp(name, "pw1", today(66).getTime());
        ParseUser.logOut();
        // A blank field is refused before any server call, so the toast is already there with no
        // wait.
        logIn(name, "");
        assertEquals("User name and password are required.", toast());
        Activity entry = logIn(name, "wrong");
        waitFor("the refusal", () -> toast().startsWith("Log in failed"));
        assertNull(ParseUser.getCurrentUser());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    static Activity register(Activity reg, String name, String email, String confirm, int location) {
        type(reg, R.id.txtUserName, name);
        type(reg, R.id.txtPassword, "pw1");
        type(reg, R.id.txtPasswordConfirm, confirm);
        // Registration always uses the password pw1, so any confirm value other than pw1 exercises
        // the mismatch check.
        press(fillAccount(reg, email, location), "Register");
        return reg;
    }

    @Test
    public void registerFromEntryCreatesTheUser() throws Exception {
        String name = unique("Mom");
        Activity entry = open(ScreenEntry.class, null);
        press(entry, "Register");
        Intent intent = follow(entry, ScreenRegister.class);
        // The e-mail address contains capitals, so assertOnServer below also checks that the
        // stored address was lower-cased.
        Activity reg = register(open(ScreenRegister.class, intent), name, name + "@Example.com", "pw1", 2);
        waitFor("sign-up", reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        ParseUser user = ParseUser.getQuery().whereEqualTo("username", name.toLowerCase()).getFirst();
        assertOnServer(user, name.toLowerCase() + "@example.com", "Queen's Medical Center");
        // Hands ScreenEntry the OK result ScreenRegister would send back, and ScreenEntry must
        // then go on to ScreenHome.
        shadowOf(entry).receiveResult(intent, Activity.RESULT_OK, null);
        follow(entry, ScreenHome.class);
    }

    @Test
    public void registerRefusesMismatchNoLocationAndBadEmail() throws Exception {
        String name = unique("mom");
        register(open(ScreenRegister.class, null), name, name + "@example.com", "pw2", 1);
        assertEquals("Registration failed: passwords do not match.", toast());
        // The test expects spinner position 0 to count as no location chosen.
        register(open(ScreenRegister.class, null), name, name + "@example.com", "pw1", 0);
        assertEquals("Registration failed: all fields required.", toast());
        register(open(ScreenRegister.class, null), name, name + "@example", "pw1", 1);
        assertEquals("Registration failed: invalid email.", toast());
        // Each refusal comes before any sign-up, so no user with this name may exist.
        assertEquals(0, ParseUser.getQuery().whereEqualTo("username", name).count());
    }

    @Test
    public void forgotPasswordFromEntryMailsTheResetLink() throws Exception {
        String name = unique("mom");
        signUp(name, "pw1", today(66).getTime());
        ParseUser.logOut();
        Activity entry = open(ScreenEntry.class, null);
        press(entry, "Forgot password");
        Activity forgot = open(ScreenForgotPassword.class, follow(entry, ScreenForgotPassword.class));
        type(forgot, R.id.txtEmail, name + "@example.com");
        press(forgot, "Send");
        waitFor("the request", forgot::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
        // The test server records sent mail as JSON lines in this file, and the reset mail must be
        // addressed to the user.
        String mails = new String(Files.readAllBytes(Paths.get("server/data/mail.jsonl")), StandardCharsets.UTF_8);
        assertTrue(mails.contains("\"type\":\"passwordReset\",\"to\":\"" + name + "@example.com\""));
    }

    @Test
    public void forgotPasswordRefusesEmptyAndUnknownEmail() {
        Activity forgot = open(ScreenForgotPassword.class, null);
        press(forgot, "Send");
        assertEquals("please fill in field.", toast());
        type(forgot, R.id.txtEmail, unique("nobody") + "@example.com");
        press(forgot, "Send");
        waitFor("the refusal", () -> toast().startsWith("Whoops!"));
        // An unknown address must leave the screen open rather than finish it.
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void completeAccountFromEntrySavesTheMissingFields() throws Exception {
        String name = unique("mom");
        // With no due date, the log-in below must lead to ScreenCompleteAccount instead of home.
        signUp(name, "pw1", null);
        ParseUser.logOut();
        Activity entry = logIn(name, "pw1");
        Intent intent = follow(entry, ScreenCompleteAccount.class);
        Activity complete = fillAccount(open(ScreenCompleteAccount.class, intent), "New" + name + "@example.com", 2);
        press(complete, "Save");
        waitFor("the save", complete::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(complete).getResultCode());
        // Reads the user back from the server, so the check sees the saved fields rather than this
        // client's object.
        ParseUser user = ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId());
        assertOnServer(user, "new" + name + "@example.com", "Queen's Medical Center");
        shadowOf(entry).receiveResult(intent, Activity.RESULT_OK, null);
        follow(entry, ScreenHome.class);
    }

    @Test
    public void completeAccountCancelSignsOut() throws Exception {
        signUp(unique("mom"), "pw1", null);
        // signUp left this user signed in, and Cancel must sign the user out.
        press(open(ScreenCompleteAccount.class, null), "Cancel");
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void createAccountShowsItsLayout() {
        ViewGroup content = open(ScreenCreateAccount.class, null).findViewById(android.R.id.content);
        // The content frame's first child is the layout's root, which is expected to be the
        // Welcome text view.
        assertEquals("Welcome", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
