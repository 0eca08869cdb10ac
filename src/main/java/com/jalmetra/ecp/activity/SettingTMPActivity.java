/*
 * Lets the user set a weekly on/off schedule and holiday options, keeping one copy in stored
 * settings and another on the device side over MQTT. onCreate binds the views, rebuilds the
 * Holiday_* settings from cached server values if they exist, and then fills the screen from those
 * settings. onResume subscribes to the heat_status topic when nothing is cached.
 * onUpdateHeatStatus handles the reply by updating the cache, the buttons and the Holiday_*
 * settings. Each hour and minute button opens StringWheelActivity, and onActivityResult writes the
 * picked value back to the matching button by request code. The OK button checks the times,
 * publishes the schedule through Pub_sch and saves every setting.
 */
package com.jalmetra.ecp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalmetra.ecp.ManagerDefine;
import com.jalmetra.ecp.MqttPublish;
import com.jalmetra.ecp.MqttSubscribe;
import com.jalmetra.ecp.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingTMPActivity extends BaseActivity{
    public CheckBox CheckBox01 = null, CheckBox02 = null, CheckBox03 = null, CheckBox04 = null, cb1 = null, cb2 = null, cb3 = null, cb4 = null, cb5 = null, cb6 = null, cb7 = null;
    public Button btnDate = null, btnHour = null, btnMin = null, btnHour2 = null, btnMin2 = null, btnTmpDiv = null, btnHoliday = null, btnSetOK = null, btnSetCancel = null;
    /**
     * m_strSelDay always holds seven '0'/'1' characters, one for each of cb1 to cb7 in order.
     * LoadSelDay, SetSelDay and GetWeekValue all rely on this fixed length.
     */
    public String m_strHolidayDay = "1", m_strHolidayStop = "0", m_strHolidayAction = "0", m_strSelDay = "0000000";
    /**
     * Cached server schedule read from the "week", "on_time" and "off_time" settings. An empty
     * week means no server reply has been stored yet.
     */
    public String m_strWeek = "", m_strOnTime = "", m_strOffTime = "";
    /** Called when the activity is first created. */
    @SuppressWarnings("unused")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingtmp);  
        ib_previous_page = (Button) findViewById(R.id.ib_previous_page);
        ib_previous_page.setOnClickListener(this);
        // Setting this flag to true makes onResume take the subscribe branch.
        bMqttConnect = true;
        btnSetCancel = (Button)  findViewById(R.id.btnSetCancel);
        btnSetCancel.setOnClickListener(this);
        btnHoliday = (Button)  findViewById(R.id.btnHoliday);
        btnHoliday.setOnClickListener(this);
        btnHour = (Button)  findViewById(R.id.btnHour);
        btnHour.setOnClickListener(this);
        btnMin =  (Button) findViewById(R.id.btnMin);
        btnMin.setOnClickListener(this);
        btnHour2 =(Button)  findViewById(R.id.btnHour2);
        btnHour2.setOnClickListener(this);
        btnMin2 =  (Button) findViewById(R.id.btnMin2);
        btnMin2.setOnClickListener(this);
        btnSetOK = (Button)  findViewById(R.id.btnSetOK);
        btnSetOK.setOnClickListener(this);
        ivConnect=(ImageView)findViewById(R.id.ivConnect);
        CheckBox03 = (CheckBox)  findViewById(R.id.CheckBox03);
        CheckBox04 = (CheckBox)  findViewById(R.id.CheckBox04);
        
        cb1 = (CheckBox)  findViewById(R.id.cb1);
        cb2 = (CheckBox)  findViewById(R.id.cb2);
        cb3 = (CheckBox)  findViewById(R.id.cb3);
        cb4 = (CheckBox)  findViewById(R.id.cb4);
        cb5 = (CheckBox)  findViewById(R.id.cb5);
        cb6 = (CheckBox)  findViewById(R.id.cb6);
        cb7 = (CheckBox)  findViewById(R.id.cb7);
        
        // When a server schedule is cached, LoadPreSetting copies it into the Holiday_* settings
        // through SaveSch. LoadSetting then reads those settings back into the views, so the
        // cached schedule wins over older local values.
        m_strWeek = getShareSetting("week");
        m_strOnTime = getShareSetting("on_time");
        m_strOffTime = getShareSetting("off_time");
        if (!m_strWeek.equals(""))
        	LoadPreSetting();
        
        LoadSetting();
        Toast.makeText(this, "Loading...", Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onResume(){
    	// Both branches call super.onResume. Only the connected branch also subscribes, and only
    	// while no week value is cached.
    	if(!bMqttConnect){
    		super.onResume();
    	}
    	else{
    		super.onResume();
    		if(m_strWeek.equals(""))
    			Sub_Heatstatus();
    	}
    	
    }
    /**
     * Returns true only when all four time buttons have text and the off time is strictly later
     * than the on time on the same day. For example, on 08:30 and off 08:15 gives false, and equal
     * times also give false. Text that is not numeric makes parseInt throw, and nothing here
     * catches it.
     */
    public boolean bCheckTime(){
    	boolean bReturn = false;
    	String strOpenHour = btnHour.getText().toString();
    	String strOpenMin = btnMin.getText().toString();
    	String strEndHour = btnHour2.getText().toString();
    	String strEndMin = btnMin2.getText().toString();
    	if (!strOpenHour.equals("") && !strOpenMin.equals("") && !strEndHour.equals("") && !strEndMin.equals("")){
    		int iOHour = Integer.parseInt(strOpenHour);
    		int iEHour = Integer.parseInt(strEndHour);
    		int iOMin = Integer.parseInt(strOpenMin);
    		int iEMin = Integer.parseInt(strEndMin);
    		if (iOHour < iEHour)
    			bReturn = true;
    		else if (iOHour == iEHour){
    			if (iEMin > iOMin)
    				bReturn = true;
    		}
    	}
    	return bReturn;
    }
    /**
     * Fills every control from stored settings and uses a default for any key that is empty.
     * SelDay becomes "0000000", the holiday day becomes the first entry of
     * ManagerDefine.Holiday_type, the flags become "0" and the times become "00".
     */
    public void LoadSetting(){
    	m_strSelDay = getShareSetting("Holiday_SelDay");
    	if (m_strSelDay.equals("")) m_strSelDay = "0000000";
    	LoadSelDay();
    	m_strHolidayDay = getShareSetting("Holiday_Day");
    	if (m_strHolidayDay.equals("")) m_strHolidayDay = ManagerDefine.Holiday_type[0];
    	btnHoliday.setText(m_strHolidayDay);
    	m_strHolidayStop = getShareSetting("Holiday_Stop");
    	if (m_strHolidayStop.equals("")) m_strHolidayStop = "0";
    	m_strHolidayAction = getShareSetting("Holiday_Action");
    	if (m_strHolidayAction.equals("")) m_strHolidayAction = "0";
    	
    	if (m_strHolidayStop.equals("0"))
    		CheckBox03.setChecked(false);
    	else
    		CheckBox03.setChecked(true);
    	
    	if (m_strHolidayAction.equals("0"))
    		CheckBox04.setChecked(false);
    	else
    		CheckBox04.setChecked(true);
        
    	String start_HH = getShareSetting("Holiday_SelDay_Start_HH");
    	String start_MM = getShareSetting("Holiday_SelDay_Start_MM");
    	if (start_HH.equals("")) start_HH = "00";
    	if (start_MM.equals("")) start_MM = "00";
    	btnHour.setText(start_HH);
    	btnMin.setText(start_MM);
    	
    	// The end-time keys end in _H and _M, not _HH and _MM. SaveSch and the OK handler write
    	// these same keys, so the pair stays consistent.
    	String End_HH = getShareSetting("Holiday_SelDay_End_H");
    	String End_MM = getShareSetting("Holiday_SelDay_End_M");
    	if (End_HH.equals("")) End_HH = "00";
    	if (End_MM.equals("")) End_MM = "00";
    	btnHour2.setText(End_HH);
    	btnMin2.setText(End_MM);
    	
    }
    /**
     * Sets each day checkbox from one character of m_strSelDay, in order: position 0 goes to cb1
     * and position 6 goes to cb7. Any character other than '0' checks the box. A string shorter
     * than seven characters makes substring throw.
     */
    public void LoadSelDay(){
    	if (m_strSelDay.substring(0,1).equals("0"))
    		cb1.setChecked(false);
    	else
    		cb1.setChecked(true);
    	
    	if (m_strSelDay.substring(1,2).equals("0"))
    		cb2.setChecked(false);
    	else
    		cb2.setChecked(true);
    	
    	if (m_strSelDay.substring(2,3).equals("0"))
    		cb3.setChecked(false);
    	else
    		cb3.setChecked(true);
    	
    	if (m_strSelDay.substring(3,4).equals("0"))
    		cb4.setChecked(false);
    	else
    		cb4.setChecked(true);
    	
    	if (m_strSelDay.substring(4,5).equals("0"))
    		cb5.setChecked(false);
    	else
    		cb5.setChecked(true);
    	
    	if (m_strSelDay.substring(5,6).equals("0"))
    		cb6.setChecked(false);
    	else
    		cb6.setChecked(true);
    	
    	if (m_strSelDay.substring(6,7).equals("0"))
    	    cb7.setChecked(false);
    	else
    		cb7.setChecked(true);
    
    }
    /**
     * The reverse of LoadSelDay: it rebuilds the seven-character string from the checkboxes and
     * then publishes it at once through Pub_sch. Calling this method therefore also sends the
     * schedule.
     */
    public void SetSelDay(){
    	m_strSelDay = "";
    	if (cb1.isChecked())
    		m_strSelDay += "1";
    	else
    		m_strSelDay += "0";
    	
    	if (cb2.isChecked())
    		m_strSelDay += "1";
    	else
    		m_strSelDay += "0";
    	
    	if (cb3.isChecked())
    		m_strSelDay += "1";
    	else
    		m_strSelDay += "0";
    	
    	if (cb4.isChecked())
    		m_strSelDay += "1";
    	else
    		m_strSelDay += "0";
    	
    	if (cb5.isChecked())
    		m_strSelDay += "1";
    	else
    		m_strSelDay += "0";
    	
    	if (cb6.isChecked())
    		m_strSelDay += "1";
    	else
    		m_strSelDay += "0";
    	
    	if (cb7.isChecked())
    	    m_strSelDay += "1";
    	else
    		m_strSelDay += "0";
    	Pub_sch();
    }   
 	@Override
	public void onClick(View v) { 
		int iViewID = v.getId();
		// Only click IDs handled here are dispatched by ID. Any other view falls through to
		// BaseActivity.onClick at the end.
		if(iViewID == R.id.linearLayout3){
			Intent intent = new Intent();
			intent.setClass(this, WifiCheckActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
		}
		else if (iViewID == R.id.btnSetCancel || iViewID == R.id.ib_previous_page)
			finish();
		else if (iViewID == R.id.btnHoliday){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			ArrayList<String> alItems = new ArrayList<String>();
			
			// The request code given to startActivityForResult in each branch (2 to 6) picks which
			// button onActivityResult updates.
			for (int i = 0; i < ManagerDefine.Holiday_type.length; i++)
				alItems.add(ManagerDefine.Holiday_type[i]);
	
			bundle.putStringArrayList("duration", alItems);
			bundle.putString("Title", "連假天數");
			bundle.putInt("selIdx", 0);
			bundle.putInt("clearbtn", 1);
			
			intent.putExtras(bundle);
			intent.setClass(this, StringWheelActivity.class);
			startActivityForResult(intent, 2); 
		}
		else if (iViewID == R.id.btnHour){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			ArrayList<String> alItems = new ArrayList<String>();
			
			// Builds two-digit labels "00" to "23" so they match the zero-padded defaults and the
			// HH-MM format that Pub_sch sends.
			for (int i = 0; i < 24; i++){
				if (i < 10)
					alItems.add("0" + i);
				else
					alItems.add("" + i);
			}
			bundle.putStringArrayList("duration", alItems);
			bundle.putString("Title", "時");
			bundle.putInt("selIdx", 0);
			bundle.putInt("clearbtn", 1);
			
			intent.putExtras(bundle);
			intent.setClass(this, StringWheelActivity.class);
			startActivityForResult(intent, 3); 
		}
		else if (iViewID == R.id.btnMin){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			ArrayList<String> alItems = new ArrayList<String>();
			
			for (int i = 0; i < 60; i++){
				if (i < 10)
					alItems.add("0" + i);
				else
					alItems.add("" + i);
			}
			bundle.putStringArrayList("duration", alItems);
			bundle.putString("Title", "分");
			bundle.putInt("selIdx", 0);
			bundle.putInt("clearbtn", 1);
			
			intent.putExtras(bundle);
			intent.setClass(this, StringWheelActivity.class);
			startActivityForResult(intent, 4); 
		}
		else if (iViewID == R.id.btnHour2){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			ArrayList<String> alItems = new ArrayList<String>();
			
			for (int i = 0; i < 24; i++){
				if (i < 10)
					alItems.add("0" + i);
				else
					alItems.add("" + i);
			}
			bundle.putStringArrayList("duration", alItems);
			bundle.putString("Title", "時");
			bundle.putInt("selIdx", 0);
			bundle.putInt("clearbtn", 1);
			
			intent.putExtras(bundle);
			intent.setClass(this, StringWheelActivity.class);
			startActivityForResult(intent, 5); 
		}
		else if (iViewID == R.id.btnMin2){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			ArrayList<String> alItems = new ArrayList<String>();
			
			for (int i = 0; i < 60; i++){
				if (i < 10)
					alItems.add("0" + i);
				else
					alItems.add("" + i);
			}
			bundle.putStringArrayList("duration", alItems);
			bundle.putString("Title", "分");
			bundle.putInt("selIdx", 0);
			bundle.putInt("clearbtn", 1);
			
			intent.putExtras(bundle);
			intent.setClass(this, StringWheelActivity.class);
			startActivityForResult(intent, 6); 
		}
		else if (iViewID == R.id.btnSetOK){
			// If the times are invalid, only a toast is shown, and nothing is published or saved.
			boolean bCheckTime = bCheckTime();
			
			if (!bCheckTime){
				Toast.makeText(this, "注意：開關機時間設定異常！", Toast.LENGTH_SHORT).show();
			}
			else{
				if (CheckBox03.isChecked())
					m_strHolidayStop = "1";
				else
					m_strHolidayStop = "0";
				
				if (CheckBox04.isChecked())
					m_strHolidayAction = "1";
				else
					m_strHolidayAction = "0";
				
				// SetSelDay runs before the settings are written, so the stored Holiday_SelDay
				// matches the week value that was just published.
				SetSelDay();
				SetShareSetting("Holiday_Stop", m_strHolidayStop);
				SetShareSetting("Holiday_Action", m_strHolidayAction);
				SetShareSetting("Holiday_Day", m_strHolidayDay);
				SetShareSetting("Holiday_SelDay", m_strSelDay);
				SetShareSetting("Holiday_SelDay_Start_HH", btnHour.getText().toString());
				SetShareSetting("Holiday_SelDay_Start_MM", btnMin.getText().toString());
				SetShareSetting("Holiday_SelDay_End_H", btnHour2.getText().toString());
				SetShareSetting("Holiday_SelDay_End_M", btnMin2.getText().toString());
				Toast.makeText(this, "Save Setting", Toast.LENGTH_SHORT).show();
			}
		}
		else
			super.onClick(v);
	}
 	/**
 	 * Writes the checkbox flags, holiday day, selected days and the four time texts to stored
 	 * settings. Unlike the OK handler, it does not publish and does not rebuild m_strSelDay from
 	 * the checkboxes, so callers must set that string first.
 	 */
 	public void SaveSch(){
 		if (CheckBox03.isChecked())
			m_strHolidayStop = "1";
		else
			m_strHolidayStop = "0";
		
		if (CheckBox04.isChecked())
			m_strHolidayAction = "1";
		else
			m_strHolidayAction = "0";
		
		SetShareSetting("Holiday_Stop", m_strHolidayStop);
		SetShareSetting("Holiday_Action", m_strHolidayAction);
		SetShareSetting("Holiday_Day", m_strHolidayDay);
		SetShareSetting("Holiday_SelDay", m_strSelDay);
		SetShareSetting("Holiday_SelDay_Start_HH", btnHour.getText().toString());
		SetShareSetting("Holiday_SelDay_Start_MM", btnMin.getText().toString());
		SetShareSetting("Holiday_SelDay_End_H", btnHour2.getText().toString());
		SetShareSetting("Holiday_SelDay_End_M", btnMin2.getText().toString());
 	}
 	@Override
 	protected void onActivityResult(int requestCode,int resultCode ,Intent data){ 
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
		// Each case only acts on RESULT_OK, so a cancelled picker leaves the button unchanged. The
		// picked text comes back in the "duration" extra.
		switch(requestCode){
		case 2:
			if(resultCode==RESULT_OK){
				bundle = data.getExtras();
				btnHoliday.setText( bundle.getString("duration"));
				// The holiday day is read back from the button text, so the field and the label
				// cannot differ.
				m_strHolidayDay = btnHoliday.getText().toString();
			}
			break;
		case 3:
			if(resultCode==RESULT_OK){
				bundle = data.getExtras();
				btnHour.setText(bundle.getString("duration"));
			}
			break;
		case 4:
			if(resultCode==RESULT_OK){
				bundle = data.getExtras();
				btnMin.setText(bundle.getString("duration"));
			}
			break;
		case 5:
			if(resultCode==RESULT_OK){
				bundle = data.getExtras();
				btnHour2.setText(bundle.getString("duration"));
			}
			break;
		case 6:
			if(resultCode==RESULT_OK){
				bundle = data.getExtras();
				btnMin2.setText(bundle.getString("duration"));
			}
			break;
	   default:
		  break;
		}
	}
 	/**
 	 * Subscribes to the heat_status topic with QoS 0 and shows a progress dialog.
 	 * onUpdateHeatStatus dismisses the dialog when a message arrives.
 	 */
 	public void Sub_Heatstatus(){
		String topicName = getTopicName("heat_status");
        MqttSubscribe mqsubscribe = new MqttSubscribe(topicName, 0);
        mq.subscribe(mqsubscribe);
        showProgressDlg();
	}
 	/**
 	 * Publishes {"week":int,"on_time":"HH-MM","off_time":"HH-MM"} with QoS 0 to the sch topic. The
 	 * week int comes from GetWeekValue, so m_strSelDay must already be current. Any exception is
 	 * logged, and nothing is published.
 	 */
 	public void Pub_sch(){
		String topicName = getTopicName("sch");
    	int qos = 0;
    	try{			
    		JSONObject jsonParam = new JSONObject();
    		int iWeek = GetWeekValue();
    		Log.i("iWeek", ""+iWeek);
    		
    		jsonParam.put("week", iWeek);
    		
    		// Concatenating CharSequence button text with "-" builds, for example, "07-30" from
    		// buttons showing 07 and 30.
    		String stime = btnHour.getText() + "-" + btnMin.getText();
    		jsonParam.put("on_time", stime);
    		String sEnd = btnHour2.getText() + "-" + btnMin2.getText();
    		jsonParam.put("off_time", sEnd);
    		
        	// getBytes() with no argument encodes the string using the platform default charset.
        	byte[] payload = jsonParam.toString().getBytes();
        	
        	MqttPublish mqpublish = new MqttPublish(topicName, qos, payload);
            mq.publish(mqpublish);
    	}catch(Exception e){
    		Log.e("Pub_QueryInfo","Exception: " + e.getMessage());
    	}
 	}	
 	/**
 	 * Subscribes to the heat_time_now topic with QoS 0. It shows no dialog, unlike Sub_Heatstatus.
 	 */
 	public void Sub_heat_time(){
		String topicName = getTopicName("heat_time_now");
        MqttSubscribe mqsubscribe = new MqttSubscribe(topicName, 0);
        mq.subscribe(mqsubscribe);
 	}
 	/**
 	 * Turns the cached server schedule into screen state and Holiday_* settings. A week above 127
 	 * does not fit in seven bits, so it is reset to 0, meaning no days. For example, week "81"
 	 * becomes "1010001".
 	 */
 	public void LoadPreSetting(){
 		try{
 			int iWeek = Integer.parseInt(m_strWeek);
 			if (iWeek > 127)
 				iWeek = 0;
 			m_strSelDay = toBinary(iWeek,7);

	 		if (!m_strOnTime.equals("")){
	 			// Splits at the first '-', so "07-30" gives hour "07" and minute "30". A string
	 			// with no '-' gives an index of -1, substring throws, and the catch below logs the
	 			// error before LoadSelDay and SaveSch run.
	 			int is = m_strOnTime.indexOf("-");
	 			String sHour = m_strOnTime.substring(0, is);
	 			String sMin = m_strOnTime.substring(is + 1);
	 			if (sHour.equals("")) sHour = "00";
	 			if (sMin.equals("")) sMin = "00";
	 			btnHour.setText(sHour);
	 			btnMin.setText(sMin);
	 		}
	 		if (!m_strOffTime.equals("")){
	 			int is = m_strOffTime.indexOf("-");
	 			String sHour = m_strOffTime.substring(0, is);
	 			String sMin = m_strOffTime.substring(is + 1);
	 			if (sHour.equals("")) sHour = "00";
	 			if (sMin.equals("")) sMin = "00";
	 			btnHour2.setText(sHour);
	 			btnMin2.setText(sMin);
	 		}
	 		
	 		LoadSelDay();
	 		
	 		SaveSch();
 		}catch(Exception e){
 			Log.e("onUpdateHeatTime","Exception: " + e.getMessage());
 		}
 	}
 	@Override
	public void onUpdateHeatStatus(String strJason){
 		dismissProgressDlg();
 		Log.i("onUpdateHeatStatus", strJason);
 		try{
 			//get status from mqtt server
 			//if has no change, ignore process
 			JSONObject jsonParam =new JSONObject(strJason);
	        JSONObject jsonParam2= jsonParam.getJSONObject("d");   //"d":{...}

	        String week=jsonParam2.getString("week");
	        String sTime=jsonParam2.getString("on_time");
	        String sEndTime=jsonParam2.getString("off_time");
	        String sWeekOld = getShareSetting("week");
	        String sOnTimeOld = getShareSetting("on_time");
	        String sOffTimeOld = getShareSetting("off_time");
	        if (!week.equals(sWeekOld) || !sTime.equals(sOnTimeOld) || !sEndTime.equals(sOffTimeOld)){
	        	// The cache is written before the times are parsed. If a time string below fails
	        	// to split, the cache is still updated even though the buttons and Holiday_*
	        	// settings are not.
	        	SetShareSetting("week", week);
	        	m_strWeek = week;
	        	SetShareSetting("on_time", sTime);
	        	SetShareSetting("off_time", sEndTime);
	        	// Uses the same clamp and seven-bit conversion as LoadPreSetting. A week "3"
	        	// becomes "0000011", which checks cb6 and cb7.
	        	int iWeek = Integer.parseInt(week);
	 			if (iWeek > 127)
	 				iWeek = 0;
	        	m_strSelDay = toBinary(iWeek, 7);
	        	Log.i("toBinary", m_strSelDay);
	        	if (!sTime.equals("")){
		 			int is = sTime.indexOf("-");
		 			String sHour = sTime.substring(0, is);
		 			String sMin = sTime.substring(is + 1);
		 			if (sHour.equals("")) sHour = "00";
		 			if (sMin.equals("")) sMin = "00";
		 			btnHour.setText(sHour);
		 			btnMin.setText(sMin);
		 		}
		 		if (!sEndTime.equals("")){
		 			int is = sEndTime.indexOf("-");
		 			String sHour = sEndTime.substring(0, is);
		 			String sMin = sEndTime.substring(is + 1);
		 			if (sHour.equals("")) sHour = "00";
		 			if (sMin.equals("")) sMin = "00";
		 			btnHour2.setText(sHour);
		 			btnMin2.setText(sMin);
		 		}
		 		
		 		LoadSelDay();
		 		
		 		SaveSch();
	        }
	        	        
 		}catch(Exception e){
 			Log.e("onUpdateHeatTime","Exception: " + e.getMessage());
 		}
 	}

 	/**
 	 * The reverse of toBinary(n, 7): each '1' adds its bit weight from 64 down to 1. For example,
 	 * "1010001" gives 64 + 16 + 1 = 81.
 	 */
 	public int GetWeekValue(){
 		
 		// the first selected-day character is the most significant of the 7 bits
 		int iReturn = 0;
 		
 		if (m_strSelDay.substring(0,1).equals("1"))
 			iReturn += 64;
 		if (m_strSelDay.substring(1,2).equals("1"))
 			iReturn += 32;
 		if (m_strSelDay.substring(2,3).equals("1"))
 			iReturn += 16;
 		if (m_strSelDay.substring(3,4).equals("1"))
 			iReturn += 8;
 		if (m_strSelDay.substring(4,5).equals("1"))
 			iReturn += 4;
 		if (m_strSelDay.substring(5,6).equals("1"))
 			iReturn += 2;
 		if (m_strSelDay.substring(6,7).equals("1"))
 			iReturn += 1;
 		
 		return iReturn;
 	}
 	/**
 	 * Writes the low l bits of n from most to least significant, padded with leading zeros. For
 	 * example, toBinary(5, 7) gives "0000101". It throws only when n is above 2^l. When n equals
 	 * 2^l, such as 128 with l = 7, no exception is thrown and the result is all zeros, which is
 	 * why callers clamp values above 127 first.
 	 */
 	public String toBinary(int n, int l) throws Exception{
 		double pow = Math.pow(2, l);
 		StringBuilder binary = new StringBuilder();
 		if (pow < n) {
 			throw new Exception("The length must be big from number ");
 		}
 		for (int shift = l - 1; shift >= 0; shift--) 
 		{
 		if ((n>>shift & 1) == 1) 
 		binary.append("1"); 
 		else 
 		binary.append("0"); 
 		}
 		return binary.toString(); 
 	}
}
