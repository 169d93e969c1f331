package org.midatix.kapiolanimaternityapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: waiting for the Parse callbacks, which arrive on the main looper, and
 * a fresh user on the real server.
 */
public abstract class AppTestSupport {

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Today's local midnight plus the given days. */
    protected static Calendar today(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, plusDays);
        return c;
    }

    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /** Signs up (and so signs in) a new user with this due date, or none when it is null. */
    protected static ParseUser signUp(String userName, String password, Date dueDate) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername(userName);
        user.setPassword(password);
        user.setEmail(userName + "@example.com");
        if (dueDate != null) {
            user.put("dueDate", dueDate);
            user.put("hospital", "Kapi'olani Medical Center for Women & Children");
        }
        user.signUp();
        return user;
    }
}
