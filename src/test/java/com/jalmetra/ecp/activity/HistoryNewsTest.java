/*
 * Tests the history and news lists against the Cloud server. Documents are posted straight to it,
 * the activity fetches them by deviceId, and rows are read by asking the adapter for views. The
 * expected costs follow kW times hours: 6000 W for 30 minutes gives 3.00, and 120 minutes gives
 * 12.00. After 4.5 kW is picked these become 2.25 and 9.00.
 */
package com.jalmetra.ecp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmetra.ecp.AppTest;
import com.jalmetra.ecp.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryNewsTest extends AppTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(Activity a, int position) {
		ListView list = a.findViewById(R.id.listView1);
		// A null convertView makes the adapter build a fresh row.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void historyListsTheCloudsDocsAndThePowerPickerRecomputesCosts() throws Exception {
		cloud("POST", "/history", "{\"deviceId\":\"" + DEVICE + "\",\"WH\":\"3000\",\"Htime\":\"30\",\"mDate\":\"2026-12-01\"}");
		// Another device's record must be left out, so the list holds one row.
		cloud("POST", "/history", "{\"deviceId\":\"OTHER\",\"WH\":\"1\",\"Htime\":\"5\",\"mDate\":\"2026-12-02\"}");
		setting("Watt", "6000");
		setting("Total_TIME", "120");
		HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listView1);
		// The list fills after an asynchronous cloud reply, so the looper is run until it does.
		waitFor("the history", () -> list.getAdapter().getCount() == 1);
		assertEquals("2026-12-01", text(row(a, 0), R.id.tvTime));
		assertEquals("30", text(row(a, 0), R.id.tvMin));
		assertEquals("3.00", text(row(a, 0), R.id.tvMoney));
		Calendar now = Calendar.getInstance();
		// The month is not zero-padded, e.g. 2026-3.
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1), text(a.getWindow().getDecorView(), R.id.tvNow_month));
		assertEquals("120", text(a.getWindow().getDecorView(), R.id.tvNow_min));
		assertEquals("12.00", text(a.getWindow().getDecorView(), R.id.tvNow_cost));
		// 6000 W shows as 6.0kW.
		assertEquals("6.0kW", text(a.getWindow().getDecorView(), R.id.btnWat));

		a.findViewById(R.id.btnWat).performClick();
		Intent wheel = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("4.5kW", wheel.getStringArrayListExtra("duration").get(1));
		// The picker's answer is handed back as its activity result.
		shadowOf(a).receiveResult(wheel, Activity.RESULT_OK, new Intent().putExtra("duration", "4.5kW"));
		assertEquals("4500", setting("Watt"));
		assertEquals("9.00", text(a.getWindow().getDecorView(), R.id.tvNow_cost));
		assertEquals("2.25", text(row(a, 0), R.id.tvMoney));
	}

	@Test
	public void newsListsTheCloudsDocsAndATapOpensTheItem() throws Exception {
		cloud("POST", "/news", "{\"deviceId\":\"" + DEVICE + "\",\"rec_time\":\"2026-12-10 08:00:00\",\"topic\":\"停水通知\",\"msg\":\"明日停水\"}");
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listView1);
		waitFor("the news", () -> list.getAdapter().getCount() == 1);
		// Only the date part of rec_time is shown.
		assertEquals("2026-12-10", text(row(a, 0), R.id.tvTime));
		assertEquals("停水通知", text(row(a, 0), R.id.tvMin));

		list.performItemClick(row(a, 0), 0, 0);
		Intent item = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsContetnActivity.class, classOf(item));
		NewsContetnActivity content = Robolectric.buildActivity(NewsContetnActivity.class, item).setup().get();
		assertEquals("停水通知", text(content.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals("明日停水", text(content.getWindow().getDecorView(), R.id.tvContent));
		// The back button finishes the content screen.
		content.findViewById(R.id.ib_previous_page).performClick();
		assertTrue(content.isFinishing());
	}
}
