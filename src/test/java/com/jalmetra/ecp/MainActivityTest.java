/*
 * Checks the splash screen. On create it resets "action" to "-" and leaves "FCMTOCKEN" empty. At
 * two seconds it starts InfoActivity while no UserName is saved, and HomeActivity once one is.
 */
package com.jalmetra.ecp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalmetra.ecp.activity.HomeActivity;
import com.jalmetra.ecp.activity.InfoActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

	@Test
	public void splashRoutesAfterTwoSecondsByTheSavedUser() {
		setting("action", "Connect");
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("-", setting("action"));
		assertEquals("", setting("FCMTOCKEN"));
		// 1900 ms is not enough; 200 more crosses the 2 s mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(started(first));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(InfoActivity.class, started(first));
		assertTrue(first.isFinishing());

		setting("UserName", "Amy");
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(HomeActivity.class, started(again));
	}
}
