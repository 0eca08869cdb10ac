/*
 * Edits the user's profile (name, phone, birth date, address, LineID, sex, county and district)
 * and shows stored device details read-only. onCreate loads each value from shared settings into
 * the widgets. Save validates through bCheckInfo, writes the settings with SaveInfoData, then
 * sends an update through ResetInfoToServer. County and district are picked in StringWheelActivity
 * under request codes 2 and 3. The county index m_iCountrySel chooses the district list in
 * GetAreaString, so picking a new county clears the district.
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

public class UserInfo2Activity extends BaseActivity implements View.OnClickListener {

	public Button ib_previous_page = null;

	public EditText editText1 = null;
	public EditText editName;
	public EditText editPhone;
	public EditText editBirth;
	public EditText editAdress;
	public EditText editLineID = null;

	public Button btnCountry;
	public Button btnArea = null;

	public RadioButton radioBtn01;
	public RadioButton radioBtn02 = null;

	public Button btSave;

	/**
	 * True selects radioBtn01; SaveInfoData writes it as "Male" or "Female".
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
	 * Chooses the district list in GetAreaString; set from the stored county in onCreate and from
	 * the picker's iSelIdx afterwards.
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

	public String m_strMacAdress ="";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		ib_previous_page = (Button) findViewById(R.id.ib_previous_page);
		ib_previous_page.setOnClickListener(this);
		
		tvMacAdress = (TextView)findViewById(R.id.tvMacAdress);
		
		btSave = (Button) findViewById(R.id.btSave);
		btSave.setOnClickListener(this);

		btnCountry = (Button) findViewById(R.id.btnCountry);
		btnCountry.setOnClickListener(this);
		
		btnArea = (Button) findViewById(R.id.btnArea);
		btnArea.setOnClickListener(this);

		editName = (EditText) findViewById(R.id.editName);
		editPhone = (EditText) findViewById(R.id.editPhone);
		editBirth = (EditText) findViewById(R.id.editBirth);
		editAdress = (EditText) findViewById(R.id.editAdress);
		editLineID = (EditText) findViewById(R.id.editLineID);

		radioBtn01 = (RadioButton) findViewById(R.id.radioBtn01);
		radioBtn01.setOnClickListener(this);
		radioBtn02 = (RadioButton) findViewById(R.id.radioBtn02);
		radioBtn02.setOnClickListener(this);

		m_strName = getShareSetting("UserName");
		m_strPhone = getShareSetting("Phone");
		m_strBirth = getShareSetting("Birth");
		m_strAdress = getShareSetting("Adress");
		m_strLineID = getShareSetting("LineID");
		
		m_strArea = getShareSetting("Area");
		m_strCountry = getShareSetting("Country");
		// indexOf yields -1 when the saved county is empty or not in Country_VEC; GetAreaString
		// then falls back to Area_1.
		m_iCountrySel = Arrays.asList(ManagerDefine.Country_VEC).indexOf(m_strCountry);
		// The buttons keep their layout text until a value has been stored.
		if(!m_strArea.equals(""))
			btnArea.setText(m_strArea);
		if(!m_strCountry.equals(""))
			btnCountry.setText(m_strCountry);

		// SaveInfoData stores "Female"; "Women" is still accepted
		String strSex = getShareSetting("Sex");
		if (strSex.equals("Women") || strSex.equals("Female"))
			m_bMen = false;

		m_strdeviceid = getShareSetting("deviceid ");
		m_strserialNumber = getShareSetting("serialNumber ");
		m_strmanufacture = getShareSetting("manufacture");
		m_strdescription = getShareSetting("description");
		m_strhwVersion = getShareSetting("hwVersion");

		m_strWatt = getShareSetting("Watt");
		
		// Runs after the Sex setting is read, so the checked button matches it; with no stored
		// value m_bMen stays true and radioBtn01 is checked.
		if (m_bMen)
			radioBtn01.setChecked(true);
		else
			radioBtn02.setChecked(true);

		editName.setText(m_strName);
		editPhone.setText(m_strPhone);
		editBirth.setText(m_strBirth);
		editAdress.setText(m_strAdress);
		editLineID.setText(m_strLineID);
		
		// Joins the stored device fields into one multi-line label.
		m_strMacAdress = "Mac adress : " + m_strdeviceid + "\n序號 : " + m_strserialNumber + "\n硬體版本 : " +
					m_strhwVersion + "\nWATT : " + m_strWatt;
		
		tvMacAdress.setText(m_strMacAdress);

	}

	@Override
	public void onClick(View v) {
		int iViewID = v.getId();

		if (iViewID == R.id.ib_previous_page) {
			this.finish();
		} else if (iViewID == R.id.btSave) {

			// bCheckInfo also copies the edit texts into the m_str fields, which SaveInfoData then
			// writes, so the check has to run first.
			boolean bCheckInput = bCheckInfo();
			if (!bCheckInput) {
				Toast.makeText(this, getString(R.string.user_hint2),
						Toast.LENGTH_LONG).show();
			} else {
				// 儲存資料
				SaveInfoData();

				// 更新数据
				ResetInfoToServer();
			}

		} else if (iViewID == R.id.radioBtn01) {
			// Both buttons are set by hand, and m_bMen records the choice for SaveInfoData.
			radioBtn01.setChecked(true);
			radioBtn02.setChecked(false);
			m_bMen = true;
		} else if (iViewID == R.id.radioBtn02) {
			radioBtn02.setChecked(true);
			radioBtn01.setChecked(false);
			m_bMen = false;
		}else if (iViewID == R.id.btnCountry) {
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			ArrayList<String> alItems = new ArrayList<String>();
			for (int i = 0; i < ManagerDefine.Country_VEC.length; i++)
				alItems.add(ManagerDefine.Country_VEC[i]);

			bundle.putStringArrayList("duration", alItems);
			bundle.putString("Title", "縣市");

			// 默认选中0
			bundle.putInt("selIdx", 0);
			// A value of 1 hides the picker's clear button.
			bundle.putInt("clearbtn", 1);

			intent.putExtras(bundle);
			intent.setClass(UserInfo2Activity.this, StringWheelActivity.class);
			// Request code 2 sends the result to the county branch of onActivityResult.
			startActivityForResult(intent, 2);

		} else if (iViewID == R.id.btnArea) {
			
			// The district list depends on the county, so a county must be chosen first.
			if(m_strCountry.equals("")){
				Toast.makeText(this, getString(R.string.user_hint3),
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			ArrayList<String> alItems = new ArrayList<String>();
			// GetAreaString runs on each pass, but it returns the same array each time because
			// m_iCountrySel does not change inside the loop.
			for (int i = 0; i < GetAreaString().length; i++)
				alItems.add(GetAreaString()[i]);

			bundle.putStringArrayList("duration", alItems);
			bundle.putString("Title", "鄉鎮區");

			// 默认选中0
			bundle.putInt("selIdx", 0);
			bundle.putInt("clearbtn", 1);

			intent.putExtras(bundle);
			intent.setClass(UserInfo2Activity.this, StringWheelActivity.class);
			// Request code 3 sends the result to the district branch of onActivityResult.
			startActivityForResult(intent, 3);
		}
	}

	@Override
	protected void doNodata() {
		// Closes the progress dialog that ResetInfoToServer opened.
		dismissProgressDlg();

	}

	@Override
	protected void onDataRecovery(Message msg) {
		dismissProgressDlg();

		Toast.makeText(this, "更新完畢！", Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns false if name, phone, birth date or address is empty, or if county or district is
	 * unset; LineID may be empty. The edit texts are copied into the fields even when the check
	 * fails.
	 */
	public boolean bCheckInfo() {
		boolean bReturn = true;
		m_strName = editName.getEditableText().toString();
		m_strPhone = editPhone.getEditableText().toString();
		m_strBirth = editBirth.getEditableText().toString();
		m_strAdress = editAdress.getEditableText().toString();
		m_strLineID = editLineID.getEditableText().toString();

		if (m_strName.equals("") || m_strPhone.equals("")
				|| m_strBirth.equals("") || m_strAdress.equals("")) {
			bReturn = false;
		}
		
		if(m_strCountry.equals("") || m_strArea.equals("")){
			bReturn = false;
		}

		return bReturn;
	}

	public void SaveInfoData() {

		SetShareSetting("UserName", m_strName);
		SetShareSetting("Phone", m_strPhone);
		SetShareSetting("Birth", m_strBirth);
		SetShareSetting("Adress", m_strAdress);
		SetShareSetting("LineID", m_strLineID);

		if (m_bMen)
			SetShareSetting("Sex", "Male");
		else
			SetShareSetting("Sex", "Female");
		
		// County and district come from the wheel picks, not from edit boxes.
		SetShareSetting("Country", m_strCountry);
		SetShareSetting("Area", m_strArea);

	}

	public void ResetInfoToServer() {

		// doNodata and onDataRecovery each dismiss this dialog.
		showProgressDlg("");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		sendDataPut(0, "", params);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancel or clear from the picker leaves the current
		// values as they are.
		switch (requestCode) {
		case 1:

			if (resultCode == RESULT_OK) {

				Bundle b = data.getExtras();
				String strSelItem = "";
				if (null != b) {
					strSelItem = data.getExtras().getString("Code");
				}
				Log.i("Code", strSelItem);

			}
			break;
		case 2: // 縣市

			if (resultCode == RESULT_OK) {

				Bundle bundle = data.getExtras();
				// Picking the third county stores 2 here, and GetAreaString then returns Area_3.
				m_iCountrySel = bundle.getInt("iSelIdx");
				btnCountry.setText(bundle.getString("duration"));
				m_strCountry = btnCountry.getText().toString();
				// A new county makes the old district invalid, so m_strArea is emptied and
				// bCheckInfo fails until a district is picked again.
				btnArea.setText("區");
				m_strArea = "";
			}
			break;
		case 3: // 鄉鎮區

			if (resultCode == RESULT_OK) {

				Bundle bundle = data.getExtras();
				
				btnArea.setText(bundle.getString("duration"));
				m_strArea = btnArea.getText().toString();
				
			}
			break;
		}
	}

	/**
	 * Maps indexes 0 to 21 onto Area_1 to Area_22.
	 */
	public String[] GetAreaString() {
		// 依選取的縣市索引回傳對應的鄉鎮區列表

		if (0 == m_iCountrySel)
			return ManagerDefine.Area_1;
		else if (1 == m_iCountrySel)
			return ManagerDefine.Area_2;
		else if (2 == m_iCountrySel)
			return ManagerDefine.Area_3;
		else if (3 == m_iCountrySel)
			return ManagerDefine.Area_4;
		else if (4 == m_iCountrySel)
			return ManagerDefine.Area_5;
		else if (5 == m_iCountrySel)
			return ManagerDefine.Area_6;
		else if (6 == m_iCountrySel)
			return ManagerDefine.Area_7;
		else if (7 == m_iCountrySel)
			return ManagerDefine.Area_8;
		else if (8 == m_iCountrySel)
			return ManagerDefine.Area_9;
		else if (9 == m_iCountrySel)
			return ManagerDefine.Area_10;
		else if (10 == m_iCountrySel)
			return ManagerDefine.Area_11;
		else if (11 == m_iCountrySel)
			return ManagerDefine.Area_12;
		else if (12 == m_iCountrySel)
			return ManagerDefine.Area_13;
		else if (13 == m_iCountrySel)
			return ManagerDefine.Area_14;
		else if (14 == m_iCountrySel)
			return ManagerDefine.Area_15;
		else if (15 == m_iCountrySel)
			return ManagerDefine.Area_16;
		else if (16 == m_iCountrySel)
			return ManagerDefine.Area_17;
		else if (17 == m_iCountrySel)
			return ManagerDefine.Area_18;
		else if (18 == m_iCountrySel)
			return ManagerDefine.Area_19;
		else if (19 == m_iCountrySel)
			return ManagerDefine.Area_20;
		else if (20 == m_iCountrySel)
			return ManagerDefine.Area_21;
		else if (21 == m_iCountrySel)
			return ManagerDefine.Area_22;
		
		// Any index outside 0 to 21, including -1 from an unknown county, falls through to Area_1.
		return ManagerDefine.Area_1;
	}

}
