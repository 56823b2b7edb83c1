/*
 * Broadcast receiver that turns the id, title and content extras of a fired push alarm into a
 * notification, registering a notification channel first on Android O and later.
 */
package com.elnetec.sdk.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts the local push that ELNETECBaseBonjour.AddLocalPush scheduled; the notification id is
 * the push id.
 */
public class LocalPushReceiver extends BroadcastReceiver
{
	private static final String CHANNEL_ID = "elnetec_local_push";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// An intent without an id posts under notification id 0.
		int id = intent.getIntExtra("id", 0);
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		ELNETECLogger.i("local push:" + id + " " + title);
		
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists does not add a second one, so repeating
			// this on every push keeps a single channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Local push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(content)
				.setAutoCancel(true);
		// A push with the same id as a notification still shown replaces it; setAutoCancel removes
		// it when tapped.
		manager.notify(id, builder.build());
	}
}
