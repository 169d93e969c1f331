package org.midatix.kapiolanimaternityapp;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects the app to its Parse server before any screen starts. The server's URL, application id
 * and client key come from res/values/parse.xml.
 */
public class MaternityApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
