// Stand-in for the Facebook SDK's Graph request: the me-request answers, on the main Looper, the signed-in
// account of an open session, or a null user otherwise.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) { return new Request(session, callback); }

    /**
     * Makes no Graph API call and returns void, while the SDK's executeAsync returns a
     * RequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onCompleted(session != null && session.isOpened() ? session.getUser() : null, new Response()));
    }
}
