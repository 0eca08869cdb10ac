/*
 * Starts a scanner activity for a result and keeps relaunching it until the returned "Code" string
 * contains DID, SN and HW. That string is then handed back to this activity's own caller with
 * RESULT_OK. The static m_IsPortrait flag carries the orientation chosen in onCreate over to
 * onActivityResult, where it picks the same scanner class for each rescan.
 */
package com.ixrelor.activity.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ScanQR_Activity extends Activity {
	public static final String BundleKey_Type = "type";
	public static final String Type_Portrait = "Portrait";
	public static final String Type_Landscape = "Landscape";
	
	/**
	 * Static, so every instance in the process shares it, and it outlives recreation of this
	 * activity.
	 */
	public static boolean m_IsPortrait = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String strType = "Landscape";  
		// With no extras, getExtras returns null and the exception is swallowed, keeping
		// "Landscape". With extras but no "type" key, strType becomes null, which also fails the
		// equals test below.
		try {
			strType = getIntent().getExtras().getString(BundleKey_Type);
		} catch (Exception e) {
			
		}
		if (Type_Portrait.equals(strType))
			m_IsPortrait = true;
		else
			m_IsPortrait = false;
		// Portrait scanning is always used, whatever the requested type
		m_IsPortrait = true;
		Intent nextIntent = new Intent();
		if( m_IsPortrait )
			nextIntent.setClass(ScanQR_Activity.this, ScanQR_Portrait_Activity.class);
		else
			nextIntent.setClass(ScanQR_Activity.this, ScanQR_Landscape_Activity.class);
		// Request code 4 must match the case in onActivityResult, or the scan result is ignored.
		startActivityForResult(nextIntent, 4);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{   
		Intent intent;
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 4:
			// Any other result code, such as a cancel, just breaks out, leaving this activity open
			// without a result set.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();					
				// 讀取掃描到的内容
				String strResult = "";
				// With no extras, strResult stays "", fails the DID/SN/HW test and triggers a
				// rescan.
				if( bundle != null )
				{
					strResult = data.getExtras().getString("Code");
				}
				
				// Accept only device codes; otherwise scan again
				if (strResult.contains("DID") && strResult.contains("SN") && strResult.contains("HW")) 
				{
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("Code", strResult);
					mIntent.putExtras(mBundle);
					this.setResult(RESULT_OK, mIntent);
					this.finish();
				} else {
					intent = new Intent();
					if( m_IsPortrait )
						intent.setClass(ScanQR_Activity.this, ScanQR_Portrait_Activity.class);
					else
						intent.setClass(ScanQR_Activity.this, ScanQR_Landscape_Activity.class);
					startActivityForResult(intent, 4);
				}
			}
			break;
		}
	}
}
