/*
 * Base of the screens, tying preferences, the menu, MQTT and HTTP together. Call InitialMenu after
 * setContentView, because it looks up the menu views. Each resume makes the screen the MqttManager
 * listener. It connects only if a subclass has set bMqttConnect. messageArrived routes a payload
 * by the topic's command segment to an onUpdate* hook. The send* methods run a worker thread and
 * post the reply to m_handler with a what code picked from the HTTP status. The main thread then
 * gets it in onDataRecovery, or in doNodata when no reply came.
 */
package com.jalmetra.ecp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jalmetra.ecp.ManagerDefine;
import com.jalmetra.ecp.MqttInterface;
import com.jalmetra.ecp.MqttManager;
import com.jalmetra.ecp.MqttMsg;
import com.jalmetra.ecp.R;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.json.JSONObject;

/**
 * Base of the app's screens: the "ECP" settings, dialogs, the menu, the MQTT connection with each
 * topic's payload handed to its onUpdate* hook, and the cloud's HTTP calls, whose replies reach
 * onDataRecovery on the main thread.
 */
public class BaseActivity extends Activity implements View.OnClickListener, MqttInterface {

	/**
	 * Set by InitialMenu; a tap finishes the screen.
	 */
	public Button ib_previous_page = null;
	/**
	 * Null until InitialMenu, so SetMqttConnectStatus does nothing before it.
	 */
	public ImageView ivConnect = null;
	/**
	 * Obtained in onCreate from MqttManager.init with the application.
	 */
	public MqttManager mq = null;
	/**
	 * A subclass sets this to true to have onResume connect when the manager is not connected.
	 */
	public boolean bMqttConnect = false;
	public boolean m_bMenuIsShow = false;
	/**
	 * ANDROID_ID, used in the MQTT client id "A:your-org-id:" + id.
	 */
	public String mDeviceId = "";
	private ProgressDialog m_progressDlg = null;

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity. sendHttp's
	 * worker replies are therefore handled on the main thread.
	 */
	protected Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			onDataRecovery(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mq = MqttManager.init(getApplication());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume takes the callbacks over, so the screen in front receives them.
		mq.setMqttInterface(this);
		// The result comes back later through connectionFinish.
		if (bMqttConnect && !mq.getConnectState())
			mq.connect("tcp://your-org-id.messaging.internetofthings.ibmcloud.com:1883", "A:your-org-id:" + mDeviceId, "YOUR_API_KEY", "YOUR_API_TOKEN");
	}

	@Override
	protected void onDestroy() {
		dismissProgressDlg();
		super.onDestroy();
	}

	public String getShareSetting(String Tag) {
		// An unset key gives "", which callers treat as unset, as getCloudURL does.
		return getSharedPreferences("ECP", MODE_PRIVATE).getString(Tag, "");
	}

	public void SetShareSetting(String Tag, String strValue) {
		SharedPreferences.Editor prefEdit = getSharedPreferences("ECP", MODE_PRIVATE).edit();
		prefEdit.putString(Tag, strValue);
		prefEdit.commit();
	}

	public void showProgressDlg() {
		showProgressDlg("");
	}

	public void showProgressDlg(String strMsg) {
		// On the main thread runOnUiThread runs at once, so the old dialog is gone before the new
		// one is stored.
		dismissProgressDlg();
		// Indeterminate, and the user can cancel it.
		m_progressDlg = ProgressDialog.show(this, "", strMsg, true, true);
	}

	// Worker threads call this too, so the dialog is closed on the main thread.
	public void dismissProgressDlg() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (m_progressDlg != null && m_progressDlg.isShowing())
					m_progressDlg.dismiss();
				m_progressDlg = null;
			}
		});
	}

	public AlertDialog newAlertDialog(String strTitle, String strMsg) {
		return new AlertDialog.Builder(this).setTitle(strTitle).setMessage(strMsg)
				.setPositiveButton(getString(R.string.alert_ok), null).create();
	}

	/**
	 * Hook: msg.what is the code a send* method chose for the reply's status, and msg.obj is the
	 * reply text.
	 */
	protected void onDataRecovery(Message msg) {
	}

	/**
	 * Hook run on the main thread when a request got no reply or its body could not be built.
	 */
	protected void doNodata() {
	}

	// ----- Menu
	public void InitialMenu() {
		// Every id must exist in the current layout, or findViewById gives null here.
		int[] ids = {R.id.ib_menu, R.id.linear_home, R.id.linear_setting, R.id.linear_news, R.id.linear_about};
		for (int id : ids)
			findViewById(id).setOnClickListener(this);
		ib_previous_page = (Button) findViewById(R.id.ib_previous_page);
		ib_previous_page.setOnClickListener(this);
		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		// This applies the saved visibility, so a new layout matches the flag.
		ShowMenu(m_bMenuIsShow);
	}

	private void ShowMenu(boolean bShow) {
		m_bMenuIsShow = bShow;
		findViewById(R.id.linear_menu_all).setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int iViewID = v.getId();
		// Maps each menu row to its screen; the menu and back buttons map to null and are handled
		// below.
		Class<?> next = iViewID == R.id.linear_home ? HomeActivity.class
				: iViewID == R.id.linear_setting ? SettingMenuActivity.class
				: iViewID == R.id.linear_news ? NewsActivity.class
				: iViewID == R.id.linear_about ? AboutMenuActivity.class : null;
		if (iViewID == R.id.ib_menu) {
			ShowMenu(!m_bMenuIsShow);
		} else if (next != null) {
			// The menu is closed before leaving, so it is hidden on return.
			ShowMenu(false);
			Intent intent = new Intent();
			intent.setClass(this, next);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (iViewID == R.id.ib_previous_page) {
			finish();
		}
	}

	// ----- MQTT
	public void SetMqttConnectStatus() {
		if (ivConnect != null) {
			ivConnect.setVisibility(View.VISIBLE);
			// The icon shows the manager's state at this moment, not the callback's argument.
			ivConnect.setImageResource(mq.getConnectState() ? R.drawable.connect : R.drawable.disconnect);
		}
	}

	public void DoConnect() {
	}

	public void mqttResponse(IMqttDeliveryToken token) {
	}

	public void onUpdateHeatStatus(String strJason) {
	}

	public void onUpdatemeasure(String strJason) {
	}

	public void onUpdateHeatTime(String strJason) {
	}

	public void onUpdateNowTime(String strJason) {
	}

	public void onUpdateErr(String strJason) {
	}

	public void onUpdateStatus(String strJason) {
	}

	@Override
	public void connectionFinish(boolean connectState) {
		SetMqttConnectStatus();
		// The subclass hook runs only after a successful connection.
		if (connectState)
			DoConnect();
	}

	@Override
	public void connectionLost(Throwable cause) {
		SetMqttConnectStatus();
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		mqttResponse(token);
	}

	// Topics read iot-2/type/ESP07Heater/id/{id}/cmd/{command}/fmt/json.
	@Override
	public void messageArrived(MqttMsg mqttMsg) {
		// "iot-2/type/ESP07Heater/id/ABC/cmd/meas_value/fmt/json" splits into nine parts, and
		// index 6 is "meas_value". Shorter topics give "" and reach no hook.
		String[] parts = mqttMsg.topic.split("/");
		String strCmd = parts.length > 6 ? parts[6] : "";
		// The payload is decoded with the platform's default charset.
		String strJason = new String(mqttMsg.msg.getPayload());
		// Note the crossed names: heat_time_now goes to onUpdateHeatTime and heat_time_total to
		// onUpdateNowTime. Unknown commands are ignored.
		if (strCmd.equals("heat_status"))
			onUpdateHeatStatus(strJason);
		else if (strCmd.equals("meas_value"))
			onUpdatemeasure(strJason);
		else if (strCmd.equals("heat_time_now"))
			onUpdateHeatTime(strJason);
		else if (strCmd.equals("heat_time_total"))
			onUpdateNowTime(strJason);
		else if (strCmd.equals("Err"))
			onUpdateErr(strJason);
		else if (strCmd.equals("mon"))
			onUpdateStatus(strJason);
	}

	public String getTopicName(String strName) {
		// The key is "deviceid " with its trailing space; AppTest writes the same key.
		String strId = ManagerDefine.s_bISDemo ? getShareSetting("deviceid ") : "YOUR_DEVICE_ID";
		return "iot-2/type/ESP07Heater/id/" + strId + "/cmd/" + strName + "/fmt/json";
	}

	// ----- Cloud
	public String getCloudURL() {
		String strURL = getShareSetting("CloudURL");
		// An unset or empty CloudURL falls back to the fixed base.
		return strURL.equals("") ? "https://your-org-id.internetofthings.ibmcloud.com" : strURL;
	}

	/**
	 * A null strId gives the devices collection, "" gives the saved device and anything else that
	 * id. ?query is added only when the params encode to text, e.g. .../devices/ABC?limit=5.
	 */
	private String getDevicesURL(String strId, List<NameValuePair> params) {
		String strURL = getCloudURL() + "/api/v0002/device/types/ESP07Heater/devices";
		if (strId != null)
			strURL += "/" + (strId.equals("") ? getShareSetting("deviceid ") : strId);
		String strQuery = URLEncodedUtils.format(params, "UTF-8");
		return strQuery.equals("") ? strURL : strURL + "?" + strQuery;
	}

	private JSONObject getMetadata() throws Exception {
		JSONObject json = new JSONObject();
		// Unset profile settings are sent as "".
		json.put("Profile_name", getShareSetting("UserName"));
		json.put("Profile_sex", getShareSetting("Sex"));
		json.put("Profile_phone", getShareSetting("Phone"));
		json.put("Profile_birthday", getShareSetting("Birth"));
		json.put("Profile_addr", getShareSetting("Adress"));
		json.put("Profile_lineid", getShareSetting("LineID"));
		json.put("Profile_Country", getShareSetting("Country"));
		json.put("Profile_Area", getShareSetting("Area"));
		return json;
	}

	/**
	 * Sends the request on a worker thread. whats holds status, what pairs, then the what for any
	 * other status (0: no message). No reply at all calls doNodata on the main thread.
	 */
	private void sendHttp(final HttpRequestBase request, final JSONObject body, final String strPrefix, final int... whats) {
		// Each request runs on its own thread, so replies can arrive in any order.
		new Thread() {
			public void run() {
				try {
					if (body != null) {
						request.setHeader("Content-Type", "application/json");
						((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(body.toString(), "UTF-8"));
					}
					HttpResponse response = new DefaultHttpClient().execute(request);
					int iStatus = response.getStatusLine().getStatusCode();
					String strBody = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					// The last element is the default, and the loop reads only whole pairs before
					// it. GET's 200,100001,404,100002,0 maps 404 to 100002 and 500 to 0. POST's
					// 201,100003,409,100004,100005 sends a 500 to 100005.
					int iWhat = whats[whats.length - 1];
					for (int i = 0; i + 1 < whats.length; i += 2)
						if (whats[i] == iStatus)
							iWhat = whats[i + 1];
					// Code 0 means nobody wants this reply, so only the progress dialog is closed.
					if (iWhat != 0)
						m_handler.sendMessage(m_handler.obtainMessage(iWhat, strPrefix + strBody));
					else
						dismissProgressDlg();
				} catch (Exception e) {
					// A network or read failure reaches doNodata on the main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							doNodata();
						}
					});
				}
			}
		}.start();
	}

	public void sendDataGet(int iType, String strId, List<NameValuePair> params) {
		sendHttp(new HttpGet(getDevicesURL(strId, params)), null, "HTTP/1.1 200", 200, 100001, 404, 100002, 0);
	}

	public void sendDataPOST(int iType, String strId, List<NameValuePair> params) {
		try {
			// A null strId throws here, and the catch sends it to doNodata.
			String strDevice = strId.equals("") ? getShareSetting("deviceid ") : strId;
			JSONObject info = new JSONObject();
			info.put("serialNumber", getShareSetting("serialNumber "));
			info.put("manufacturer", getShareSetting("manufacture"));
			info.put("description", getShareSetting("description"));
			info.put("hwVersion", getShareSetting("hwVersion"));
			JSONObject body = new JSONObject();
			body.put("deviceId", strDevice);
			body.put("deviceInfo", info);
			body.put("metadata", getMetadata());
			// The POST always targets the collection; the device id travels in the body.
			sendHttp(new HttpPost(getDevicesURL(null, params)), body, "", 201, 100003, 409, 100004, 100005);
		} catch (Exception e) {
			doNodata();
		}
	}

	public void sendDataPut(int iType, String strId, List<NameValuePair> params) {
		try {
			JSONObject body = new JSONObject();
			body.put("metadata", getMetadata());
			sendHttp(new HttpPut(getDevicesURL(strId, params)), body, "", 200, 100006, 100007);
		} catch (Exception e) {
			doNodata();
		}
	}

	private void sendFind(String strDb, int iCode, String strId, List<NameValuePair> params) {
		try {
			JSONObject selector = new JSONObject();
			// The selector keeps only this device's documents; HistoryNewsTest's OTHER record is
			// left out.
			selector.put("deviceId", strId.equals("") ? getShareSetting("deviceid ") : strId);
			JSONObject body = new JSONObject();
			body.put("selector", selector);
			String strQuery = URLEncodedUtils.format(params, "UTF-8");
			// For example CloudURL + "/history/_find".
			String strURL = getCloudURL() + "/" + strDb + "/_find" + (strQuery.equals("") ? "" : "?" + strQuery);
			// Only a 200 yields iCode; any other status just closes the dialog.
			sendHttp(new HttpPost(strURL), body, "", 200, iCode, 0);
		} catch (Exception e) {
			doNodata();
		}
	}

	public void sendHistoryDataPOST(int iCode, String strId, List<NameValuePair> params) {
		sendFind("history", iCode, strId, params);
	}

	public void sendNewsDataPOST(int iCode, String strId, List<NameValuePair> params) {
		sendFind("news", iCode, strId, params);
	}

	public void sendDataGetErrprCode() {
		// Fetches the saved device's error codes and replies with code 100010.
		sendFind("errorcode", 100010, "", new java.util.ArrayList<NameValuePair>());
	}
}
