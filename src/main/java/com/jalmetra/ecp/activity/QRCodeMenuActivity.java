/*
 * Offers a scan button. When a network is connected, it starts ScanQR_Activity with type
 * "Portrait" under request code 1; otherwise it shows an alert asking the user to turn on the
 * network first. A successful scan's Code extra is passed as "QRcode" to UserInfoActivity, and
 * then this screen closes. The back button stays hidden unless the intent carries IsSettingmenu
 * set to true, which SettingMenuActivity sets; in that case the button closes the screen.
 */
package com.jalmetra.ecp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixrelor.activity.qrcode.ScanQR_Activity;
import com.jalmetra.ecp.MqttManager;
import com.jalmetra.ecp.R;

public class QRCodeMenuActivity extends Activity implements View.OnClickListener{

	public Button  btSCan;
	public Button  ib_previous_page = null;
	public EditText   editText1 = null;
	public MqttManager mq = null;
	public ImageView imageView1 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_menu);
		
		ib_previous_page = (Button) findViewById(R.id.ib_previous_page);
		// Hidden by default. It only gets a listener in the branch below, so without the flag it
		// cannot reach onClick.
		ib_previous_page.setVisibility(View.INVISIBLE);
		
		btSCan = (Button) findViewById(R.id.btSCan);
		btSCan.setOnClickListener(this);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Defaults to false when the key is missing.
			boolean IsSettingmenu = bundle.getBoolean("IsSettingmenu", false);
			   
			if(IsSettingmenu){
			  	 ib_previous_page.setVisibility(View.VISIBLE);
				 ib_previous_page.setOnClickListener(this);   
			}
		}
	}
	
	@Override
	public void onClick(View v) {
	   int iViewID = v.getId();
	   
	   if(iViewID == R.id.btSCan){
		   if(!isConnected())
		   {
			   AlertDialog al = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("注意")
						.setMessage("無網路連線，請先開啟網路！")
						.setPositiveButton(getString(R.string.alert_ok),null).create();
			   
				al.show();
		   }
		   else
		   {
			    Intent intent 		= new Intent();
				intent.setClass(QRCodeMenuActivity.this, ScanQR_Activity.class);
				Bundle bundle 		= new Bundle();
				bundle.putString("type", "Portrait");
				intent.putExtras(bundle);
				// Request code 1 is the value that onActivityResult matches.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);  
		   }
	   }
	   else if(iViewID == R.id.ib_previous_page){
		   finish();   
	   }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// A cancelled scan does nothing and leaves this screen open. A success starts
			// UserInfoActivity with QRcode set to the Code extra, or to an empty string if the
			// result had no extras, then finishes.
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				String str = "";
				if (b != null) {
					str = data.getExtras().getString("Code");
				}
			    Intent intent 		= new Intent();
			    Bundle bundle 		= new Bundle();
			    bundle.putString("QRcode",str);
			    intent.putExtras(bundle);
				intent.setClass(QRCodeMenuActivity.this, UserInfoActivity.class); 
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);			
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected; a null active
	 * network counts as offline.
	 */
	public boolean isConnected(){
		boolean   bConnected   =   false;
		   
		ConnectivityManager   cm   =   (ConnectivityManager)   getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo   info   =   cm.getActiveNetworkInfo();   
		
		if   (info != null)   
		{
			if(info.isConnected()){
				bConnected = true;
			}
		}
		
		return bConnected;
	}



}
