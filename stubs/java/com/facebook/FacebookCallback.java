// Stand-in for the Facebook SDK's FacebookCallback (for this plug-in's build and tests).
// Called by CallbackManager with the sign-in's outcome.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
