/*
 * Static helpers writing info, debug and error messages to the Android log under one tag.
 */
package com.elnetec.sdk.android;

import android.util.Log;

public class ELNETECLogger
{
	private static final String TAG = "ELNETEC";
	
	public static void i(String msg)
	{
		Log.i(TAG, msg);
	}
	
	public static void d(String msg)
	{
		Log.d(TAG, msg);
	}
	
	public static void e(String msg)
	{
		Log.e(TAG, msg);
	}
}
