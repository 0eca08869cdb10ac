/*
 * Lists news items that come back from a request. onCreate binds the list to an adapter over
 * m_NewsInfo_Vec, shows a progress dialog, and passes request code 100009 with a value from
 * getShareSetting to sendNewsDataPOST. When onDataRecovery receives a message with what 100009, it
 * dismisses the dialog, parses the JSON "docs" array into NewsInfo entries, and redraws the list.
 * Tapping a row opens NewsContetnActivity with that item's topic and message.
 */
package com.jalmetra.ecp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmetra.ecp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity{

	public ListView listView1 = null;
	/**
	 * This is the backing list for both the adapter and the row click handler. List positions
	 * index into it directly, and LoadNewsListInfo clears and refills it before calling
	 * notifyDataSetChanged.
	 */
	public Vector<NewsInfo> m_NewsInfo_Vec = new Vector<NewsInfo>();
	private NewsListAdapter m_adapter = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		
		InitialMenu();
		listView1 = (ListView) findViewById(R.id.listView1);
		m_adapter = new NewsListAdapter(this);
		listView1.setAdapter(m_adapter); 
		m_adapter.notifyDataSetChanged();
		
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				
				Intent intent 		= new Intent();
				intent.setClass(NewsActivity.this, NewsContetnActivity.class);
		    	// The position indexes m_NewsInfo_Vec directly. m_topic is an empty string, not
		    	// null, when the item had no topic.
		    	intent.putExtra("Title", m_NewsInfo_Vec.elementAt(position).m_topic);
		    	intent.putExtra("msg", m_NewsInfo_Vec.elementAt(position).m_strMsg);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
	
		showProgressDlg("Loading...");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String strID = getShareSetting("deviceid ");
		// The reply is recognised by the same 100009 code in onDataRecovery. The params list is
		// sent empty.
		sendNewsDataPOST(100009,strID,params);
	
	}
	
	@Override
	public void onClick(View v) {
	   int iViewID = v.getId();
	   
	   if(iViewID == R.id.btSave){
		  
		   
	   }
	   else{
		   super.onClick(v);  
	   }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1, shows the returned Code extra as a toast, or an empty toast when the
		// result carried no extras.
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
		// Runs before the code check, so the dialog closes for any incoming message.
		dismissProgressDlg();
	    if(msg.what == 100009){
	    	String s = (String) msg.obj;
			LoadNewsListInfo(s);
	    }
	}
	
	/**
	 * Clears the list first, so each reply replaces the earlier items instead of adding to them.
	 * Every doc needs rec_time and msg; if one is missing, getString throws and the catch logs the
	 * error, keeping the items parsed before it. topic is optional and stays empty when absent.
	 */
	void LoadNewsListInfo(String strJson) {
		m_NewsInfo_Vec.clear();
		try {
			 JSONObject    jason        = new JSONObject(strJson);
			 JSONArray     StatusJArray = jason.getJSONArray("docs");
			 for (int j = 0; j < StatusJArray.length(); j++) {
				 
				 JSONObject    TempJObj = null;
		         TempJObj = (JSONObject) StatusJArray.opt(j);
	        	 NewsInfo info = new NewsInfo();
	        	 info.m_strTime = TempJObj.getString("rec_time");
	        	 info.m_strMsg =  TempJObj.getString("msg");
	        	 if (TempJObj.has("topic"))
	        	 {
	        		 info.m_topic =  TempJObj.getString("topic");
	        	 }
	        	 
	        	 m_NewsInfo_Vec.add(info);
				 
			 }	
			 Log.i("test_log",""+m_NewsInfo_Vec.size());
		} catch (Exception e) {
			Log.e("onUpdateStatus", "Exception: " + e.getMessage());
		}
		
		NewsInfo testInfo1 = new NewsInfo();
		testInfo1.m_strTime = "2017-03-01";
		testInfo1.m_strMsg  = "測試訊息1234";
   	    NewsInfo info = new NewsInfo();
	    info.m_strTime = "2017-04-01";
	    info.m_strMsg  = "測試訊息5678";
		
		// Also runs after a parse failure, so the list shows whatever was parsed up to that point.
		m_adapter.notifyDataSetChanged();
	}
	
	class NewsListAdapter extends BaseAdapter {
		private LayoutInflater m_Inflater = null;
		public  NewsListAdapter(Context context) {
			m_Inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			
			return  m_NewsInfo_Vec.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the NewsInfo. Callers here read m_NewsInfo_Vec
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			View view = m_Inflater.inflate(R.layout.list_item_news, null);
			TextView tvTime =(TextView) view.findViewById(R.id.tvTime);
			TextView tvMin =(TextView) view.findViewById(R.id.tvMin);
			// Shows only the first ten characters of rec_time, so that value must be at least ten
			// characters long or substring throws.
			tvTime.setText(m_NewsInfo_Vec.elementAt(position).m_strTime.substring(0, 10));
			tvMin.setText(m_NewsInfo_Vec.elementAt(position).m_topic);

			return view;
		}
	}
	
}
