// Stand-in for the Facebook SDK's FacebookException (for this plug-in's build and tests).
// A failed Facebook call; the message says why.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
