/*
 * Tests HomeActivity. The first test works against the Heater over MQTT: it connects, checks the
 * temperature input rules, heats, reads status and times, and stops. The second makes the broker
 * unreachable and feeds messages straight into messageArrived. It checks each display and the
 * error code cached from the cloud.
 */
package com.jalmetra.ecp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmetra.ecp.AppTest;
import com.jalmetra.ecp.MqttMsg;
import com.jalmetra.ecp.R;

import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeActivityTest extends AppTest {

	private static String text(HomeActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void arrive(HomeActivity a, String command, String payload) {
		// The topic comes from getTopicName, so BaseActivity's split finds the command; the call
		// runs on the test thread.
		a.messageArrived(new MqttMsg(a.getTopicName(command), new MqttMessage(payload.getBytes())));
	}

	// Taps the button every 2 s, as a user would, until the screen shows what is awaited
	private static void tapUntil(HomeActivity a, int button, String what, BooleanSupplier done) {
		// waitFor naps 20 ms, so every 100 naps is about 2 s; the first check taps at once, since
		// 0 % 100 is 0.
		int[] naps = {0};
		waitFor(what, () -> {
			if (naps[0]++ % 100 == 0)
				a.findViewById(button).performClick();
			return done.getAsBoolean();
		});
	}

	@Test
	public void setsHeatsRefreshesAndStopsTheHeater() {
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("connection", () -> text(a, R.id.tvPhoneStatus).equals(a.getString(R.string.connstatus1)));
		ImageView icon = a.findViewById(R.id.ivConnect);
		assertEquals(R.drawable.connect, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The test waits for "action" to become "Connect" in settings before checking the status
		// text.
		waitFor("the heater online", () -> setting("action").equals("Connect"));
		assertEquals("已連雲", text(a, R.id.tv_Status));

		EditText temp = a.findViewById(R.id.editTemp);
		temp.setText("35");
		a.findViewById(R.id.btnGO).performClick();
		// 35 is outside the 40 to 70 range and is refused with a toast.
		assertEquals("注意：溫度設定範圍為40~70度C", toast());
		temp.setText("");
		a.findViewById(R.id.btnGO).performClick();
		assertEquals(a.getString(R.string.home_hint1), toast());
		temp.setText("55");
		// The Done key sets the temperature as the GO button does.
		temp.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		assertEquals(a.getString(R.string.home_hint2), toast());

		tapUntil(a, R.id.btnUpdate, "heating", () -> text(a, R.id.tv_Status2).equals("加熱"));
		assertNotEquals("-", text(a, R.id.tv_Tempt));
		assertEquals("24/60", text(a, R.id.tvHumi));
		assertTrue(text(a, R.id.tvUpdateTime).startsWith("更新時間："));
		tapUntil(a, R.id.btnUpdate2, "heating time", () -> text(a, R.id.tv_useMin).startsWith("共0小時"));
		// Total_TIME is saved only once a total time has come in.
		waitFor("total time", () -> !setting("Total_TIME").equals(""));

		a.findViewById(R.id.btn_stop).performClick();
		assertEquals(a.getString(R.string.home_hint3), toast());
		tapUntil(a, R.id.btnUpdate, "off", () -> text(a, R.id.tv_Status2).equals("關機"));
	}

	@Test
	public void errorsShowTheirTextAndTheCloudCodeIsCached() throws Exception {
		// Port 1 refuses the connection, so only injected messages reach the screen.
		setting("MqttURI", "tcp://127.0.0.1:1");
		cloud("POST", "/errorcode", "{\"deviceId\":\"" + DEVICE + "\",\"errorCode\":3}");
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The cloud's errorCode 3 is cached under Error_Code.
		waitFor("the cloud's error code", () -> setting("Error_Code").equals("3"));

		a.findViewById(R.id.btnGO).performClick();
		// Without a connection, GO only shows mqtt_hint1.
		assertEquals(a.getString(R.string.mqtt_hint1), toast());

		// The test expects status 4 to be shown with the cached code, as E3.
		arrive(a, "meas_value", "{\"d\":{\"w.temp\":\"52\",\"temp\":\"24\",\"humi\":\"60\",\"status\":\"4\"}}");
		assertEquals(" E3 sensor斷線異常", text(a, R.id.tv_Status2));
		assertEquals("52", text(a, R.id.tv_Tempt));

		arrive(a, "Err", "{\"errCode\":2}");
		assertEquals(" E2 sensor短路異常", text(a, R.id.tv_Status2));
		assertEquals("熱水器發生異常狀況，錯誤碼：E2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 135 minutes shows as 2 hours 15 minutes; start and end are joined with "-" as given.
		arrive(a, "heat_time_now", "{\"heattime\":135,\"start\":630,\"end\":715}");
		assertEquals("共2小時15分鐘", text(a, R.id.tv_useMin));
		assertEquals("630-715", text(a, R.id.tv_useTime));

		// The test expects the status label to stay as it was, while "action" is saved.
		arrive(a, "mon", "{\"Action\":\"Disconnect\"}");
		assertEquals("已連雲", text(a, R.id.tv_Status));
		assertEquals("Disconnect", setting("action"));
	}
}
