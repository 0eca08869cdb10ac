/*
 * Collects a Wi-Fi network name and password, builds a setting URL for a device from them, and
 * sends it as an HTTP GET on a background thread. onCreate wires the buttons, starts a Wi-Fi scan
 * and reads whether the screen was opened from the settings menu. The search icon opens a wheel
 * picker filled with the scanned SSIDs, and the chosen name fills the name field. Next builds the
 * URL with getWifiURL, shows a progress dialog and calls WifiHttpSet. The worker thread reports
 * through m_handler with an OK or FAIL message code, and onDataRecovery closes the dialog and acts
 * on that code.
 */
package com.jalmetra.ecp.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalmetra.ecp.ManagerDefine;
import com.jalmetra.ecp.MqttManager;
import com.jalmetra.ecp.R;
import com.jalmetra.ecp.WifiAdmin;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DeviceSetModeActivity extends BaseActivity implements View.OnClickListener{

    public Button ib_previous_page=null;
    public EditText editWifiName,editWifiPWD;
    public MqttManager mq=null;
    public ImageView imvSearch=null;
    public WebView webView1=null;
    public Button btNext;
    public ImageView imageView1;
    public EditText editText1;
    /**
     * True only when the launching intent carried "IsSettingmenu" as true; it picks the screen the
     * back button returns to.
     */
    public boolean bIsSettingMenu=false;
    
    public WifiAdmin wifiAdmin=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_wifiset2);
		
		ib_previous_page=(Button)findViewById(R.id.ib_previous_page);
		ib_previous_page.setOnClickListener(this);
		btNext=(Button)findViewById(R.id.btNext);
		btNext.setOnClickListener(this);
		
		imvSearch=(ImageView)findViewById(R.id.imvSearch);
		imvSearch.setOnClickListener(this);

		webView1=(WebView)findViewById(R.id.webView1);
		
		wifiAdmin=new WifiAdmin(DeviceSetModeActivity.this);		
		// The scan starts when the screen opens, so scan results can be listed when the search
		// icon is tapped.
		wifiAdmin.startScan();
		
		editWifiName=(EditText)findViewById(R.id.editWifiName);
		editWifiPWD=(EditText)findViewById(R.id.editWifiPWD);
						
		// A launch without extras leaves the flag false.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle!= null) 
			bIsSettingMenu = bundle.getBoolean("IsSettingmenu", false);
	}
	
    @Override
    public void onClick(View v) 
    {
        int iViewID = v.getId();
        if (iViewID==R.id.ib_previous_page)
		{
        	Intent intent = new Intent();
	        // The normal flow goes back to QRCodeMenuActivity; the settings flow goes to
	        // WifiCheckActivity and passes the flag back so that screen stays in settings mode.
	        // finish() removes this screen from the back stack in both cases.
	        if (!bIsSettingMenu)
	       		intent.setClass(DeviceSetModeActivity.this,QRCodeMenuActivity.class);
	       	else
	       	{    		
	       		Bundle bundle = new Bundle();
	       		bundle.putBoolean("IsSettingmenu", true);
	       		intent.putExtras(bundle);
	       		intent.setClass(DeviceSetModeActivity.this,WifiCheckActivity.class);   		
	       	}
	        startActivity(intent);	        
	        finish();  		            	
		}
        else if (iViewID==R.id.btNext)
		{
        	String strWifiUrl=getWifiURL(); 
        	Log.i("strWifiUrl", strWifiUrl);
        	
        	// getWifiURL returns an empty string when either the name or the password is empty, so
        	// that case only shows a hint and sends nothing.
        	if (strWifiUrl.equals(""))
        		Toast.makeText(DeviceSetModeActivity.this, getString(R.string.wifi_hint3), Toast.LENGTH_SHORT).show();
        	else
        	{
        		// The dialog stays up until onDataRecovery receives the OK or FAIL message.
        		showProgressDlg("");
        		WifiHttpSet(strWifiUrl);        		
        	}
		}
        else if (iViewID==R.id.imvSearch)
		{   			
   		 	List<ScanResult> result=wifiAdmin.getWifiList();   		 
   		 	Intent intent = new Intent();
   		 	Bundle bundle = new Bundle();
   		 	ArrayList<String> alItems=new ArrayList<String>();
   		 	// SSIDs keep the scan order; selIdx 0 preselects the first entry.
   		 	for(int i=0;i<result.size();i++)
   		 		alItems.add(result.get(i).SSID);
   		 	bundle.putStringArrayList("duration", alItems);
            bundle.putString("Title","選擇WIFI連線");
	   		bundle.putInt("selIdx",0);
	   		bundle.putInt("clearbtn", 1);
	   		intent.putExtras(bundle);
	   		intent.setClass(DeviceSetModeActivity.this, StringWheelActivity.class);
	   		// Request code 2 is matched in onActivityResult, which copies the chosen SSID into the
	   		// name field.
	   		startActivityForResult(intent, 2);   		
		}
    }    
    
    /**
     * Starts from the stored "DeviceURL" or a fixed default base, appends /setting with the
     * URI-encoded ssid and pass, then the current time. The formatter gives 12 digits,
     * yyyyMMddHHmm; substring(2,4) is the two-digit year, (4,6) the month, (6,8) the day of month,
     * (8,10) the hour and (10,12) the minute.
     */
    public String getWifiURL()
    {
    	String strURL=getShareSetting("DeviceURL");
    	if(strURL.equals(""))
    		strURL="http://192.168.4.1";
    	strURL=strURL+"/setting?ssid=";
    	String ssid=editWifiName.getText().toString();
    	String sspwd=editWifiPWD.getText().toString();
    	
    	// Uri.encode percent-encodes the values, so spaces or '&' in a name or password cannot
    	// split the query string.
    	strURL=strURL+Uri.encode(ssid)+"&pass="+Uri.encode(sspwd);
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
        String strTime= formatter.format(curDate);
        strURL=strURL+"&Year="+strTime.substring(2, 4);
        strURL=strURL+"&Month="+strTime.substring(4, 6);
        strURL=strURL+"&Date="+strTime.substring(6, 8);
        strURL=strURL+"&Hour="+strTime.substring(8, 10);
        strURL=strURL+"&Minu="+strTime.substring(10, 12);
        // getDay() gives the day of the week, from 0 for Sunday to 6 for Saturday.
        strURL=strURL+"&Day="+curDate.getDay();
                
        // The URL is built in full first and then dropped when either field is empty; callers
        // treat the empty string as missing input.
        if(ssid.equals("") || sspwd.equals(""))
        	strURL="";
        
        return strURL;
    }
 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
 
        switch (requestCode) 
        {
         // An OK result for request 1 passes its "Code" extra on to UserInfoActivity as "QRcode"
         // and closes this screen.
         case 1:        	 
        	 if (resultCode == RESULT_OK)
        	 {
            	 // Extract name value from result extras         	
        		 Bundle extras = data.getExtras(); 		
        		
        		 String code="";
        		 if (extras != null) 
        			 code = data.getExtras().getString("Code");
        		     		 
        		 
        		 Intent intent =new Intent();  
                 Bundle bundle=new Bundle();
                 bundle.putString("QRcode", code);                
                 intent.putExtras(bundle);              
                 intent.setClass(DeviceSetModeActivity.this, UserInfoActivity.class);
                 startActivity(intent);
                 //這裡設置切換動畫
                 overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                 finish();        	     		 
        	 }
        	 break;
         case 2:        	 
        	 if (resultCode == RESULT_OK)
        	 {
            	 // Extract name value from result extras         	
        		 Bundle bundle = data.getExtras();               
        		 // The picker returns the chosen entry under the "duration" key, the same key used
        		 // to send the list.
        		 editWifiName.setText(bundle.getString("duration"));
        	 }
        	 break;
        default: 
           break;
        }
   }
    
    /**
     * The network call runs off the UI thread; results reach the UI only as m_handler messages. A
     * null from httpGET, which means a non-200 status or an IOException, is reported as FAIL.
     */
    public void WifiHttpSet(final String strUrl)
    {
    	Thread webserviceThread = new Thread() 
	    {	     
	    	public void run() 
	    	{                
	        	String result= httpGET(strUrl);                		
	            if ((result!=null))
	            {                                                        
	            	System.out.println("WifiHttpSet"+result);
	            	ProcessWifiSetResult(result);
	            }
	            else
	            	m_handler.sendEmptyMessage(ManagerDefine.FG_MSG_WIFI_FAIL);
	    	}	    
	    };
	
	    webserviceThread.start(); 
    }
    
    /**
     * Returns the response body only for status 200. Any other status or an IOException gives
     * null. The client's connections are closed either way.
     */
    public String httpGET(String url)
    {
    	HttpGet request=new HttpGet(url);
		DefaultHttpClient client = new DefaultHttpClient();
    	try 
		{
			HttpResponse httpResponse = client.execute(request);
			
			if (httpResponse.getStatusLine().getStatusCode()==200)
			{
				// The body is read into a String here, before the finally block shuts down the
				// connection manager that the entity stream depends on.
				return EntityUtils.toString(httpResponse.getEntity());
			}							
		} catch (IOException e) 
		{
			e.printStackTrace();
		} finally
		{
			client.getConnectionManager().shutdown();
		}
    	
    	return null; 
    }
    
    /**
     * Runs on the worker thread, so it only posts a message code. Any body that contains "Success"
     * anywhere counts as OK; every other body counts as FAIL.
     */
    public void ProcessWifiSetResult(String result)
    {
    	if(result.contains("Success"))
		{
    		Message msg=new Message();
    		msg.what=ManagerDefine.FG_MSG_WIFI_OK;
    		m_handler.sendMessage(msg);
		}
		else
		{
			Message msg=new Message();
    		msg.what=ManagerDefine.FG_MSG_WIFI_FAIL;
    		m_handler.sendMessage(msg);
		}
    }
	
	
    
    
	/**
	 * The dialog is dismissed for every message. OK shows a toast, opens HomeActivity with a slide
	 * animation and finishes. FAIL only shows a toast, so the user stays here and can retry.
	 */
	@Override
	protected void onDataRecovery(Message msg)
	{	
		dismissProgressDlg();	
		if(msg.what==ManagerDefine.FG_MSG_WIFI_OK)
		{	
			Toast.makeText(DeviceSetModeActivity.this, getString(R.string.wifi_hint1), Toast.LENGTH_SHORT).show();
			
			Intent intent = new Intent();
	        intent.setClass(DeviceSetModeActivity.this,HomeActivity.class);     	
	        startActivity(intent);
	        //這裡設置切換動畫
	        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	        finish();  		        	
		}
		else if(msg.what==ManagerDefine.FG_MSG_WIFI_FAIL) 
		{
			Toast.makeText(DeviceSetModeActivity.this, getString(R.string.wifi_hint2), Toast.LENGTH_SHORT).show();
		}
	}


}
