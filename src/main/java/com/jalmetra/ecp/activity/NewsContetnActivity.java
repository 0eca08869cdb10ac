/*
 * Shows a single news item, setting its title and body from the "Title" and "msg" intent extras
 * that NewsActivity supplies. The previous-page button closes the screen, and other clicks go to
 * BaseActivity.
 */
package com.jalmetra.ecp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmetra.ecp.R;

public class NewsContetnActivity extends BaseActivity{

	public TextView tvTitle;
	public TextView tvContent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_content);
		m_bMenuIsShow = false;
		
		// The click on this inherited button reaches onClick below, which finishes the screen.
		ib_previous_page = (Button) findViewById(R.id.ib_previous_page);
		ib_previous_page.setOnClickListener(this);
		
		// getExtras must not be null, so this screen has to be started with extras, as
		// NewsActivity does.
		String stitle = getIntent().getExtras().getString("Title");
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(stitle);
		
		String msg = getIntent().getExtras().getString("msg");
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvContent.setText(msg);
	}
	
	@Override
	public void onClick(View v) {
	   int iViewID = v.getId();
	   
	   if(iViewID == R.id.ib_previous_page){
		   finish();   
	   }
	   else{
		   super.onClick(v);  
	   }
	}
	
	/**
	 * Same handling as NewsActivity: request code 1 shows the Code extra as a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				String str = "";
				if (b != null) {
					str = data.getExtras().getString("Code");
				}
				Toast.makeText(this, str, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDataRecovery(Message msg) {
		// Dismisses any progress dialog whenever a message arrives.
		dismissProgressDlg();
	    if(msg.what == 100009){
	    	String s = (String) msg.obj;
	    }
	}
	
	
}
