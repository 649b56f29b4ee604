/*
 * Stand-in for the Facebook SDK's Session (sign-in services are not rebuilt here): opening a
 * session succeeds at once for one local stand-in Facebook user and calls the callback back.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static final String STAND_IN_USER_TOKEN = "stand-in-facebook-user";
    private static Session activeSession;

    private SessionState state = SessionState.OPENED;

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        activeSession = new Session();
        callback.call(activeSession, activeSession.state, null);
        return activeSession;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public String getAccessToken() {
        return isOpened() ? STAND_IN_USER_TOKEN : null;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        activeSession = null;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
