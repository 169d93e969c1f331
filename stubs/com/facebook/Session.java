package com.facebook;

/**
 * Stand-in for the Facebook SDK's Session (Facebook sign-in is a sign-in service that is not
 * rebuilt here). It holds only the two members the app calls when a user signs out. The app opens
 * no Facebook session, so, as for a user who signed in with user name and password, there is no
 * active session.
 */
public class Session {

    private static Session activeSession;

    public static Session getActiveSession() {
        return activeSession;
    }

    public void closeAndClearTokenInformation() {
    }
}
