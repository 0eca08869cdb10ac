/*
 * Checks that a push message becomes notification id 1, whose text is the message body and whose
 * tap opens HomeActivity. A second message replaces the first instead of adding another. A
 * data-only message that has just a body key is shown the same way.
 */
package com.jalmetra.ecp.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jalmetra.ecp.AppTest;
import com.jalmetra.ecp.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFcmListenerServiceTest extends AppTest {

	private static RemoteMessage message(String body) {
		Bundle data = new Bundle();
		data.putString("from", "push");
		// gcm.n.e set to 1 gives the message a notification part, whose title and body are read
		// from gcm.n.title and gcm.n.body.
		data.putString("gcm.n.e", "1");
		data.putString("gcm.n.title", "熱水器");
		data.putString("gcm.n.body", body);
		return new RemoteMessage(data);
	}

	@Test
	public void messageBodyIsNotifiedAndItsTapOpensHome() {
		MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		service.onMessageReceived(message("水溫已達 55 度"));
		Notification shown = shadowOf(manager).getNotification(1);
		assertEquals("水溫已達 55 度", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class, classOf(tap));

		service.onMessageReceived(message("熱水器已關機"));
		// Both messages use id 1, so the second replaces the first and the count stays at one.
		assertEquals(1, shadowOf(manager).size());
		assertEquals("熱水器已關機", shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// A data-only message has no notification part
		Bundle data = new Bundle();
		data.putString("body", "熱水器故障");
		service.onMessageReceived(new RemoteMessage(data));
		assertEquals("熱水器故障", shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
