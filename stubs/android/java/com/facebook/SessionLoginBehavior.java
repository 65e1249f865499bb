// Stand-in for the Facebook SDK's SessionLoginBehavior: how a login would be shown (not acted on here).
package com.facebook;

public enum SessionLoginBehavior {
    /**
     * Only SUPPRESS_SSO here; the SDK also defines SSO_WITH_FALLBACK and SSO_ONLY.
     */
    SUPPRESS_SSO
}
