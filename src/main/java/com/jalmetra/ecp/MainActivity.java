/*
 * Splash screen that resets the "action" preference to "-" and stores a non-empty FCM token in the
 * "ECP" preferences. It then posts message 1234 to run after 2000 ms. When that message arrives,
 * the handler opens InfoActivity if no "UserName" is saved, otherwise HomeActivity, and finishes.
 * The class also implements the MqttInterface callbacks, each of which shows a toast. In onClick,
 * button1 creates the MqttManager that button3 and button4 then use, so they rely on button1
 * having been clicked first; in this code only imageView1 gets this listener, and its case does
 * nothing.
 */
package com.jalmetra.ecp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalmetra.ecp.activity.HomeActivity;
import com.jalmetra.ecp.activity.InfoActivity;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;

public class MainActivity extends Activity implements View.OnClickListener, MqttInterface {
	public Button button1 = null;
	public Button button2 = null;
	public Button button3 = null;
	public Button button4 = null;
	public EditText editText1 = null;
	public MqttManager mq = null;
	public ImageView imageView1 = null;

	/**
	 * Built without a Looper, the Handler binds to the thread that constructs the activity (the
	 * main thread), so handleMessage can start activities and call finish directly.
	 */
	protected Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1234) {
				Intent intent = new Intent();
				// getShareSetting returns "" for a key never saved, so a first launch goes to
				// InfoActivity.
				if (getShareSetting("UserName").equals(""))
					intent.setClass(MainActivity.this, InfoActivity.class);
				else
					intent.setClass(MainActivity.this, HomeActivity.class);

				startActivity(intent);
				// Finishing removes the splash from the back stack, so pressing back from the next
				// screen does not return here.
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setOnClickListener(this);

		// "action" is reset to "-" on every launch, and commit writes synchronously.
		SharedPreferences pref = this.getSharedPreferences("ECP", MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putString("action", "-");
		prefEdit.commit();

		try {
			// getToken can return null before a token has been issued, hence the null and empty
			// checks; any exception is only logged, and the delayed navigation below still runs.
			String FCMTocken = FirebaseInstanceId.getInstance().getToken();

			if (FCMTocken != null) {
				if (!FCMTocken.isEmpty()) {
					SharedPreferences mySharePre = this.getSharedPreferences("ECP", MODE_PRIVATE);
					SharedPreferences.Editor PreEdit = mySharePre.edit();
					PreEdit.putString("FCMTOCKEN", FCMTocken);
					PreEdit.commit();
				}
			}
		} catch (Exception e) {
			Log.e("test", e.toString());
		}

		// Splash delay before moving on to the next screen
		m_handler.sendEmptyMessageDelayed(1234, 2000);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imageView1:
			break;
		case R.id.button1:
			// mq stays null until this case runs; button3 and button4 dereference it.
			mq = MqttManager.init(getApplication());
			mq.setMqttInterface(this);
			Toast.makeText(this, "init", Toast.LENGTH_SHORT).show();
			break;
		case R.id.button2:
			break;
		case R.id.button3:
			String topic = "iot-2/type/ESP07Heater/id/YY0000/cmd/heat_act/fmt/json?do=1&value=30";
			// QoS 0 is MQTT's at-most-once delivery, with no acknowledgement from the broker.
			int qos = 0;
			// The payload is a fresh 1024-byte array, so every byte is zero.
			byte[] payload = new byte[1024];
			MqttPublish mqpublish = new MqttPublish(topic, qos, payload);
			mq.publish(mqpublish);
			Toast.makeText(this, "publish", Toast.LENGTH_SHORT).show();
			break;
		case R.id.button4:
			if (mq.getConnectState()) {
				Toast.makeText(this, "connected", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "Disconnected", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void connectionFinish(boolean connectState) {
		if (connectState)
			Toast.makeText(this, "Connected", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, "DisConnected", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void connectionLost(Throwable cause) {
		Toast.makeText(this, "connectionLost = " + cause.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void messageArrived(MqttMsg mqttmsg) {
		Toast.makeText(this, "messageArrived = " + mqttmsg.toString(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		String strToken = "";
		try {
			// If getMessage throws, strToken stays "" and the toast shows no payload; a message
			// already delivered reads "null".
			strToken = String.valueOf(token.getMessage());
		} catch (MqttException e) {
			e.printStackTrace();
		}

		Toast.makeText(this, "deliveryComplete = " + strToken, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads the same "ECP" preferences file that onCreate writes, with "" as the default for a
	 * missing key.
	 */
	public String getShareSetting(String Tag) {
		String strValue = "";
		SharedPreferences mySharePre = getSharedPreferences("ECP", MODE_PRIVATE);
		strValue = mySharePre.getString(Tag, "");

		return strValue;
	}
}
