/*
 * Checks the profile screen of an already registered heater. Profile values stored in settings
 * fill the form, and a blank name is refused with the user_hint2 toast. A valid save writes the
 * changed fields back to settings. It also sends the whole profile as metadata to the device
 * record on the test cloud, shown by the update toast.
 */
package com.jalmetra.ecp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalmetra.ecp.AppTest;
import com.jalmetra.ecp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UserInfo2ActivityTest extends AppTest {

	@Test
	public void savedProfileIsShownSavedAndSent() throws Exception {
		// Creates the DEVICE record on the test cloud first, so the save has a record to update
		// and the later GET can read it.
		cloud("POST", "/api/v0002/device/types/ESP07Heater/devices", "{\"deviceId\":\"" + DEVICE + "\"}");
		// Keys are written exactly as the screen reads them, including the trailing space in
		// serialNumber.
		String[][] saved = {{"UserName", "陳美"}, {"Phone", "0911"}, {"Birth", "1990-05-06"}, {"Adress", "中正路2號"},
				{"Sex", "Female"}, {"Country", "新竹市"}, {"Area", "東區"}, {"serialNumber ", "SN1"}, {"Watt", "6000"}};
		for (String[] s : saved)
			setting(s[0], s[1]);
		UserInfo2Activity a = Robolectric.buildActivity(UserInfo2Activity.class).setup().get();
		EditText name = a.findViewById(R.id.editName);
		assertEquals("陳美", name.getText().toString());
		assertEquals("東區", ((Button) a.findViewById(R.id.btnArea)).getText().toString());
		// A saved Sex of Female selects radioBtn02; the save below switches to radioBtn01 and
		// stores Male.
		assertTrue(((RadioButton) a.findViewById(R.id.radioBtn02)).isChecked());
		assertTrue(((TextView) a.findViewById(R.id.tvMacAdress)).getText().toString().contains("序號 : SN1"));
		a.findViewById(R.id.btnArea).performClick();
		// With 新竹市 saved as the county, index 2 of the offered areas is 香山區.
		assertEquals("香山區", shadowOf(a).getNextStartedActivityForResult().intent.getStringArrayListExtra("duration").get(2));

		name.setText("");
		a.findViewById(R.id.btSave).performClick();
		assertEquals(a.getString(R.string.user_hint2), toast());

		name.setText("陳小美");
		a.findViewById(R.id.radioBtn01).performClick();
		a.findViewById(R.id.btSave).performClick();
		assertEquals("陳小美", setting("UserName"));
		assertEquals("Male", setting("Sex"));
		waitFor("the update", () -> "更新完畢！".equals(toast()));
		JSONObject device = new JSONObject(cloud("GET", "/api/v0002/device/types/ESP07Heater/devices/" + DEVICE, null));
		assertEquals("陳小美", device.getJSONObject("metadata").getString("Profile_name"));
		// The county is sent along with the changed name, so the update carries the whole profile
		// and not just the edited fields.
		assertEquals("新竹市", device.getJSONObject("metadata").getString("Profile_Country"));
	}
}
