/*
 * Resolves resource ids by name against the package name PlatformSdk reports, using the SDK
 * context's Resources, so dialogs can look up layouts, views and strings by string key.
 */
package com.bratevio.sdk.inner.ui;

import android.content.Context;

import com.bratevio.sdk.inner.platform.PlatformSdk;

public class ResourceUtil {
    
    public static int getResourceId(String key, String type) {
        Context context = PlatformSdk.getInstance().getContext();
        String packageName = PlatformSdk.getInstance().getPackageName();
        
        return context.getResources().getIdentifier(key, type, packageName);
    }
    
    public static String getStringRes(String key) {
        
        Context context = PlatformSdk.getInstance().getContext();
        String packageName = PlatformSdk.getInstance().getPackageName();
        
        // A missing key resolves to id 0, and getString then throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(key, "string", packageName));
    }
}
