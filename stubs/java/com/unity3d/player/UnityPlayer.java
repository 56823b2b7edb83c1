// Stand-in for the Unity engine's UnityPlayer (for this plug-in's build and tests).
// UnitySendMessage logs "<object>.<method>: <message>" with android.util.Log under tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + "." + method + ": " + msg);
    }
}
