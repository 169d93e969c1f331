package com.facebook;

/**
 * Stand-in for the Facebook SDK's Session (Facebook sign-in is a sign-in service that is not
 * rebuilt here). It holds only the two members the app calls when a user signs out: there is
 * always one session, and closing it has no token to clear.
 */
public class Session {

    private static final Session activeSession = new Session();

    public static Session getActiveSession() {
        return activeSession;
    }

    public void closeAndClearTokenInformation() {
    }
}
