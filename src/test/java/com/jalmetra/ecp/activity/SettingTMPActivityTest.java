/*
 * Checks the schedule screen against the test heater. The schedule the heater reports must reach
 * settings and fill the weekday boxes and on/off times. Edits are made through the string wheel,
 * which is intercepted by pick and answered directly. OK refuses equal on and off times with a
 * toast. Otherwise it saves the holiday fields to settings and sends the new schedule to the
 * heater, after which settings show the new week and off time.
 */
package com.jalmetra.ecp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.jalmetra.ecp.AppTest;
import com.jalmetra.ecp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingTMPActivityTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((Button) a.findViewById(id)).getText().toString();
	}

	// Picks a value on the wheel that the button opens
	private static void pick(Activity a, int button, String value) {
		a.findViewById(button).performClick();
		Intent wheel = shadowOf(a).getNextStartedActivityForResult().intent;
		// The value must be one the wheel offers, so a typo fails here rather than feeding back a
		// value the picker could never return.
		assertTrue(wheel.getStringArrayListExtra("duration").contains(value));
		shadowOf(a).receiveResult(wheel, Activity.RESULT_OK, new Intent().putExtra("duration", value));
	}

	@Test
	public void scheduleLoadsFromTheHeaterAndOkPublishesAndSavesIt() {
		ActivityController<SettingTMPActivity> screen = Robolectric.buildActivity(SettingTMPActivity.class).setup();
		SettingTMPActivity a = screen.get();
		// 65 in binary is 1000001, matching cb1 and cb7 checked and cb2 clear below. This suggests
		// cb1 is the leftmost digit.
		waitFor("the heater's schedule", () -> setting("week").equals("65"));
		// Back from a picker, the schedule is in hand: no new request and no dialog
		screen.pause().resume();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(((CheckBox) a.findViewById(R.id.cb1)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.cb2)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.cb7)).isChecked());
		assertEquals("08", text(a, R.id.btnHour));
		assertEquals("30", text(a, R.id.btnMin));
		assertEquals("17", text(a, R.id.btnHour2));
		assertEquals("00", text(a, R.id.btnMin2));

		pick(a, R.id.btnHour2, "08");
		pick(a, R.id.btnMin2, "30");
		a.findViewById(R.id.btnSetOK).performClick();
		// Start and end are both 08:30 here, which the screen rejects with this warning.
		assertEquals("注意：開關機時間設定異常！", toast());

		pick(a, R.id.btnHour2, "18");
		pick(a, R.id.btnHoliday, "3");
		((CheckBox) a.findViewById(R.id.cb2)).setChecked(true);
		((CheckBox) a.findViewById(R.id.CheckBox03)).setChecked(true);
		a.findViewById(R.id.btnSetOK).performClick();
		assertEquals("Save Setting", toast());
		// The day string 1100001, read as a binary number, is 97: the week value the heater must
		// report at the end.
		assertEquals("1100001", setting("Holiday_SelDay"));
		assertEquals("3", setting("Holiday_Day"));
		assertEquals("1", setting("Holiday_Stop"));
		assertEquals("18", setting("Holiday_SelDay_End_H"));
		// off_time 18-30 combines the newly picked hour 18 with minute 30 from the earlier pick,
		// so the refused OK did not reset the picked values.
		waitFor("the heater's new schedule", () -> setting("week").equals("97") && setting("off_time").equals("18-30"));
	}
}
