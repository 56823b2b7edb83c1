/*
 * Base for the SDK entry points: every account, payment and UI call is a no-op or returns an empty
 * value ("", false, 0), and the activity lifecycle hooks do nothing. Local push is implemented
 * here: AddLocalPush schedules an alarm whose PendingIntent is keyed by push id and records the id
 * in SharedPreferences. RemoveLocalPush and RemoveAllLocalPush cancel by id and update that
 * record, which is what lets RemoveAllLocalPush find every scheduled alarm.
 */
package com.elnetec.sdk.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.HashSet;
import java.util.Set;

/**
 * Entry points MainActivity calls. A channel subclass overrides what it supports; the rest keep
 * these neutral defaults. Local push does not depend on the channel and is handled here.
 */
public class ELNETECBaseBonjour
{
	/**
	 * Returned by Instance(); this class never assigns it, so it holds only what a subclass or
	 * other code stores there.
	 */
	protected static ELNETECBaseBonjour mInstance;
	
	private static final String PUSH_PREFS = "elnetec_local_push";
	private static final String PUSH_IDS = "push_ids";
	
	public static ELNETECBaseBonjour Instance()
	{
		return mInstance;
	}
	
	public void initSDK(Context _in_context, String _in_data)
	{
	}
	
	public void ShowLogin(Context _in_context, boolean isAutoLogin)
	{
	}
	
	public void ShowLogout(Context _in_context)
	{
	}
	
	public void SwitchAccount(Context _in_context)
	{
	}
	
	public String PayItem(Context _in_context, String _in_data)
	{
		return "";
	}
	
	public String ExchangeItem(Context _in_context, String _in_data)
	{
		return "";
	}
	
	public void ShowToolBar(Context _in_context)
	{
	}
	
	public void HideToolBar(Context _in_context)
	{
	}
	
	public void ShowPersonCenter(Context _in_context)
	{
	}
	
	public void HidePersonCenter(Context _in_context)
	{
	}
	
	public void ShowShare(Context _in_context, String _in_data)
	{
	}
	
	public void SetPlayerInfo(Context _in_context, String _in_data)
	{
	}
	
	public boolean ExitGame(Context _in_context)
	{
		return false;
	}
	
	public int LoginState(Context _in_context)
	{
		return 0;
	}
	
	public String GetUserData()
	{
		return "";
	}
	
	public String GetPlatformData()
	{
		return "";
	}
	
	public boolean isHasRequest(String _in_data)
	{
		return false;
	}
	
	//================================================================================
	//local push data
	//================================================================================
	/**
	 * _in_data is {"id":int,"title":...,"content":...,"time":seconds from now}. Adding an id that
	 * is already scheduled replaces it.
	 */
	public void AddLocalPush(Context _in_context, String _in_data)
	{
		ELNETECData.BaseData mPushData = new ELNETECData.BaseData();
		mPushData.StringToData(_in_data);
		// A missing id reads as 0 and a missing time as 0, which schedules the alarm for the
		// current moment.
		int id = mPushData.GetInt("id");
		// The multiplication is done in long, so large values don't overflow int: time 3600 gives
		// now + 3,600,000 ms.
		long triggerAt = System.currentTimeMillis() + mPushData.GetInt("time") * 1000L;
		
		AlarmManager alarmManager = (AlarmManager) _in_context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device. Because the PendingIntent for an
		// id is the same on every call, setting it again replaces that id's earlier alarm.
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt,
				getPushIntent(_in_context, id, mPushData.GetData("title"), mPushData.GetData("content")));
		
		// The id set is the only record of scheduled pushes, and RemoveAllLocalPush relies on it.
		Set<String> ids = getPushIds(_in_context);
		ids.add(String.valueOf(id));
		savePushIds(_in_context, ids);
		ELNETECLogger.i("add local push:" + id + " at " + triggerAt);
	}
	
	public void RemoveLocalPush(Context _in_context, String _in_data)
	{
		ELNETECData.BaseData mPushData = new ELNETECData.BaseData();
		mPushData.StringToData(_in_data);
		int id = mPushData.GetInt("id");
		cancelPush(_in_context, id);
		
		Set<String> ids = getPushIds(_in_context);
		ids.remove(String.valueOf(id));
		savePushIds(_in_context, ids);
	}
	
	public void RemoveAllLocalPush(Context _in_context)
	{
		for (String id : getPushIds(_in_context)) {
			// Ids were stored with String.valueOf(int), so they parse back to the same ints.
			cancelPush(_in_context, Integer.parseInt(id));
		}
		savePushIds(_in_context, new HashSet<String>());
	}
	
	private static PendingIntent getPushIntent(Context context, int id, String title, String content)
	{
		Intent intent = new Intent(context, LocalPushReceiver.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// The request code is the push id, so each id has its own PendingIntent.
		return PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	private static void cancelPush(Context context, int id)
	{
		// PendingIntent matching ignores extras, so empty title and content still find the one
		// scheduled under this id.
		PendingIntent pendingIntent = getPushIntent(context, id, "", "");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		// Also cancels the PendingIntent itself, not only the alarm that held it.
		pendingIntent.cancel();
		ELNETECLogger.i("remove local push:" + id);
	}
	
	private static Set<String> getPushIds(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE);
		// The set returned by getStringSet must not be modified, so a copy is returned.
		return new HashSet<String>(sp.getStringSet(PUSH_IDS, new HashSet<String>()));
	}
	
	private static void savePushIds(Context context, Set<String> ids)
	{
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a following getPushIds already sees the change.
		context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE).edit().putStringSet(PUSH_IDS, ids).apply();
	}
	
	//================================================================================
	//activity callbacks
	//================================================================================
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	public void onResume()
	{
	}
	
	public void onPause()
	{
	}
	
	public void onStop()
	{
	}
	
	public void onRestart()
	{
	}
	
	public void onDestroy()
	{
	}
	
	public void onNewIntent(Intent intent)
	{
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	}
	
	public void onConfigurationChanged(Configuration configuration)
	{
	}
}
