/*
 * Sends messages to Unity's SDKCallBack object: OnInitCB with an empty argument, and OnLoginCB
 * with the user id, name and token as one JSON object string.
 */
package com.elnetec.sdk.android.Xdd;

import com.elnetec.sdk.android.ELNETECLogger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends SDK events to Unity's SDKCallBack object.
 */
public class ELNETECNotify {
    private static final String CALLBACK_OBJECT = "SDKCallBack";

    public void Init() {
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, "OnInitCB", "");
    }

    public static void sendToken(String userId, String userName, String token) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("userName", userName);
            data.put("token", token);
        } catch (JSONException e) {
            ELNETECLogger.e("sendToken error:" + e.getMessage());
        }
        // Sent even if a put failed, carrying whichever fields were added; a null argument leaves
        // its key out.
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, "OnLoginCB", data.toString());
    }
}
