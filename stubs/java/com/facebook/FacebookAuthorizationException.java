// Stand-in for the Facebook SDK's FacebookAuthorizationException (for this plug-in's build and tests).
// A sign-in that answered RESULT_OK without a user id and access token.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
