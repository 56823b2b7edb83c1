// Stand-in for the Facebook SDK's FacebookSdk (for this plug-in's build and tests).
// sdkInitialize logs the app's package under tag "Facebook".
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        // Only logs here, whereas the SDK's sdkInitialize actually initializes the SDK.
        Log.i("Facebook", "sdkInitialize: " + context.getPackageName());
    }
}
