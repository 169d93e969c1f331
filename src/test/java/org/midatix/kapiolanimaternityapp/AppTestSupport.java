package org.midatix.kapiolanimaternityapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: waiting for the Parse callbacks, which arrive on the main looper, and
 * a fresh user on the real server, and that server refusing one action for a while.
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

    /**
     * Makes the real server refuse clients this action (find, create, update, delete) on this class,
     * through its class-level permissions, until the returned handle is closed.
     */
    protected static AutoCloseable refuse(String className, String action) throws Exception {
        JSONObject permissions = new JSONObject(schema("GET", className, null)).getJSONObject("classLevelPermissions");
        JSONObject refused = new JSONObject(permissions.toString()).put(action, new JSONObject());
        schema("PUT", className, new JSONObject().put("classLevelPermissions", refused));
        return () -> schema("PUT", className, new JSONObject().put("classLevelPermissions", permissions));
    }

    /** A master-key request to the class's schema on the app's server (server/config.json has the key). */
    private static String schema(String method, String className, JSONObject body) throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("server/config.json")), StandardCharsets.UTF_8));
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.parse_server_url) + "schemas/" + className);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", config.getString("appId"));
        c.setRequestProperty("X-Parse-Master-Key", config.getString("masterKey"));
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) throw new IOException(method + " " + url + ": HTTP " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
