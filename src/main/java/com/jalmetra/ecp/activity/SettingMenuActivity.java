/*
 * A settings menu with four tappable rows, each opening another screen: linearLayout3 opens
 * SettingTMPActivity, linearLayout4 opens UserInfo2Activity, linearLayout5 opens
 * QRCodeMenuActivity and linearLayout6 opens WifiCheckActivity. The last two pass IsSettingmenu as
 * true; in QRCodeMenuActivity that flag shows the back button, which returns here. Any other click
 * goes to BaseActivity's onClick. A result for request code 1 only logs its Code extra.
 */
package com.jalmetra.ecp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.jalmetra.ecp.R;

public class SettingMenuActivity extends BaseActivity{
	
	public LinearLayout linearLayout3 = null;
	public LinearLayout linearLayout4 = null;
	public LinearLayout linearLayout5 = null;
	public LinearLayout linearLayout6 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingmenu);
		
		
		InitialMenu();
		// Each row registers this activity as its listener, so taps arrive in onClick below.
		linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		linearLayout3.setOnClickListener(this);
		
		linearLayout4 = (LinearLayout) findViewById(R.id.linearLayout4);
		linearLayout4.setOnClickListener(this);
		
		linearLayout5 = (LinearLayout) findViewById(R.id.linearLayout5);
		linearLayout5.setOnClickListener(this);
		
		linearLayout6 = (LinearLayout) findViewById(R.id.linearLayout6);
		linearLayout6.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
	   int iViewID = v.getId();
	   
	   if(iViewID == R.id.linearLayout3){
		   Intent intent 		= new Intent();
		   intent.setClass(SettingMenuActivity.this, SettingTMPActivity.class);
		   startActivity(intent);
		   // Every branch uses the same in-from-right and out-to-left transition.
		   overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);  

	   }
	   else if(iViewID == R.id.linearLayout4){
			Intent intent 		= new Intent();
			intent.setClass(SettingMenuActivity.this, UserInfo2Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);  
	   }
	   else if(iViewID == R.id.linearLayout5){
			Intent intent 		= new Intent();
			Bundle bundle = new Bundle();  
			// Makes QRCodeMenuActivity show its back button, which finishes that screen and comes
			// back here.
			bundle.putBoolean("IsSettingmenu", true);
			intent.putExtras(bundle);
			intent.setClass(SettingMenuActivity.this, QRCodeMenuActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);  
	   }
	   else if(iViewID == R.id.linearLayout6){
			Intent intent 		= new Intent();
			Bundle bundle = new Bundle();  
			bundle.putBoolean("IsSettingmenu", true);
			intent.putExtras(bundle);
			intent.setClass(SettingMenuActivity.this, WifiCheckActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);  
	   }
	   else{
		   super.onClick(v);  
	   }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requires RESULT_OK and logs the returned Code, or an empty string when the result had no
		// extras.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				String str = "";
				if (b != null) {
					str = data.getExtras().getString("Code");
				}
				Log.i("Code",str);
			}
			break;
		default:
			break;
		}
	}

}
