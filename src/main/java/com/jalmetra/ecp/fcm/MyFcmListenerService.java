/*
 * Turns each incoming Firebase Cloud Messaging message into a status-bar notification that opens
 * HomeActivity when tapped. The content text comes from the message's notification part or,
 * without one, from its data map, while the title shown is always the fixed app label. Every
 * message is posted under the same id, so a new one replaces the notification already shown.
 */
package com.jalmetra.ecp.fcm;

import java.util.Map;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalmetra.ecp.R;
import com.jalmetra.ecp.activity.HomeActivity;

public class MyFcmListenerService extends FirebaseMessagingService{

	@Override
	public void onMessageReceived(RemoteMessage message) {
		String from = message.getFrom();
		Map<String, String> data = message.getData();
		// A data-only message has no notification part; its data's "title" and "body" stand in
		RemoteMessage.Notification notification = message.getNotification();
		String title = notification != null ? notification.getTitle() : data.get("title");
		String body = notification != null ? notification.getBody() : data.get("body");
		Context ctx=  getApplicationContext();	
		Log.e("test", "from "+from+body);
		NotificationManager myNotificationManager = (NotificationManager) ctx
				.getSystemService(NOTIFICATION_SERVICE);
		// Posting under a fixed id makes each call replace the earlier notification instead of
		// adding another.
		int notificationIdOne = 1;
		int myDrawableResource = R.drawable.ic_launcher;
		CharSequence myContentTitle = "Sample Portal";
		CharSequence myTickerText = myContentTitle;
		// If neither the notification part nor the data map carries a body, this stays null.
		CharSequence myContentText = body;

		long myWhen = System.currentTimeMillis();

		Notification myNotification = new Notification(myDrawableResource,
				myTickerText, myWhen);

		Intent myIntent = new Intent(this, HomeActivity.class);

		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Explicit component plus launcher action and category
		ComponentName component = new ComponentName(ctx, HomeActivity.class);
		myIntent.setComponent(component);
		myIntent.setAction(Intent.ACTION_MAIN);
		// Matching the launcher's own intent, with RESET_TASK_IF_NEEDED, lets a tap bring an
		// existing app task forward instead of starting a separate one.
		myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);


		PendingIntent  pendingIntent = PendingIntent.getActivity(this, 0,
				myIntent,
				0);

		myNotification.icon = R.drawable.ic_launcher;
		// Cancel upon press
		myNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// Mark as ongoing
		myNotification.flags |= Notification.FLAG_ONGOING_EVENT;

		// setLatestEventInfo is gone from Android; the builder sets the same content.
		int flags = myNotification.flags;
		myNotification = new Notification.Builder(ctx).setSmallIcon(myDrawableResource).setTicker(myTickerText)
				.setWhen(myWhen).setContentTitle(myContentTitle).setContentText(myContentText)
				.setContentIntent(pendingIntent).build();
		// The builder returns a new Notification without the auto-cancel and ongoing flags set
		// earlier, so they were saved beforehand and are ORed back in here.
		myNotification.flags |= flags;

		myNotificationManager.notify(notificationIdOne, myNotification);
	}

}
