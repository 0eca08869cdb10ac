/*
 * Drives the info walkthrough screen through Robolectric by calling its fling handler with
 * synthetic touch events. After each swipe it reads back three things: which flipper page is
 * showing, which progress dot has the on drawable, and whether the start button is visible. One
 * test walks forward past the last page, back one page, and through a too-short drag. It then
 * checks that start opens the QR menu and finishes the screen, and that the cancel icon finishes a
 * fresh instance.
 */
package com.jalmetra.ecp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.jalmetra.ecp.AppTest;
import com.jalmetra.ecp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InfoActivityTest extends AppTest {

	/**
	 * Sends a down event and an up event on the same y, 100 ms apart, with zero velocities, so the
	 * screen must turn pages on horizontal distance alone. A falling x (400 to 200) counts as
	 * forward and a rising x as back.
	 */
	private static void swipe(InfoActivity a, float from, float to) {
		a.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 300, 0),
				MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, 300, 0), 0, 0);
	}

	private static int dot(InfoActivity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void threePagesSwipedWithTheirDotAndStartOnTheLast() {
		InfoActivity a = Robolectric.buildActivity(InfoActivity.class).setup().get();
		ViewFlipper flipper = a.findViewById(R.id.viewFlipper1);
		View start = a.findViewById(R.id.btStart);
		assertEquals(3, flipper.getChildCount());
		for (int i = 0; i < 3; i++) {
			ImageView banner = flipper.getChildAt(i).findViewById(R.id.ivBanner);
			assertEquals(R.drawable.info1 + i, shadowOf(banner.getDrawable()).getCreatedFromResId());
		}
		assertEquals(R.drawable.progress_on, dot(a, R.id.tv1));
		assertEquals(View.INVISIBLE, start.getVisibility());

		swipe(a, 400, 200);
		swipe(a, 400, 200);
		// Three forward swipes from page 0 still end on page 2, so the last swipe must not wrap
		// around or go past the last page.
		swipe(a, 400, 200);
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(R.drawable.progress_on, dot(a, R.id.tv3));
		assertEquals(R.drawable.progress_off, dot(a, R.id.tv1));
		assertEquals(View.VISIBLE, start.getVisibility());

		swipe(a, 200, 400);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(R.drawable.progress_on, dot(a, R.id.tv2));
		assertEquals(View.INVISIBLE, start.getVisibility());
		// A 50-pixel drag leaves the page unchanged, so the turn threshold lies above 50 and at or
		// below the 200 used by the other swipes.
		swipe(a, 300, 250);
		assertEquals(1, flipper.getDisplayedChild());

		swipe(a, 400, 200);
		start.performClick();
		assertEquals(QRCodeMenuActivity.class, started(a));
		assertTrue(a.isFinishing());

		InfoActivity closed = Robolectric.buildActivity(InfoActivity.class).setup().get();
		closed.findViewById(R.id.ivCancel).performClick();
		assertTrue(closed.isFinishing());
	}
}
