// Stand-in for the Facebook SDK's DefaultAudience (for this plug-in's build and tests).
// Who sees what the app posts; LoginManager starts with FRIENDS.
package com.facebook.login;

public enum DefaultAudience {
    NONE,
    ONLY_ME,
    FRIENDS,
    EVERYONE
}
