// Stand-in for the Facebook SDK's CallbackManager (for this plug-in's build and tests).
// onActivityResult handles only LoginManager.REQUEST_CODE (0x4642): RESULT_OK with extras "user_id" and
// "access_token" -> onSuccess(LoginResult), RESULT_CANCELED -> onCancel(), anything else -> onError.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
