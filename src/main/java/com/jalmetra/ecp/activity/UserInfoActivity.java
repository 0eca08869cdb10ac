/*
 * Collects a user's profile and a scanned device's QR details, then hands them to sendDataPOST.
 * onCreate takes the raw QR text from the "QRcode" extra, parses it once through bCheckInfo and
 * starts a GET. onDataRecovery then reacts to result codes, loading an existing profile into the
 * form through LoadUserInfo. County and district are picked in StringWheelActivity and come back
 * through onActivityResult; the district list depends on m_iCountrySel, so a county must be chosen
 * first. Save re-validates the form, stores every value with SetShareSetting and then POSTs.
 */
package com.jalmetra.ecp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmetra.ecp.ManagerDefine;
import com.jalmetra.ecp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener  {
	
	public Button ib_previous_page = null; 
	public Button btSave, btnCountry, btnArea;
	public EditText editName, editPhone, editBirth, editAdress, editLineID;
	public RadioButton radioBtn01, radioBtn02;
	public EditText editText1 = null;
	/**
	 * True while radioBtn01 is checked; SaveInfoData stores it as "Male" or "Female".
	 */
	public boolean m_bMen = true;
	public String m_strName = "";
	public String m_strPhone = "";
	public String m_strBirth = "";
	public String m_strAdress = "";
	public String m_strLineID = "";
	public String m_strCountry = "";
	public String m_strArea = "";
	/**
	 * Index of the chosen county in ManagerDefine.Country_VEC; GetAreaString maps it to that
	 * county's district list, and LoadUserInfo sets it to -1 when the loaded county is not in the
	 * array.
	 */
	public int m_iCountrySel = 0;
	public String m_strdeviceid = "";
	public String m_strserialNumber = "";
	public String m_strmanufacture = "";
	public String m_strdescription = "";
	public String m_strhwVersion = "";
	public String m_strWatt = "";
	public ImageView imageView1 = null;
	public TextView tvMacAdress = null;
	/**
	 * Raw QR text from the "QRcode" extra, shown as-is in tvMacAdress and parsed by bCheckInfo;
	 * stays empty when the activity starts without extras.
	 */
	public String m_strMacAdress = "";
	/**
	 * Set true by result code 100001 and false by 100002.
	 */
	public boolean m_bIsExist = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		ib_previous_page = (Button)findViewById(R.id.ib_previous_page);
		ib_previous_page.setOnClickListener(this);	
		// getExtras() is null when the intent carries no extras; the QR text then stays empty and
		// bCheckInfo skips parsing.
		if(getIntent().getExtras() != null)
		{
			m_strMacAdress = getIntent().getExtras().getString("QRcode");		
		}
		tvMacAdress = (TextView)findViewById(R.id.tvMacAdress);	
		tvMacAdress.setText(m_strMacAdress);
		btSave = (Button)findViewById(R.id.btSave);
		btSave.setOnClickListener(this);
		btnCountry = (Button)findViewById(R.id.btnCountry);
		btnCountry.setOnClickListener(this);
		btnArea = (Button)findViewById(R.id.btnArea);
		btnArea.setOnClickListener(this);		
		editName =(EditText) findViewById(R.id.editName);
		editPhone =(EditText)  findViewById(R.id.editPhone);
		editBirth =(EditText)  findViewById(R.id.editBirth);
		editAdress =(EditText)  findViewById(R.id.editAdress);
		editLineID  =(EditText)  findViewById(R.id.editLineID);
		radioBtn01  =(RadioButton)  findViewById(R.id.radioBtn01);
		radioBtn01.setOnClickListener(this);
		radioBtn02  =(RadioButton)  findViewById(R.id.radioBtn02);
		radioBtn02.setOnClickListener(this);
		// Matches the initial true of m_bMen so the form and the flag agree before any click.
		radioBtn01.setChecked(true);
		// Called for its side effects only: the edit texts are still empty so the false result is
		// ignored, but the QR text is parsed and the device values stored before any save.
		bCheckInfo();
		
		// Closed again by the dismissProgressDlg calls at the start of doNodata and
		// onDataRecovery.
		showProgressDlg("");	
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		sendDataGet(0, "", params);	
	}
	public void onClick(View v) {
		int iViewID = v.getId();
		if(iViewID == R.id.ib_previous_page){
			Intent intent= new Intent();
        	intent.setClass(this, QRCodeMenuActivity.class);
        	startActivity(intent);
        	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);		
			finish();
		}
		else if(iViewID == R.id.btSave)
		{
			// Re-reads every edit text into the fields, so SaveInfoData must run after it to store
			// the current input rather than what the previous check saw.
			boolean bState = bCheckInfo();
			if(bState == false)
			{	
				Toast.makeText(UserInfoActivity.this, getString(R.string.user_hint2), Toast.LENGTH_LONG).show();				
			}
			else
			{
				SaveInfoData();
				ResetInfoToServer();
			}
		}
		else if(iViewID == R.id.radioBtn01)
		{
			// Both buttons are set by hand and m_bMen updated with them, so the flag always
			// follows the visible choice.
			radioBtn01.setChecked(true);
			radioBtn02.setChecked(false);
			m_bMen = true;
		}
		else if(iViewID == R.id.radioBtn02)
		{
			radioBtn02.setChecked(true);
			radioBtn01.setChecked(false);
			m_bMen = false;
		}
		else if(iViewID == R.id.btnCountry)
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			ArrayList<String> alItems =new ArrayList<String>();
			for(int i = 0 ; i < ManagerDefine.Country_VEC.length; i++)
			{
				alItems.add(ManagerDefine.Country_VEC[i]);
			}
			
			// The wheel always opens at the first entry, not at the current selection.
			int iSelIdx = 0;
			bundle.putStringArrayList("duration", alItems);
			bundle.putString("Title", "縣市");
			bundle.putInt("selIdx", iSelIdx);
			bundle.putInt("clearbtn", 1);
			intent.putExtras(bundle);
			intent.setClass(this , StringWheelActivity.class);
			// Request code 2 is handled as the county result in onActivityResult.
			startActivityForResult(intent, 2);			
		}
		else if(iViewID == R.id.btnArea)
		{
			// The district list comes from m_iCountrySel, so it is meaningless until a county has
			// been picked.
			if(m_strCountry.equals(""))
			{
				Toast.makeText(UserInfoActivity.this, getString(R.string.user_hint3), Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				ArrayList<String> alItems =new ArrayList<String>();
				for(int i = 0 ; i < GetAreaString().length; i++)
				{
					alItems.add(GetAreaString()[i]);
				}
				
				int iSelIdx = 0;
				bundle.putStringArrayList("duration", alItems);
				bundle.putString("Title", "鄉鎮區");
				bundle.putInt("selIdx", iSelIdx);
				bundle.putInt("clearbtn", 1);
				intent.putExtras(bundle);
				intent.setClass(this , StringWheelActivity.class);
				// Request code 3 is handled as the district result in onActivityResult.
				startActivityForResult(intent, 3);	
			}
		}
	}
	@Override
	protected void doNodata() 
	{
		dismissProgressDlg();
		Intent intent= new Intent();
    	intent.setClass(this, WifiCheckActivity.class);
    	startActivity(intent);
    	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);		
		finish();
	}
	@Override
	protected void onDataRecovery(Message msg) 
	{
		dismissProgressDlg();
		// Codes 100003, 100006 and 100007 all return to WifiCheckActivity; 100004 issues a PUT,
		// and 100005 shows a failure alert.
		int imsgID = msg.what;
		if(imsgID == 100001) //get data
		{
			m_bIsExist = true;
			String str = (String)msg.obj;
			LoadUserInfo(str);
		}
		else if(imsgID == 100002)//No data
		{
			m_bIsExist = false;
		}
		else if(imsgID == 100003)
		{
			Intent intent= new Intent();
	    	intent.setClass(this, WifiCheckActivity.class);
	    	startActivity(intent);
	    	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);		
			finish();
		}
		else if(imsgID == 100004)
		{
			showProgressDlg("Running...");	
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			sendDataPut(0, "", params);	
			
		}
		else if(imsgID == 100005)// fail
		{
			newAlertDialog("", "新增裝置失敗").show();
		}
		else if(imsgID == 100006)
		{
			Intent intent= new Intent();
		    intent.setClass(this, WifiCheckActivity.class);
		    startActivity(intent);
		    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);		
			finish();
			
		}
		else if(imsgID == 100007)
		{
			Intent intent= new Intent();
		    intent.setClass(this, WifiCheckActivity.class);
		    startActivity(intent);
		    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);		
			finish();
			
		}
	}

	/**
	 * Returns true only when name, phone, birthday, address, the device id, serial and hardware
	 * version, and both county and district are non-empty; the LINE id and watt are optional. As a
	 * side effect it refreshes the text fields and reparses the QR text.
	 */
	public boolean  bCheckInfo ()
	{
		boolean bResult = true;
		m_strName = editName.getEditableText().toString();
		m_strPhone = editPhone.getEditableText().toString();
		m_strBirth = editBirth.getEditableText().toString();
		m_strAdress = editAdress.getEditableText().toString();
		m_strLineID =  editLineID.getEditableText().toString();
		if(m_strName.equals("") || m_strPhone.equals("") || m_strBirth.equals("") || m_strAdress.equals(""))
		{
			bResult = false;
		}
		if(!m_strMacAdress.equals(""))
		{
			// QR text is "key:value" lines: device id, serial, hardware version, watt. A value
			// follows its line's first ':' and may hold more colons; a missing line gives "".
			String[] qrInfo = {"", "", "", ""};
			String[] lines = m_strMacAdress.replace("\r","").split("\n");
			for (int i = 0; i < lines.length && i < qrInfo.length; i++)
				qrInfo[i] = lines[i].substring(lines[i].indexOf(":") + 1).replace("”","");
			m_strdeviceid = qrInfo[0];
			m_strserialNumber = qrInfo[1];
			m_strhwVersion = qrInfo[2];
			m_strWatt = qrInfo[3];
			Log.i("QRCode Info","m_strdeviceid = " + m_strdeviceid);
			Log.i("QRCode Info","m_strserialNumber = " + m_strserialNumber);
			Log.i("QRCode Info","m_strmanufacture = " + m_strmanufacture);
			Log.i("QRCode Info","m_strdescription = " + m_strdescription);
			Log.i("QRCode Info","m_strhwVersion = " + m_strhwVersion);
			Log.i("QRCode Info","m_strWatt = " + m_strWatt);
			// Stored right away, so the parsed device values persist even when the form check
			// below fails.
			SetShareSetting("deviceid ", m_strdeviceid);
			SetShareSetting("serialNumber ", m_strserialNumber);
			SetShareSetting("hwVersion", m_strhwVersion);
			SetShareSetting("Watt", m_strWatt);
		}
		// With no QR text these keep their earlier values, initially "", which makes the check
		// fail.
		if(m_strdeviceid.equals("") || m_strserialNumber.equals("") || m_strhwVersion.equals(""))
		{
			bResult = false;
		}
		if(m_strCountry.equals("") || m_strArea.equals(""))
		{
			bResult = false;
		}
		return bResult;
	}
	/**
	 * Performs no validation itself; it relies on bCheckInfo having just returned true and
	 * refreshed the fields.
	 */
	public void SaveInfoData()
	{
		SetShareSetting("UserName", m_strName);
		SetShareSetting("Phone", m_strPhone);
		SetShareSetting("Birth", m_strBirth);
		SetShareSetting("Adress", m_strAdress);
		SetShareSetting("LineID", m_strLineID);		
		if(m_bMen)
		{
			SetShareSetting("Sex", "Male");
		}
		else
		{
			SetShareSetting("Sex", "Female");
		}	
		SetShareSetting("deviceid ", m_strdeviceid);
		SetShareSetting("serialNumber ", m_strserialNumber);
		SetShareSetting("manufacture", m_strmanufacture);
		SetShareSetting("description", m_strdescription);
		SetShareSetting("hwVersion", m_strhwVersion);
		SetShareSetting("Country", m_strCountry);
		SetShareSetting("Area", m_strArea);
		
	}
	public void ResetInfoToServer()
	{
		// Sends an empty parameter list; the dialog stays up until onDataRecovery dismisses it.
		showProgressDlg("Running...");	
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		sendDataPOST(0, "", params);	
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) 
	    {
	    	case 1:
	    		if (resultCode == RESULT_OK) 
	    		{
	    			Bundle b = data.getExtras() ; //data為B中回傳的Intent
	    			String str = "";
	    			if(b != null)
	    			{
	    				 str = data.getExtras().getString("Code");
	    			}
	                Log.i("Code", str);
	            }
	    		break;
	    	case 2:
	            if (resultCode == RESULT_OK) 
	            {
	            	Bundle bundle = data.getExtras();
	            	// getInt yields 0 when the key is absent, which selects the first district
	            	// list.
	            	m_iCountrySel = bundle.getInt("iSelIdx");
	            	btnCountry.setText(bundle.getString("duration"));           	
	            	
	            	// Read back from the button, so m_strCountry always equals the text shown.
	            	m_strCountry = btnCountry.getText().toString();
	            	// The old district belongs to the previous county's list, so it is cleared and
	            	// bCheckInfo fails until a new one is picked.
	            	btnArea.setText("區");           	
	            	
	            	m_strArea = "";
	            }
	            break;
	    	case 3:
	            if (resultCode == RESULT_OK) 
	            {
	            	Bundle bundle = data.getExtras();
	            	btnArea.setText(bundle.getString("duration"));         	
	            	
	            	m_strArea = btnArea.getText().toString();
	            }
	    
	            break;
	        default:
	            break;
	        }
	}
	
	/**
	 * Maps index 0..21 to Area_1..Area_22; for example 3 gives Area_4. Any other value, including
	 * the -1 LoadUserInfo can set, falls back to Area_1.
	 */
	public String[] GetAreaString()
	{
		return  m_iCountrySel == 0 ? ManagerDefine.Area_1 : 
				1 == m_iCountrySel ? ManagerDefine.Area_2 : 
				2 == m_iCountrySel ? ManagerDefine.Area_3 : 
				3 == m_iCountrySel ? ManagerDefine.Area_4 : 
				4 == m_iCountrySel ? ManagerDefine.Area_5 : 
				5 == m_iCountrySel ? ManagerDefine.Area_6 : 
				6 == m_iCountrySel ? ManagerDefine.Area_7 : 
				7 == m_iCountrySel ? ManagerDefine.Area_8 : 
				8 == m_iCountrySel ? ManagerDefine.Area_9 : 
				9 == m_iCountrySel ? ManagerDefine.Area_10 : 
				10 == m_iCountrySel ? ManagerDefine.Area_11 : 
				11 == m_iCountrySel ? ManagerDefine.Area_12 : 
				12 == m_iCountrySel ? ManagerDefine.Area_13 : 
				13 == m_iCountrySel ? ManagerDefine.Area_14 : 
				14 == m_iCountrySel ? ManagerDefine.Area_15 : 
				15 == m_iCountrySel ? ManagerDefine.Area_16 : 
				16 == m_iCountrySel ? ManagerDefine.Area_17 : 
				17 == m_iCountrySel ? ManagerDefine.Area_18 : 
				18 == m_iCountrySel ? ManagerDefine.Area_19 : 
				19 == m_iCountrySel ? ManagerDefine.Area_20 : 
				20 == m_iCountrySel ? ManagerDefine.Area_21 : 
				21 == m_iCountrySel ? ManagerDefine.Area_22 : ManagerDefine.Area_1;
	}
	/**
	 * Every getString call runs before any field or view is touched, so a missing key throws
	 * before anything is applied and the form keeps its state. Input shorter than 12 characters
	 * also throws; both are caught and logged.
	 */
	void LoadUserInfo(String strJson)
	{
        try {
        	// the JSON body starts after a 12-character prefix
        	String str = strJson.substring(12);
        	JSONObject j2 = new JSONObject(str);
        	JSONObject jsonOb = j2.getJSONObject("metadata");
        	String Profile_name = jsonOb.getString("Profile_name");
        	String Profile_sex = jsonOb.getString("Profile_sex");
        	String Profile_phone = jsonOb.getString("Profile_phone");
        	String Profile_birthday = jsonOb.getString("Profile_birthday");
        	String Profile_addr = jsonOb.getString("Profile_addr");
        	String Profile_lineid = jsonOb.getString("Profile_lineid");
        	String strCountry = jsonOb.getString("Profile_Country");
        	String strArea = jsonOb.getString("Profile_Area");
        	
        	m_strCountry = strCountry;
        	// Yields -1 when the stored county is not in Country_VEC.
        	m_iCountrySel = Arrays.asList(ManagerDefine.Country_VEC).indexOf(m_strCountry);
			m_strArea = strArea;
        	
        	btnCountry.setText(m_strCountry);
			btnArea.setText(m_strArea);
        	
        	editName.setText(Profile_name);
        	editPhone.setText(Profile_phone);
        	editBirth.setText(Profile_birthday);
        	editAdress.setText(Profile_addr);
        	editLineID.setText(Profile_lineid);
        	
        	// Any value other than exactly "Male", including "", selects the second radio button.
        	if(Profile_sex.equals("Male"))
        	{
        		radioBtn01.setChecked(true);
        		radioBtn02.setChecked(false);
        		m_bMen = true;
        	}
        	else
        	{
        		radioBtn02.setChecked(true);
        		radioBtn01.setChecked(false);
        		m_bMen = false;
        	}
        	Log.i("test_log", Profile_name + Profile_sex);
        
		} catch (Exception e) {
			Log.e("onUpdateStatus", "Exception: " + e.getMessage());
		}
	}
	
}
