package org.midatix.kapiolanimaternityapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.parse.ParseReset;

import java.lang.reflect.Field;

import org.midatix.kapiolanimaternityapp.UTIL.GlobalUtil;

/**
 * The app's own Application under Robolectric, after what a device gives an installed app: its
 * permissions, and no Parse state or cached preferences left from an earlier test.
 */
public class TestMaternityApp extends MaternityApp {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ParseReset.reset();
        try {
            Field settings = GlobalUtil.class.getDeclaredField("settings");
            settings.setAccessible(true);
            settings.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
