/*
 * Wraps a JSONObject parsed from a string and reads values from it with defaults.
 */
package com.elnetec.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON objects sent from Unity. A missing key or a string that is not a JSON object reads as ""
 * or 0.
 */
public class ELNETECData
{
	public static class BaseData
	{
		protected JSONObject mData = new JSONObject();
		
		public void StringToData(String json)
		{
			try {
				mData = new JSONObject(json);
			} catch (JSONException e) {
				ELNETECLogger.e("bad json data:" + json);
				// Replaces any earlier data, so a failed parse never leaves the previous object
				// readable.
				mData = new JSONObject();
			}
		}
		
		public String GetData(String key)
		{
			return mData.optString(key, "");
		}
		
		public int GetInt(String key)
		{
			// optInt also converts numeric strings, so "60" reads as 60.
			return mData.optInt(key, 0);
		}
	}
	
	public static class PayInfoData extends BaseData
	{
	}
}
