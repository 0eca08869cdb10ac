/*
 * Moves the phone onto the device's own Wi-Fi network, whose SSID must contain m_strWIFIDefault,
 * then opens DeviceSetModeActivity. Next goes straight there when already connected; otherwise
 * RunScanWifi searches the scan results on a worker thread and posts 1 on a match or 1111 when
 * none matches. WifiHandler adds the network for code 1 and starts RunConnectWifi, which polls the
 * current SSID once a second and posts 3 on success or opens the system Wi-Fi settings after
 * m_iSec tries. m_bRunConnect is shared by that poll thread and onDestroy, which clears it to stop
 * polling.
 */
package com.jalmetra.ecp.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalmetra.ecp.MqttManager;
import com.jalmetra.ecp.R;
import com.jalmetra.ecp.WifiAdmin;

public class WifiCheckActivity extends BaseActivity implements View.OnClickListener  {
	
	public Button ib_previous_page ; 	
	public Button btncheck = null;
	public EditText editText1 = null;
	public MqttManager mq = null;
	public ImageView imageView1 = null;
	/**
	 * Read from the "IsSettingmenu" extra; when true, back only finishes instead of opening
	 * QRCodeMenuActivity.
	 */
	public boolean bIsSettingMenu = false;	
	public Button btNext;
	public WifiAdmin wifiAdmin = null;
	/**
	 * Matched as a substring of SSIDs; RunScanWifi adopts the first scanned SSID if it is empty.
	 */
	public String m_strWIFIDefault = "WaterHeater";
	public String m_strWIFIPWD = "88888888";
	public boolean m_bRun = false;
	/**
	 * volatile because onDestroy writes it on the main thread while the poll thread reads it.
	 */
	public volatile boolean m_bRunConnect = false;
	public int m_iCount = 0;
	/**
	 * Upper bound on poll tries; at one try per second, 1500 tries wait about 25 minutes.
	 */
	public int m_iSec = 1500;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_check);
		ib_previous_page = (Button)findViewById(R.id.ib_previous_page);
		ib_previous_page.setOnClickListener(this);	
		btNext = (Button)findViewById(R.id.btNext);
		btNext.setOnClickListener(this);
		btncheck  = (Button) findViewById(R.id.btncheck);
		btncheck.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bIsSettingMenu = bundle.getBoolean("IsSettingmenu", false);
		}

		wifiAdmin = new WifiAdmin(this);


	}
	public void onClick(View v) {
		int iViewID = v.getId();
		if(iViewID == R.id.ib_previous_page){
			if(!bIsSettingMenu){
				Intent intent= new Intent();
				intent.setClass(this, QRCodeMenuActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			finish();
		}
		else if(iViewID == R.id.btNext)
		{
			wifiAdmin.GetNowConnectSSID();
			
			// A substring match, so "WaterHeater_01" counts as connected.
			if(wifiAdmin.GetNowConnectSSID().contains(m_strWIFIDefault))
			{
				Intent intent= new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("IsSettingmenu", true);
				intent.putExtras(bundle);
				intent.setClass(this, DeviceSetModeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				finish();
			}
			else 
			{
				showProgressDlg("掃描裝置Wifi");
				RunScanWifi();	
			}
		}
		else if(iViewID == R.id.btncheck)
		{
			Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
			startActivity(intent);
		}
	}

	public void RunConnectWifi()
	{
		// Set before the thread starts, or its loop would not run at all.
		m_bRunConnect = true;
		Thread connectThread = new Thread(){
		    public void run()
		    {
		    	while(m_bRunConnect)
				{
		    		String strWifiName = "";
		    		// Stops on a match, after m_iSec tries, or once onDestroy clears the flag.
		    		for(int i = 0 ; i < m_iSec && m_bRunConnect ; i++)
					{
		    			strWifiName = wifiAdmin.GetNowConnectSSID();
		    			Log.i("WIFI",strWifiName);
	    				if(strWifiName.contains(m_strWIFIDefault))
						{
	    					WifiHandler.sendEmptyMessage(3);
						    break;		
						}
						try {
							Thread.sleep(1000); // 延時1s
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
					}
		    		dismissProgressDlg();
	    			// The same test as in the loop; when it fails, the system Wi-Fi settings open.
	    			if(!strWifiName.contains(m_strWIFIDefault))
	    			{
	    				// A false flag means onDestroy has run, so the settings screen is not
	    				// opened after leaving.
	    				if(m_bRunConnect == true)
	    				{
	    					Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		    				startActivity(intent);
	    				}		    				
	    			}
	    			// Clearing the flag makes the outer loop run only once.
	    			m_bRunConnect = false;			
				}
		    }
		};
		connectThread.start();
	}
	// Leaving the screen ends the poll
	@Override
	protected void onDestroy() {
		m_bRunConnect = false;
		super.onDestroy();
	}
	public void RunScanWifi()
	{
		wifiAdmin.startScan();
		m_bRun = true;
		if(m_iCount <= m_iSec)
		{
			Thread scanThread = new Thread(){
			    public void run()
			    {		    	
		    		// The body runs once, because it clears m_bRun before the loop test repeats.
		    		while(m_bRun)
    				{
		    			int i = 0 ;
						for(i = 0 ; i < wifiAdmin.getWifiList().size() ; i++)
						{
							ScanResult s = wifiAdmin.getWifiList().get(i);
							Log.i("WIFI",s.SSID);
							if(m_strWIFIDefault.equals(""))
							{
								m_strWIFIDefault = s.SSID;
								WifiHandler.sendEmptyMessage(1);
							}
							else 
							{
								if(s.SSID.contains(m_strWIFIDefault))
								{
									WifiHandler.sendEmptyMessage(1);
								    break;		
								}
							}
							
						}
    					try {
        					Thread.sleep(1000); // 延時1s
        				} catch (InterruptedException e) {
        					e.printStackTrace();
        				}
    					m_bRun = false;
    					// i equals the list size only when the loop ran out without a break; for
    					// example, 5 results with no match leave i at 5 and post 1111.
    					if(i == wifiAdmin.getWifiList().size())
    					{
    						WifiHandler.sendEmptyMessage(1111);    						
    					}
    				}
			    }
			};
			scanThread.start();
		}
	}
	protected Handler WifiHandler = new Handler(){ 
		@Override
		public void handleMessage(Message msg) { 
			switch(msg.what){
				case 1: //device wifi found: add it and connect
					wifiAdmin.openWifi();
					// Adds the device network, then polls until the phone reports that SSID.
					WifiConfiguration w = wifiAdmin.CreateWifiInfo(m_strWIFIDefault,m_strWIFIPWD,3);
		        	wifiAdmin.addNetwork(w);
					RunConnectWifi();
					break;
				case 3:
					// Opens device setup with IsSettingmenu true, the same as the Next shortcut.
					Toast.makeText(WifiCheckActivity.this, "連線成功", Toast.LENGTH_SHORT).show();
					Intent intent= new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("IsSettingmenu", true);
					intent.putExtras(bundle);
					intent.setClass(WifiCheckActivity.this, DeviceSetModeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

					finish();
					break;
				case 1111:
					// Closes the scan dialog that Next opened.
					dismissProgressDlg();
					Toast.makeText(WifiCheckActivity.this,"未搜尋到熱水器Wifi..", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					RunScanWifi();
					break;				
				default:
					break;
			}
			super.handleMessage(msg); 
		} 
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) 
	    {
	    	case 1:
	    		if (resultCode == RESULT_OK) 
	    		{
	    			// Forwards "Code" as the "QRcode" extra; without extras an empty string goes
	    			// on, UserInfoActivity skips QR parsing and its device check fails.
	    			Bundle b = data.getExtras() ; //data為B中回傳的Intent
	    			String str = "";
	    			if(b != null)
	    			{
	    				 str = data.getExtras().getString("Code");
	    			}
	    			Intent intent= new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("QRcode", str );
					intent.putExtras(bundle);
		        	intent.setClass(this, UserInfoActivity.class);
		        	startActivity(intent);
		        	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);		
					finish();
	            }
	    		break;
	        default:
	            break;
	        }
	}
}
