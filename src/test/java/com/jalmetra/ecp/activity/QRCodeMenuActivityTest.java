/*
 * Checks the QR menu screen's scan flow. With no active network, scanning shows an alert and
 * starts nothing. Otherwise it opens the scanner in portrait for a result. The scanner's Code
 * extra is passed unchanged to user registration as QRcode, and the menu then finishes. The back
 * button is hidden unless the screen was opened with IsSettingmenu true.
 */
package com.jalmetra.ecp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.ixrelor.activity.qrcode.ScanQR_Activity;
import com.jalmetra.ecp.AppTest;
import com.jalmetra.ecp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class QRCodeMenuActivityTest extends AppTest {

	@Test
	public void scanNeedsANetworkAndHandsTheCodeToRegistration() {
		QRCodeMenuActivity a = Robolectric.buildActivity(QRCodeMenuActivity.class).setup().get();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ib_previous_page).getVisibility());
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the emulator's default network so it can be restored after the no-network case.
		NetworkInfo network = cm.getActiveNetworkInfo();

		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.btSCan).performClick();
		assertEquals("無網路連線，請先開啟網路！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A null here means the refused scan started no activity at all.
		assertEquals(null, started(a));

		shadowOf(cm).setActiveNetworkInfo(network);
		a.findViewById(R.id.btSCan).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ScanQR_Activity.class, classOf(scan.intent));
		assertEquals("Portrait", scan.intent.getStringExtra("type"));

		// Feeds a RESULT_OK back as if the scanner had returned, which drives the screen's result
		// handler to open registration.
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("Code", "DID:1\nSN:2\nHW:3\nWATT:6000"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class, classOf(next));
		assertEquals("DID:1\nSN:2\nHW:3\nWATT:6000", next.getStringExtra("QRcode"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void backShowsOnlyFromSettings() {
		Intent fromSettings = new Intent(context(), QRCodeMenuActivity.class).putExtra("IsSettingmenu", true);
		QRCodeMenuActivity a = Robolectric.buildActivity(QRCodeMenuActivity.class, fromSettings).setup().get();
		View back = a.findViewById(R.id.ib_previous_page);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(a.isFinishing());
	}
}
