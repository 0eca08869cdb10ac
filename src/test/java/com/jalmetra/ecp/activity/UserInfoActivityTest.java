/*
 * Checks first-time registration from a scanned code. Opening the screen with a QRcode extra
 * stores the DID, SN, HW and WATT values in settings. Saving the filled form registers the device
 * on the test cloud and opens WifiCheckActivity. A second opening with the same code finds the
 * record, loads the saved profile into the form, and saving then updates it. The other case covers
 * the hint for picking an area before a county, a blank field, a refused registration, and a code
 * with colons in a value and no WATT line.
 */
package com.jalmetra.ecp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.jalmetra.ecp.AppTest;
import com.jalmetra.ecp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserInfoActivityTest extends AppTest {
	/**
	 * Lines end in \r\n here but in \n in the last case, and the stored values carry no \r, so the
	 * screen's parsing must accept both endings.
	 */
	static final String QR = "DID:A0B1C2\r\nSN:SN-77\r\nHW:V2\r\nWATT:4500";

	private static UserInfoActivity open() {
		Intent intent = new Intent(context(), UserInfoActivity.class).putExtra("QRcode", QR);
		return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/**
	 * index is the row expected to hold value and is returned as iSelIdx, as the real picker does.
	 * A mismatch fails before the result is fed back.
	 */
	private static void pick(Activity a, int button, int index, String value) {
		a.findViewById(button).performClick();
		Intent wheel = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(value, wheel.getStringArrayListExtra("duration").get(index));
		shadowOf(a).receiveResult(wheel, Activity.RESULT_OK, new Intent().putExtra("duration", value).putExtra("iSelIdx", index));
	}

	private static void fill(UserInfoActivity a) {
		type(a, R.id.editName, "王小明");
		type(a, R.id.editPhone, "0912345678");
		type(a, R.id.editBirth, "1980-01-02");
		type(a, R.id.editAdress, "復興南路一段1號");
		a.findViewById(R.id.radioBtn02).performClick();
		pick(a, R.id.btnCountry, 1, "臺北市");
		// The area is picked after the county, because btnArea pressed before any county shows the
		// user_hint3 toast instead of a list.
		pick(a, R.id.btnArea, 4, "大安區");
	}

	@Test
	public void registersANewHeaterThenUpdatesTheKnownOne() throws Exception {
		UserInfoActivity a = open();
		// These setting keys have a trailing space and must be read with it.
		assertEquals("A0B1C2", setting("deviceid "));
		assertEquals("SN-77", setting("serialNumber "));
		assertEquals("V2", setting("hwVersion"));
		assertEquals("4500", setting("Watt"));
		fill(a);
		a.findViewById(R.id.btSave).performClick();
		// Registration runs in the background, so the test waits for the launch instead of
		// asserting right after the click.
		waitFor("registration", () -> started(a) == WifiCheckActivity.class);
		assertEquals("王小明", setting("UserName"));
		JSONObject device = new JSONObject(cloud("GET", "/api/v0002/device/types/ESP07Heater/devices/A0B1C2", null));
		assertEquals("SN-77", device.getJSONObject("deviceInfo").getString("serialNumber"));
		assertEquals("Female", device.getJSONObject("metadata").getString("Profile_sex"));
		assertEquals("大安區", device.getJSONObject("metadata").getString("Profile_Area"));

		UserInfoActivity known = open();
		// m_bIsExist turns true once the screen finds the existing record; the form is only
		// checked after that.
		waitFor("the saved profile", () -> known.m_bIsExist);
		assertEquals("王小明", ((EditText) known.findViewById(R.id.editName)).getText().toString());
		assertEquals("臺北市", ((Button) known.findViewById(R.id.btnCountry)).getText().toString());
		assertTrue(((RadioButton) known.findViewById(R.id.radioBtn02)).isChecked());
		pick(known, R.id.btnArea, 4, "大安區");
		type(known, R.id.editPhone, "0987654321");
		known.findViewById(R.id.btSave).performClick();
		waitFor("the update", () -> started(known) == WifiCheckActivity.class);
		device = new JSONObject(cloud("GET", "/api/v0002/device/types/ESP07Heater/devices/A0B1C2", null));
		assertEquals("0987654321", device.getJSONObject("metadata").getString("Profile_phone"));
	}

	@Test
	public void blankFieldsAndARefusedRegistrationAreShown() {
		// Points the cloud base at a different path of the test server, so the registration
		// request is expected to fail and the 新增裝置失敗 alert to appear.
		setting("CloudURL", cloud.url() + "/elsewhere");
		UserInfoActivity a = open();
		a.findViewById(R.id.btnArea).performClick();
		assertEquals(a.getString(R.string.user_hint3), toast());
		fill(a);
		type(a, R.id.editBirth, "");
		a.findViewById(R.id.btSave).performClick();
		assertEquals(a.getString(R.string.user_hint2), toast());

		type(a, R.id.editBirth, "1980-01-02");
		a.findViewById(R.id.btSave).performClick();
		waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("新增裝置失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A value may hold colons, and the WATT line may be missing
		Intent odd = new Intent(context(), UserInfoActivity.class).putExtra("QRcode", "DID:AA:BB:CC\nSN:S1\nHW:H1");
		Robolectric.buildActivity(UserInfoActivity.class, odd).setup();
		// The value is split at the first colon only: DID:AA:BB:CC yields AA:BB:CC. A missing WATT
		// line still leaves the other three values stored.
		assertEquals("AA:BB:CC", setting("deviceid "));
		assertEquals("S1", setting("serialNumber "));
		assertEquals("H1", setting("hwVersion"));
	}
}
