// Stand-in for the Facebook SDK's LoginBehavior (for this plug-in's build and tests).
// How the sign-in is shown; LoginManager starts with NATIVE_WITH_FALLBACK.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    NATIVE_ONLY,
    WEB_ONLY
}
