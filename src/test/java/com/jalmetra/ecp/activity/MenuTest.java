/*
 * Checks the drop-down menu of the menu screens and the rows of the settings screen. Each case
 * builds a fresh activity, clicks one control, and reads what it launched. The launched class
 * comes from started(a), or from the next started intent when its extras matter. The menu panel
 * starts hidden, is toggled by ib_menu, and must hide again once an entry launches its screen.
 */
package com.jalmetra.ecp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalmetra.ecp.AppTest;
import com.jalmetra.ecp.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends AppTest {

	@Test
	public void aboutShowsWithItsMenu() {
		AboutMenuActivity a = Robolectric.buildActivity(AboutMenuActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<>();
		// Searches the whole window for the about title text; exactly one match means the about
		// content is shown once.
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(R.string.about_title0), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		assertEquals(View.GONE, a.findViewById(R.id.linear_menu_all).getVisibility());
		a.findViewById(R.id.ib_menu).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear_menu_all).getVisibility());
	}

	@Test
	public void menuShowsHidesAndOpensEachScreen() {
		// screens and ids are parallel arrays: index i of one pairs with index i of the other, so
		// a new entry must go into both at the same position.
		Class<?>[] screens = {HomeActivity.class, SettingMenuActivity.class, NewsActivity.class, AboutMenuActivity.class};
		int[] ids = {R.id.linear_home, R.id.linear_setting, R.id.linear_news, R.id.linear_about};
		for (int i = 0; i < ids.length; i++) {
			SettingMenuActivity a = Robolectric.buildActivity(SettingMenuActivity.class).setup().get();
			View menu = a.findViewById(R.id.linear_menu_all);
			a.findViewById(R.id.ib_menu).performClick();
			assertEquals(View.VISIBLE, menu.getVisibility());
			a.findViewById(ids[i]).performClick();
			assertEquals(screens[i], started(a));
			// Opening a screen from the menu also collapses the menu, not just launches the
			// target.
			assertEquals(View.GONE, menu.getVisibility());
		}
		SettingMenuActivity a = Robolectric.buildActivity(SettingMenuActivity.class).setup().get();
		a.findViewById(R.id.ib_menu).performClick();
		// Two taps toggle the menu open and then closed again.
		a.findViewById(R.id.ib_menu).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.linear_menu_all).getVisibility());
		a.findViewById(R.id.ib_previous_page).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsRowsOpenTheirScreens() {
		int[] rows = {R.id.linearLayout3, R.id.linearLayout4, R.id.linearLayout5, R.id.linearLayout6};
		Class<?>[] screens = {SettingTMPActivity.class, UserInfo2Activity.class, QRCodeMenuActivity.class, WifiCheckActivity.class};
		for (int i = 0; i < rows.length; i++) {
			Activity a = Robolectric.buildActivity(SettingMenuActivity.class).setup().get();
			a.findViewById(rows[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i], classOf(next));
			// Only the QR menu and Wi-Fi check rows (i = 2 and 3) carry IsSettingmenu true. The
			// first two rows read as false, either because they set nothing or set false.
			assertEquals(i >= 2, next.getBooleanExtra("IsSettingmenu", false));
		}
	}
}
