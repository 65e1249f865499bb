// Stand-in for the Facebook SDK's Session, a sign-in service: on the main Looper it signs in only the account
// given to registerTestAccount (by tests or the start), with its e-mail if "email" was asked for; with none,
// opening ends in CLOSED_LOGIN_FAILED and an exception, as a failed login does.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Arrays;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private String[] permissions = new String[0];
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        /**
         * Ignored here, while in the SDK the behavior chooses between single sign-on and the web
         * login dialog.
         */
        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) { return this; }

        public OpenRequest setPermissions(String... permissions) { this.permissions = permissions; return this; }

        public OpenRequest setCallback(StatusCallback callback) { this.callback = callback; return this; }
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) { return this; }

        public Session build() { return new Session(); }
    }

    private static String[] testAccount;
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private GraphUser user;
    private String accessToken;

    public static void registerTestAccount(String id, String name, String email, String accessToken) {
        testAccount = new String[] {id, name, email, accessToken};
    }

    public static void reset() {
        testAccount = null;
        activeSession = null;
    }

    public static Session getActiveSession() { return activeSession; }

    public static void setActiveSession(Session session) { activeSession = session; }

    public void openForRead(final OpenRequest request) {
        state = SessionState.OPENING;
        new Handler(Looper.getMainLooper()).post(() -> {
            String[] account = testAccount;
            Exception exception = null;
            if (account != null) {
                boolean email = Arrays.asList(request.permissions).contains("email");
                user = new GraphUser(account[0], account[1], email ? account[2] : null);
                accessToken = account[3];
                state = SessionState.OPENED;
            } else {
                state = SessionState.CLOSED_LOGIN_FAILED;
                exception = new RuntimeException("Facebook login failed: no account is registered");
            }
            if (request.callback != null) {
                request.callback.call(this, state, exception);
            }
        });
    }

    /**
     * Always returns false and ignores its arguments, while in the SDK this call completes a
     * pending login from the login activity's result.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { return false; }

    public boolean isOpened() { return state.isOpened(); }

    public SessionState getState() { return state; }

    public String getAccessToken() { return accessToken; }

    GraphUser getUser() { return user; }
}
