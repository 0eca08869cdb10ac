/*
 * Checks the string picker's intent contract. duration supplies the rows, Title the heading,
 * selIdx the starting row, and clearbtn whether the clear button shows. Done returns RESULT_OK
 * with the chosen text as duration and its index as iSelIdx. Cancel returns RESULT_CANCELED, and
 * clear returns result code 1.
 */
package com.jalmetra.ecp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalmetra.ecp.AppTest;
import com.jalmetra.ecp.R;

import java.util.ArrayList;
import java.util.Arrays;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StringWheelActivityTest extends AppTest {

	private static StringWheelActivity open(int clearbtn) {
		Intent intent = new Intent(context(), StringWheelActivity.class)
				.putStringArrayListExtra("duration", new ArrayList<>(Arrays.asList("6.0kW", "4.5kW", "4.0kW")))
				.putExtra("Title", "功率").putExtra("selIdx", 1).putExtra("clearbtn", clearbtn);
		return Robolectric.buildActivity(StringWheelActivity.class, intent).setup().get();
	}

	@Test
	public void doneReturnsTheChosenRow() {
		StringWheelActivity a = open(1);
		WheelView wheel = a.findViewById(R.id.stringWheel);
		assertEquals("功率", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		// clearbtn 1 hides the clear button and 0 shows it, as the second test checks.
		assertEquals(View.GONE, a.findViewById(R.id.btnClear).getVisibility());
		assertEquals(1, wheel.getCurrentItem());
		// Builds row 2 directly through the adapter to read its text. The click below then uses
		// that row's view.
		View row = wheel.getAdapter().getView(2, null, wheel);
		assertEquals("4.0kW", ((TextView) row.findViewById(R.id.text)).getText().toString());

		// Moves the choice from the starting index 1 to 2, so done must report the clicked row and
		// not selIdx.
		wheel.performItemClick(row, 2, 2);
		a.findViewById(R.id.btnDone).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("4.0kW", shadowOf(a).getResultIntent().getStringExtra("duration"));
		assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("iSelIdx", -1));
	}

	@Test
	public void cancelAndClearEndWithTheirCodes() {
		StringWheelActivity cancelled = open(0);
		cancelled.findViewById(R.id.btnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

		StringWheelActivity cleared = open(0);
		assertEquals(View.VISIBLE, cleared.findViewById(R.id.btnClear).getVisibility());
		cleared.findViewById(R.id.btnClear).performClick();
		assertEquals(1, shadowOf(cleared).getResultCode());
	}
}
