// Stand-in for the Facebook SDK's SessionState: the states the sign-in stand-in passes through.
package com.facebook;

public enum SessionState {
    /**
     * The SDK also has CREATED_TOKEN_LOADED, OPENED_TOKEN_UPDATED and CLOSED.
     */
    CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED;

    public boolean isOpened() { return this == OPENED; }

    public boolean isClosed() { return this == CLOSED_LOGIN_FAILED; }
}
