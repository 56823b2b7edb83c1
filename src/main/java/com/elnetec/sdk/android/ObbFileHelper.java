/*
 * Looks up the path of the first APK expansion file for the current Unity activity, passing the
 * installed versionCode as both main and patch version. Any failure, such as a null activity or a
 * failed package lookup, is printed and yields an empty string, as does finding no files.
 */
package com.elnetec.sdk.android;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.vending.zipfile.APKExpansionSupport;
import com.unity3d.player.UnityPlayer;

public class ObbFileHelper {
	public static void StartObbDownload() {
		
	}
	
    public static String getExpansionFile()
    {
    	Context ctx = UnityPlayer.currentActivity;
		String[] xpaths = null;
		int versionCode = 0;
		int patchVersionCode = 0;
		
		try
		{
			PackageInfo pinfo=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);  
			versionCode = pinfo.versionCode;
			System.out.println("getVersionCode="+versionCode);
			patchVersionCode = versionCode;
			
			xpaths = APKExpansionSupport.getAPKExpansionFiles(ctx, versionCode, patchVersionCode);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		if(xpaths!=null && xpaths.length>0)
			return xpaths[0];
		return "";
    }
}
