// Stand-in for the Facebook SDK's ShareDialog (for this plug-in's build and tests).
// canShow is true for any content; show logs "show: <link>" under tag "Facebook".
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        // The SDK answers false when no share dialog can be shown for that content type.
        return true;
    }

    public void show(ShareLinkContent content) {
        Log.i("Facebook", "show: " + content.getContentUrl() + " from " + activity.getClass().getName());
    }
}
