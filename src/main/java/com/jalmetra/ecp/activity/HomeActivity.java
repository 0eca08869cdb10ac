/*
 * Drives a water-heater control screen over MQTT. It publishes JSON commands and queries to
 * per-device topics, subscribes to reply topics, and updates labels from the JSON strings passed
 * to the onUpdate* callbacks. Button presses and the keyboard's done action check mq's connection
 * first; when it is down, they only start a reconnect and show a toast, so the user must press
 * again. Replies chain further requests: a status reply triggers a query and a measurement
 * subscription, and a measurement reply subscribes for heating time. Error codes, schedule fields
 * and the last reported action are cached in shared settings, which GetStatusString and onResume
 * read back.
 */
package com.jalmetra.ecp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmetra.ecp.ManagerDefine;
import com.jalmetra.ecp.MqttPublish;
import com.jalmetra.ecp.MqttSubscribe;
import com.jalmetra.ecp.R;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.json.JSONObject;

/**
 * Every publish and subscribe goes through the inherited mq client, and the progress dialog shown
 * before a request is dismissed by whichever onUpdate* handler runs next.
 */
public class HomeActivity extends BaseActivity {

    public TextView tvHumi;
    public Button btnUpdate;
    public Button btnUpdate2=null;
    public Button btnHistory=null;
    public EditText editTemp = null;
    public Button btnGO = null;
    public Button btn_stop = null;
    public TextView tv_Tempt;
    public TextView tv_Status;
    public TextView tv_Status2;
    public TextView tv_useTime;
    public TextView tv_useMin;
    public TextView tvPhoneStatus;
    public TextView tvUpdateTime;
    /**
     * Device id placed in every heat_act command topic built here. onCreate loads it from shared
     * settings and replaces it with a fixed literal when ManagerDefine.s_bISDemo is false.
     */
    public String m_Device_id = "";
    public byte[] m_payload = new byte[1024];
    // 加入 errorcode
    public String m_strErrcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        InitialMenu();
        btnHistory = (Button)findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener(this);
        btnGO = (Button)findViewById(R.id.btnGO);
        btnGO.setOnClickListener(this);
        btn_stop = (Button)findViewById(R.id.btn_stop);
        btn_stop.setOnClickListener(this);
        btnUpdate = (Button)findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);
        btnUpdate2 = (Button)findViewById(R.id.btnUpdate2);
        btnUpdate2.setOnClickListener(this);
        tv_Tempt = (TextView)findViewById(R.id.tv_Tempt);
        tvHumi = (TextView)findViewById(R.id.tvHumi);
        tv_Status = (TextView)findViewById(R.id.tv_Status);
        editTemp = (EditText)findViewById(R.id.editTemp);
        // The done or enter action on the temperature field hides the keyboard and runs Go_tmp,
        // which is the same set-temperature path as the GO button. Returning false lets the editor
        // still apply its default handling of the action.
        editTemp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  //設定鍵盤
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  //設定鍵盤
                    Go_tmp();
                }
                return false;
            }
        });

        tv_Status2 = (TextView)findViewById(R.id.tv_Status2);
        tv_useTime = (TextView)findViewById(R.id.tv_useTime);
        tv_useMin = (TextView)findViewById(R.id.tv_useMin);
        tvPhoneStatus = (TextView)findViewById(R.id.tvPhoneStatus);
        tvUpdateTime =(TextView)findViewById(R.id.tvUpdateTime);

        // 取得 保留的 Device id
        m_Device_id = getShareSetting("deviceid ");
        // When the demo flag is false, the id just read from settings is discarded.
        if(ManagerDefine.s_bISDemo == false){
            m_Device_id = "YOUR_DEVICE_ID";
        }
        // onResume runs after onCreate, so setting this flag here makes the first resume subscribe
        // to heat status and send a query.
        bMqttConnect = true;
        sendDataGetErrprCode();
    }



    @Override
    public void SetMqttConnectStatus(){
        // Does nothing when ivConnect is null. Otherwise it shows the icon and sets the icon and
        // phone-status text to match mq's current connection state.
        if(ivConnect != null) {
            ivConnect.setVisibility(View.VISIBLE);
            if(mq.getConnectState() == false) {
                ivConnect.setImageResource(R.drawable.disconnect);
                tvPhoneStatus.setText(getString(R.string.connstatus2));
            }else
            {
                ivConnect.setImageResource(R.drawable.connect);
                tvPhoneStatus.setText(getString(R.string.connstatus1));
            }
        }
    }

    public void hideSoftKeyboard() {
        // The window token comes from the focused view, so the keyboard is hidden only when some
        // view has focus.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    @Override
    protected void onDataRecovery(Message msg) {
        dismissProgressDlg();
        // get Error code
        if (msg.what == 100010) {
            String strJason = (String) msg.obj;
            LoadERRORCode(strJason);
        }

    }

    void LoadERRORCode(String strJason) {
        try {
            int iIndex = strJason.indexOf("errorCode");
            if (iIndex < 0)
                throw new Exception("no errorCode");
            // Skips the nine-letter key plus its closing quote and colon, then takes exactly one
            // character, so only a single unquoted digit is captured. For example, {"errorCode":3}
            // gives index 2 and substring(13,14) = "3". A missing key throws and is only logged,
            // which leaves the cached value unchanged.
            String sErrorCode = strJason.substring(iIndex + 11, iIndex + 12);
            // 設定shared preferences到手機裡作為快取
            SetShareSetting("Error_Code",sErrorCode);

            Log.i("strErrorCode", "sErrorCode= " + sErrorCode);


        } catch (Exception ex) {
            Log.e("LoadERRORCode", "Exception: " + ex.getMessage());
        }
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the clicked view id. Every MQTT branch first checks the connection and
        // only reconnects when it is down.
        int iViewID = v.getId();
        if(iViewID == R.id.btnHistory)
        {
            Intent intent = new Intent();
            intent.setClass(this, HistoryActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }else if(iViewID == R.id.btnGO){
            hideSoftKeyboard();
            // When disconnected, the press only starts a reconnect with the broker address, a
            // client id made from mDeviceId, and API credentials. The command is not queued, so
            // the user has to press again after the connection is up.
            if(mq.getConnectState()==false) {
                Toast.makeText(this, getString(R.string.mqtt_hint1), Toast.LENGTH_SHORT).show();
                mq.connect("tcp://your-org-id.messaging.internetofthings.ibmcloud.com:1883", "A:your-org-id:" + mDeviceId, "YOUR_API_KEY", "YOUR_API_TOKEN");
            }else {
                String strTemp = editTemp.getText().toString();
                if(strTemp.equals("")){
                    Toast.makeText(this,getString(R.string.home_hint1), Toast.LENGTH_SHORT).show();
                }else{
                    int iTmp = Integer.parseInt(strTemp);
                    // The accepted range is 40 to 70 inclusive. For example, "55" publishes
                    // {"do":true,"value":"55"} with the value kept as a string, while "75" only
                    // shows the range warning.
                    if(iTmp <=70 && iTmp >=40) {
                        // The command topic is built inline from the device type and m_Device_id,
                        // not through getTopicName, so changes to getTopicName do not affect it.
                        String topicName = "iot-2/type/ESP07Heater/id/" + m_Device_id + "/cmd/heat_act/fmt/json";
                        try {
                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("do", true);
                            jsonParam.put("value", strTemp);
                            // QoS 0 is at-most-once delivery, so a lost command is not retried.
                            // The toast only confirms that publish returned without throwing.
                            int qos = 0;
                            byte[] payload = jsonParam.toString().getBytes();
                            MqttPublish mqpublish = new MqttPublish(topicName, qos, payload);
                            mq.publish(mqpublish);
                            Toast.makeText(this, getString(R.string.home_hint2), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            Log.e("TrackingReceiver", "Exception: " + ex.getMessage());
                        }
                    }else{
                        Toast.makeText(this,"注意：溫度設定範圍為40~70度C", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else if(iViewID == R.id.btn_stop){
            if(mq.getConnectState()==false){
                Toast.makeText(this,getString(R.string.mqtt_hint1), Toast.LENGTH_SHORT).show();
                mq.connect("tcp://your-org-id.messaging.internetofthings.ibmcloud.com:1883", "A:your-org-id:" + mDeviceId, "YOUR_API_KEY", "YOUR_API_TOKEN");
            }else {
                String topicName = "iot-2/type/ESP07Heater/id/" + m_Device_id + "/cmd/heat_act/fmt/json";
                int qos = 0;
                try {

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("do", false);

                    byte[] payload = jsonParam.toString().getBytes();
                    MqttPublish mqpublish = new MqttPublish(topicName, qos, payload);
                    mq.publish(mqpublish);
                    Toast.makeText(this,getString(R.string.home_hint3), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Log.e("TrackingReceiver", "Exception: " + ex.getMessage());
                }
            }
        }
        else if(iViewID == R.id.btnUpdate){
            if(mq.getConnectState()==false) {
                Toast.makeText(this, getString(R.string.mqtt_hint1), Toast.LENGTH_SHORT).show();
                mq.connect("tcp://your-org-id.messaging.internetofthings.ibmcloud.com:1883", "A:your-org-id:" + mDeviceId, "YOUR_API_KEY", "YOUR_API_TOKEN");
            }else {
                // Refresh sends a query and subscribes to meas_value.
                Pub_QueryInfo();
                Sub_meas_value();
                Toast.makeText(this, getString(R.string.home_hint4), Toast.LENGTH_SHORT).show();
            }
        }
        else if(iViewID == R.id.btnUpdate2){
            if(mq.getConnectState()==false) {
                Toast.makeText(this, getString(R.string.mqtt_hint1), Toast.LENGTH_SHORT).show();
                mq.connect("tcp://your-org-id.messaging.internetofthings.ibmcloud.com:1883", "A:your-org-id:" + mDeviceId, "YOUR_API_KEY", "YOUR_API_TOKEN");
            }
            else {
                // Sends the same query but subscribes to heat_time_now. It also shows the progress
                // dialog, which the next onUpdate* handler dismisses.
                Pub_QueryInfo();
                Sub_heat_time();
                Toast.makeText(this, getString(R.string.home_hint5), Toast.LENGTH_SHORT).show();
                showProgressDlg();
            }
        }else{
            // Any other view id, such as a menu item, falls through to the base activity's click
            // handler.
            super.onClick(v);
        }
    }

    /**
     * Repeats the GO-button branch of onClick so the editor action behaves the same. Any change to
     * the range, topic or payload has to be made in both places.
     */
    public void Go_tmp(){
        hideSoftKeyboard();
        if(mq.getConnectState()==false) {
            Toast.makeText(this, getString(R.string.mqtt_hint1), Toast.LENGTH_SHORT).show();
            mq.connect("tcp://your-org-id.messaging.internetofthings.ibmcloud.com:1883", "A:your-org-id:" + mDeviceId, "YOUR_API_KEY", "YOUR_API_TOKEN");
        }else {
            String strTemp = editTemp.getText().toString();
            if(strTemp.equals("")){
                Toast.makeText(this,getString(R.string.home_hint1), Toast.LENGTH_SHORT).show();
            }else{
                int iTmp = Integer.parseInt(strTemp);
                if(iTmp <=70 && iTmp >=40) {
                    String topicName = "iot-2/type/ESP07Heater/id/" + m_Device_id + "/cmd/heat_act/fmt/json";
                    try {
                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("do", true);
                        jsonParam.put("value", strTemp);
                        int qos = 0;
                        byte[] payload = jsonParam.toString().getBytes();
                        MqttPublish mqpublish = new MqttPublish(topicName, qos, payload);
                        mq.publish(mqpublish);
                        Toast.makeText(this, getString(R.string.home_hint2), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Log.e("TrackingReceiver", "Exception: " + ex.getMessage());
                    }
                }else{
                    Toast.makeText(this,"注意：溫度設定範圍為40~70度C", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // For request code 1, shows the returned "Code" extra as a long toast. When there are
            // no extras, the toast shows an empty string.
            case 1:
                if(resultCode == RESULT_OK){
                    Bundle b = data.getExtras();  //data為回傳的Intent

                    String str = "";  //str即為回傳的值
                    if(b != null){
                        str = data.getExtras().getString("Code");
                    }
                    Toast.makeText(this,str, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Both branches call super.onResume first. Only when bMqttConnect is set does it
        // resubscribe to heat status, send a query and recompute the cloud label.
        if (!bMqttConnect) {
            super.onResume();
        }else {
            super.onResume();
            Sub_Heatstatus();
            Pub_QueryInfo();
            String s = getShareSetting("action");
            String stmp = tv_Tempt.getText().toString();
            // The label reads 已連雲 when the cached action is neither "Disconnect" nor "-".
            // Otherwise it reads 未連雲, unless the temperature label already holds a reading other
            // than "-".
            if(!s.equals("Disconnect")  ){
                if(s.equals("-")){
                    tv_Status.setText("未連雲");
                    if(!stmp.equals("-")){
                        tv_Status.setText("已連雲");
                    }
                }else{
                    tv_Status.setText("已連雲");
                }
            }else{
                tv_Status.setText("未連雲");
                if(!stmp.equals("-")){
                    tv_Status.setText("已連雲");
                }
            }
        }
    }

    /**
     * Delivery tokens are ignored, so publish completion has no effect on this screen.
     */
    @Override
    public void mqttResponse(IMqttDeliveryToken token)
    {
    }

    @Override
    public void onUpdateErr(String strJason)
    {
        // Clears the remembered code first, so a reply without errCode leaves m_strErrcode empty.
        dismissProgressDlg();
        m_strErrcode = "";

        int is = strJason.indexOf("errCode");
        if (is > 0)
        {
            // Skips the seven-letter key plus its quote and colon, then takes one character. For
            // example, {"d":{"errCode":2}} gives is 7 and code "2", which is shown as " E2" with
            // the sensor short-circuit text, cached under Error_Code, and raised in an alert.
            // Codes other than 1 to 4 show only " E" and the digit.
            int i = is + 9;
            String strErrcode = strJason.substring(i, i+1);
            String strStatus = tv_Status2.getText().toString();
            if (!strErrcode.equals(""))
            {
                strStatus = " E" + strErrcode;
                if(strErrcode.equals("1")){
                    strStatus = strStatus + " 超溫保護異常";
                }else if(strErrcode.equals("2")){
                    strStatus = strStatus + " sensor短路異常";
                }else if(strErrcode.equals("3")){
                    strStatus = strStatus + " sensor斷線異常";
                }else if(strErrcode.equals("4")){
                    strStatus = strStatus + " 電熱管異常";
                }
            }
            tv_Status2.setText(strStatus);
            m_strErrcode = strErrcode;
            // 設定shared preferences到手機裡作為快取
            SetShareSetting("Error_Code", m_strErrcode);
            // 警告提醒對話盒
            newAlertDialog("警報提醒", "熱水器發生異常狀況，錯誤碼：E"+strErrcode).show();
        }
        else
        {
            // 無錯誤
            m_strErrcode = "";
            // 更新溫度
            Sub_meas_value();
        }
    }

    @Override
    public void onUpdateStatus(String strJason)
    {
        dismissProgressDlg();
        try{
            // Caches Action so onResume can restore the label later. A reply without Action throws
            // JSONException, which is logged, and the cache and label stay unchanged.
            JSONObject json = new JSONObject(strJason);
            String action = json.getString("Action");
            SetShareSetting("action", action);
            if(!action.equals("Disconnect")  ){
                // Any action other than "Disconnect" triggers a fresh query and measurement
                // subscription.
                Pub_QueryInfo();
                Sub_meas_value();
                tv_Status.setText("已連雲");
            }else{
                tv_Status.setText("未連雲");
                if(!tv_Tempt.getText().toString().equals("-")){
                    tv_Status.setText("已連雲");
                }
            }
        }catch (Exception ex) {
            Log.e("onUpdateStatus", "Exception: " + ex.getMessage());
        }
    }


    // 取得狀況字串
    public String GetStatusString(String strStatus)
    {
        // Maps codes "0" to "4" to display text and defaults to the power-off text for any other
        // value. Codes 0 to 3 also clear the cached error code.
        String sReturn = "關機";
        if (strStatus.equals("1"))
        {
            sReturn = "加熱";
            SetShareSetting("Error_Code","");
        }
        else if (strStatus.equals("2"))
        {
            sReturn = "保溫";
            SetShareSetting("Error_Code","");
        }
        else if (strStatus.equals("3"))
        {
            sReturn = "節能";
            SetShareSetting("Error_Code","");
        }
        else if (strStatus.equals("4"))
        {
            sReturn = "異常";

            // 加入 errorcode
            m_strErrcode = getShareSetting("Error_Code");
            if(!m_strErrcode.equals("")){
                sReturn = " E" + m_strErrcode;
                if(m_strErrcode.equals("1")){
                    sReturn = sReturn + " 超溫保護異常";
                }else if(m_strErrcode.equals("2")){
                    sReturn = sReturn + " sensor短路異常";
                }else if(m_strErrcode.equals("3")){
                    sReturn = sReturn + " sensor斷線異常";
                }else if(m_strErrcode.equals("4")){
                    sReturn = sReturn + " 電熱管異常";
                }
            }
            // Requests a fresh error code, so the cache may differ on a later call.
            sendDataGetErrprCode();
        }
        else if (strStatus.equals("0"))
        {
            sReturn = "關機";
            SetShareSetting("Error_Code","");
        }
        // On every call, whatever the status value, the cloud label is set to connected.
        tv_Status.setText("已連雲");
        return sReturn;
    }

    // 更新狀態
    @Override
    public void onUpdatemeasure(String strJason) {
        dismissProgressDlg();
        try{

            // 加入更新時間
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日HH:mm:ss");
            // The update time is stamped before parsing, so the time label changes even when the
            // JSON is malformed.
            java.sql.Date curDate = new java.sql.Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            str = "更新時間：" + str;
            tvUpdateTime.setText(str);

            JSONObject json = new JSONObject(strJason);
            // Expects a "d" object holding w.temp, temp and humi. A missing key throws
            // JSONException, which skips the remaining label updates and the heat-time
            // subscription.
            JSONObject jsonParam2 = json.getJSONObject("d");

            String wtemp = jsonParam2.getString("w.temp");
            tv_Tempt.setText(wtemp);

            String temp = jsonParam2.getString("temp");
            String humi = jsonParam2.getString("humi");
            tvHumi.setText(temp+"/"+humi);
            if (jsonParam2.has("status"))
            {
                String status = jsonParam2.getString("status");
                String strStatus = GetStatusString(status);
                // GetStatusString has just loaded m_strErrcode from the cache, so for status 4
                // this rebuilds the same text. Statuses 0 to 3 are displayed exactly as returned.
                if (!m_strErrcode.equals("") && status.equals("4"))
                {
                    strStatus = " E" + m_strErrcode;
                    if(m_strErrcode.equals("1")){
                        strStatus = strStatus + " 超溫保護異常";
                    }else if(m_strErrcode.equals("2")){
                        strStatus = strStatus + " sensor短路異常";
                    }else if(m_strErrcode.equals("3")){
                        strStatus = strStatus + " sensor斷線異常";
                    }else if(m_strErrcode.equals("4")){
                        strStatus = strStatus + " 電熱管異常";
                    }
                }
                tv_Status2.setText(strStatus);
            }
            // Each measurement reply resubscribes to heat_time_now.
            Sub_heat_time();
            tv_Status.setText("已連雲");
        }catch (Exception ex) {
            Log.e("onUpdatemeasure", "Exception: " + ex.getMessage());
        }


    }

    // 取的加熱時間
    @Override
    public void onUpdateHeatTime(String strJason) {
        dismissProgressDlg();
        // get heat time
        int iHeatTimeKey = strJason.indexOf("heattime");
        int iHeatTimeEnd = strJason.indexOf(",");
        // Skips heattime plus its quote and colon, then reads up to the first comma in the whole
        // string, so heattime must come before any other comma. For example, {"heattime":135,...
        // gives key 2 and substring(12,15) = "135", displayed as 2 hours 15 minutes. An empty
        // value is shown as empty text.
        String sheattime = strJason.substring(iHeatTimeKey + 10, iHeatTimeEnd);
        if(!sheattime.equals("")){
            int iMins = Integer.parseInt(sheattime);
            int iHours = iMins / 60;
            int iMin = iMins % 60;
            sheattime = "共" + iHours + "小時" + iMin + "分鐘";
        }
        tv_useMin.setText(sheattime);

        String start = "";
        String end = "";


        // The text after that comma holds start and, optionally, end. Each value is read from
        // seven or five characters past its key (the key, its quote and the colon) up to the next
        // comma or closing brace. When no comma follows start, end stays empty and the label shows
        // start followed by "-".
        String strAfterHeatTime = strJason.substring(iHeatTimeEnd+1);
        int iStartKey = strAfterHeatTime.indexOf("start");
        int iStartEnd = strAfterHeatTime.indexOf(",");

        if(-1 == iStartEnd){
            iStartEnd = strAfterHeatTime.indexOf("}");
            start= strAfterHeatTime.substring(iStartKey + 7, iStartEnd);
        }else {
            start= strAfterHeatTime.substring(iStartKey + 7, iStartEnd);
            String strAfterStart = strAfterHeatTime.substring(iStartEnd+1);
            int iEndKey = strAfterStart.indexOf("end");
            int iEndEnd = strAfterStart.indexOf("}");
            end= strAfterStart.substring(iEndKey + 5, iEndEnd);
        }

        tv_useTime.setText(start+"-"+end);
    }


    public void Pub_QueryInfo()
    {
        // Publishes {"meas":true,"heat":true} to the query topic at QoS 0.
        String topicName = getTopicName("query");
        int qos = 0;
        try
        {

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("meas", true);
            jsonParam.put("heat", true);
            byte[] payload = jsonParam.toString().getBytes();
            MqttPublish mqpublish = new MqttPublish(topicName, qos, payload);
            mq.publish(mqpublish);
        }
        catch (Exception ex)
        {
            Log.e("Pub_QueryInfo", "Exception: " + ex.getMessage());
        }
        // Subscribes to Err even when the publish threw, so every query also re-registers for
        // error replies.
        Sub_Err();
    }

    public void Sub_Heatstatus(){
        // Each Sub_* method subscribes at QoS 0 to getTopicName with a fixed suffix. They are
        // called again on each refresh, for example meas_value after every status reply.
        String topicName = getTopicName("heat_status");
        MqttSubscribe mqsubscribe = new MqttSubscribe(topicName, 0);
        mq.subscribe(mqsubscribe);
    }

    public void Sub_meas_value(){
        String topicName = getTopicName("meas_value");
        MqttSubscribe mqsubscribe = new MqttSubscribe(topicName, 0);
        mq.subscribe(mqsubscribe);
    }

    public void Sub_mon(){
        String topicName = getTopicName("mon");
        MqttSubscribe mqsubscribe = new MqttSubscribe(topicName, 0);
        mq.subscribe(mqsubscribe);
    }

    public void Sub_heat_time(){
        String topicName = getTopicName("heat_time_now");
        MqttSubscribe mqsubscribe = new MqttSubscribe(topicName, 0);
        mq.subscribe(mqsubscribe);
    }

    public void Sub_Err(){
        String topicName = getTopicName("Err");
        MqttSubscribe mqsubscribe = new MqttSubscribe(topicName, 0);
        mq.subscribe(mqsubscribe);
    }

    @Override
    public void DoConnect() {
        // After connecting, subscribes to total heating time and to mon, then shows the progress
        // dialog that the next onUpdate* reply dismisses.
        Sub_UpdateNowTime();
        Sub_mon();
        showProgressDlg();
    }

    public void Sub_UpdateNowTime(){
        String topicName = getTopicName("heat_time_total");
        MqttSubscribe mqsubscribe = new MqttSubscribe(topicName, 0);
        mq.subscribe(mqsubscribe);
    }

    // 取得總加熱時間
    @Override
    public void onUpdateNowTime(String strJason) {
        dismissProgressDlg();

        try {
            // Stores d.totaltime as a raw string under Total_TIME. Nothing on this screen displays
            // it.
            JSONObject jsonParam = new JSONObject(strJason);
            JSONObject jsonParam2 = jsonParam.getJSONObject("d");

            // save total time
            String strtotaltime = jsonParam2.getString("totaltime");
            SetShareSetting("Total_TIME", strtotaltime);
        } catch (Exception ex) {
            Log.e("onUpdateErr", "Exception: " + ex.getMessage());
        }
    }

    /**
     *  更新熱水器的時間
     */
    @Override
    public void onUpdateHeatStatus(String strJason) {
        dismissProgressDlg();
        Log.i("onUpdateHeatStatus",strJason);
        try {
            // Caches week, on_time and off_time from the "d" object in that order. An exception at
            // any step skips every later save.
            JSONObject jsonParam = new JSONObject(strJason);
            JSONObject jsonParam2 = jsonParam.getJSONObject("d");

            // save week
            String week = jsonParam2.getString("week");
            SetShareSetting("week", week);
            // The week is parsed as an int after it has already been cached, so a non-numeric week
            // still gets stored but skips both time saves.
            int iWeek = Integer.parseInt(week);
            if (iWeek > 127) {

            }

            // save late on time
            String sTime = jsonParam2.getString("on_time");
            if (!sTime.equals("")) {
                String sHour = "";
                String sMin = "";
                // Times are expected as hour and minute separated by "-", so "7-30" splits into
                // "7" and "30". Only the raw string is cached.
                int is = sTime.indexOf("-");
                sHour = sTime.substring(0, is);
                sMin = sTime.substring(is + 1);
                if (sHour.equals("")) {

                }
                if (sMin.equals("")) {

                }
            }
            SetShareSetting("on_time", sTime);

            // save late off time
            String sEndTime = jsonParam2.getString("off_time");
            if (!sEndTime.equals("")) {
                String sHour = "";
                String sMin = "";
                int is = sEndTime.indexOf("-");
                sHour = sEndTime.substring(0, is);
                sMin = sEndTime.substring(is + 1);
                if (sHour.equals("")) {

                }
                if (sMin.equals("")) {

                }
            }
            SetShareSetting("off_time", sEndTime);
        } catch (Exception ex) {
            Log.e("onUpdateHeatTime", "Exception: " + ex.getMessage());
        }
    }


}
