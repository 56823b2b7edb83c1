/*
 * Static helpers for the SDK: device and manifest lookups, and one private SharedPreferences file
 * holding flags, strings and the saved account list. It also has an MD5 request signature, the
 * password length rule, dialog window styling and a jump to the app's settings page. Saved
 * accounts live as a JSON array of email and password objects under KEY_ACCOUNTS; saveAccount
 * writes it and loadAccounts reads it back.
 */
package com.bratevio.sdk.inner.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.bratevio.sdk.inner.base.AccountInfo;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.platform.PlatformSdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {

    private static final String PREFS_NAME = "com_bratevio_sdk";
    private static final String KEY_ACCOUNTS = "accounts";

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // application 的 meta-data, 没有时返回 null
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf turns non-string meta-data into text, so an integer 123 comes
                // back as "123"; an unknown package name is logged and also yields null.
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("getMetaData: " + e);
        }
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        // Every getter and setter below goes through this one private file, so all keys share a
        // single namespace.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, but readers see the new value at once.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Missing keys read as "", which loadAccounts takes to mean nothing is saved.
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // md5(service + appId + data + appKey)
    public static String sign(String service, String appId, String appKey, JSONObject data) {
        String text = service + appId + data.toString() + appKey;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive, so 0xf3 prints as "f3"; 16
                // digest bytes give 32 lowercase hex characters, and "" is returned if MD5 is
                // unavailable.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e("sign: " + e);
            return "";
        }
    }

    public static boolean isValidPassword(String password) {
        // Only length counts, 6 to 20 inclusive: "abc12" fails, "abc123" passes and 21 characters
        // fail; null also fails.
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    // The newest account is the last one in the list.
    public static void saveAccount(Context context, List<AccountInfo> accounts, String email, String password) {
        // Walking backwards lets remove(i) drop every entry with this email without skipping the
        // one that shifts into place.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (email.equals(accounts.get(i).getEmail())) {
                accounts.remove(i);
            }
        }
        // The list passed in is changed in place, so the caller's in-memory list and the stored
        // JSON end in the same order, with this account last.
        accounts.add(new AccountInfo(email, password));
        JSONArray array = new JSONArray();
        try {
            for (AccountInfo account : accounts) {
                JSONObject item = new JSONObject();
                item.put("email", account.getEmail());
                item.put("password", account.getPassword());
                array.put(item);
            }
        } catch (JSONException e) {
            LogUtil.e("saveAccount: " + e);
        }
        // On a JSON error the array written holds only the entries added before it.
        putString(context, KEY_ACCOUNTS, array.toString());
    }

    public static List<AccountInfo> loadAccounts(Context context) {
        List<AccountInfo> accounts = new ArrayList<>();
        String saved = getString(context, KEY_ACCOUNTS);
        if (saved.isEmpty()) {
            return accounts;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Missing fields become "", and on malformed JSON the entries parsed before the
                // error are returned.
                accounts.add(new AccountInfo(item.optString("email"), item.optString("password")));
            }
        } catch (JSONException e) {
            LogUtil.e("loadAccounts: " + e);
        }
        return accounts;
    }

    // 无标题、全屏、点击外部不关闭
    public static void applyDialogStyle(Dialog dialog) {
        // requestWindowFeature has to run before the dialog's content is set, so call this before
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A transparent background and MATCH_PARENT in both directions make the window fill
            // the screen with no frame colour of its own.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    // 打开应用详情设置界面
    public static void goToPermissionSettings() {
        Context context = PlatformSdk.getInstance().getContext();
        // The package: URI points the settings screen at this app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
