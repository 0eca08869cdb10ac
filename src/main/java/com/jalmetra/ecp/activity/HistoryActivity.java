/*
 * Shows a list of history records and a cost figure from the total time and a selectable power
 * rating. onCreate sets up the list, shows the current year and month and the stored "Total_TIME",
 * requests history data with code 100008, and derives m_fWatt from the stored "Watt" setting. When
 * onDataRecovery receives 100008, LoadHistoryListInfo parses the JSON into the record vectors and
 * refreshes the list. The power button opens a wheel picker; the chosen label goes to RefreshData,
 * which stores the rating and recomputes the figures. The header and every row share m_fWatt,
 * which holds watts divided by 60000, and each figure is a time multiplied by it.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmetra.ecp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity{

    public ListView listView1=null;
    /**
     * Holds the parsed records; the adapter reads only the _sort copy, which LoadHistoryListInfo
     * fills in the same order.
     */
    public Vector<HistoryInfo> m_HistoryInfo_Vec=new Vector<HistoryInfo>();
    public Vector<HistoryInfo> m_HistoryInfo_Vec_sort=new Vector<HistoryInfo>();

    public TextView tvNow_month,tvNow_min;
    private HistoryListAdapter m_adapter=null;
    /**
     * Starts at 1. After onCreate or RefreshData it holds watts/60000, for example 6000 W gives
     * 0.1.
     */
    public float m_fWatt=1;
    public Button btnWat=null;
    public TextView tvNow_cost=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        ib_previous_page=(Button)findViewById(R.id.ib_previous_page);
        ib_previous_page.setOnClickListener(this);

        listView1=(ListView)findViewById(R.id.listView1);
        m_adapter=new HistoryListAdapter(this);
        listView1.setAdapter(m_adapter);

        // The list is still empty here; rows appear once the history reply is parsed.
        m_adapter.notifyDataSetChanged();

        String strTotalTime=getShareSetting("Total_TIME");

        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // 獲取當前年份
        int mMonth = c.get(Calendar.MONTH)+1;// 獲取當前月份

        tvNow_month=(TextView)findViewById(R.id.tvNow_month);
        tvNow_min=(TextView)findViewById(R.id.tvNow_min);
        tvNow_cost=(TextView)findViewById(R.id.tvNow_cost);
        tvNow_month.setText(mYear+"-"+mMonth);
        tvNow_min.setText(strTotalTime);
        tvNow_cost.setText("");

        btnWat=(Button)findViewById(R.id.btnWat);
        btnWat.setOnClickListener(this);

        showProgressDlg("Loading...");
        List <NameValuePair> params=new ArrayList<NameValuePair>();
        String strID=getShareSetting("deviceid ");
        // 100008 is the message code that onDataRecovery checks before it parses msg.obj as the
        // history JSON.
        sendHistoryDataPOST(100008,strID,params);

        String strWatt=getShareSetting("Watt");
        // With no stored value the default of 1 W stays, and the label reads "0.0kW". A stored
        // "4500" gives 4.5 and the label "4.5kW".
        if(strWatt.length()>0)
            m_fWatt=Float.parseFloat(strWatt);
        float fKW=m_fWatt/1000;

        String watt=String.format("%.1fkW", fKW);
        btnWat.setText(watt);

        // Scaled only after the label is formatted, so the label keeps showing kW while the
        // figures use watts/60000.
        m_fWatt=m_fWatt/60000;

        // With no stored total time the cost field stays blank. A total of 120 at 6000 W gives 120
        // × 0.1 = "12.00".
        if(!strTotalTime.equals(""))
        {
            float Total_TIME=Float.parseFloat(strTotalTime);
            Total_TIME=Total_TIME*m_fWatt;

            String total=String.format("%.2f", Total_TIME);
            tvNow_cost.setText(total);
        }
    }

    /**
     * Maps the button label back to watts: 6000 unless the label is exactly "4.0kW" or "4.5kW". It
     * saves that rating as "Watt", rescales m_fWatt, redraws the rows and recomputes the header
     * cost.
     */
    public void RefreshData()
    {
        m_fWatt=6000;
        SetShareSetting("Watt", "6000");

        String strWatt=btnWat.getText().toString();

        // The exact-match strings must stay the same as the picker items and the "%.1fkW" label
        // format, or the rating falls back to 6000.
        if(strWatt.equals("4.0kW"))
        {
            m_fWatt=4000;
            SetShareSetting("Watt", "4000");
        }

        if(strWatt.equals("4.5kW"))
        {
            m_fWatt=4500;
            SetShareSetting("Watt", "4500");
        }

        m_fWatt=m_fWatt/60000;
        m_adapter.notifyDataSetChanged();

        String strTotalTime=getShareSetting("Total_TIME");
        if(!strTotalTime.equals(""))
        {
            float Total_TIME=Float.parseFloat(strTotalTime);
            Total_TIME=Total_TIME*m_fWatt;

            String total=String.format("%.2f", Total_TIME);
            tvNow_cost.setText(total);
        }

    }

    @Override
    public void onClick(View v)
    {

        int iViewID = v.getId();
        if (iViewID==R.id.linearLayout3)
        {
            Intent intent = new Intent();
            intent.setClass(HistoryActivity.this,WifiCheckActivity.class);
            startActivity(intent);
            //這裡設置切換動畫
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        }
        else if (iViewID==R.id.btnSetCancel)
        {
            finish();
        }
        else if (iViewID==R.id.ib_previous_page)
        {
            finish();
        }

        else if (iViewID==R.id.btnWat)
        {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            ArrayList<String> alItems=new ArrayList<String>();
            alItems.add("6.0kW");
            alItems.add("4.5kW");
            alItems.add("4.0kW");

            bundle.putStringArrayList("duration", alItems);

            bundle.putString("Title","功率");
            bundle.putInt("selIdx",0);
            bundle.putInt("clearbtn", 1);
            intent.putExtras(bundle);
            intent.setClass(HistoryActivity.this, StringWheelActivity.class);
            // Request code 4 is matched in onActivityResult, which applies the chosen rating.
            startActivityForResult(intent, 4);

        }

        else
        {
            super.onClick(v);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 1:
                if (resultCode == RESULT_OK)
                {
                    // Extract name value from result extras
                    Bundle extras = data.getExtras();

                    String code="";
                    // A result without extras shows an empty toast.
                    if (extras != null)
                        code = data.getExtras().getString("Code");

                    Toast.makeText(HistoryActivity.this, code , Toast.LENGTH_LONG).show();
                }
                break;

            case 4:
                if (resultCode == RESULT_OK)
                {

                    Bundle bundle = data.getExtras();
                    // The label is put on the button before RefreshData, because RefreshData reads
                    // the rating from the button text.
                    String strNum=bundle.getString("duration");
                    btnWat.setText(strNum);

                    RefreshData();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDataRecovery(Message msg)
    {
        // The loading dialog is dismissed for any message, not only for the history reply.
        dismissProgressDlg();

        if(msg.what==100008)
        {
            String result=(String)msg.obj;
            LoadHistoryListInfo(result);
        }
    }

    /**
     * Clears both vectors, then reads each element of the "docs" array as one record with "WH",
     * "Htime" and "mDate" strings. A missing key or a bad element throws; the exception is logged,
     * the records already added stay, and the list is still refreshed.
     */
    void LoadHistoryListInfo(String strJson)
    {
        m_HistoryInfo_Vec.clear();
        m_HistoryInfo_Vec_sort.clear();

        try {
            JSONObject jsnobject=new JSONObject(strJson);
            JSONArray jsonArray=jsnobject.getJSONArray("docs");

            for(int j=0;j<jsonArray.length();j++)
            {
                JSONObject jOBJ=(JSONObject)jsonArray.opt(j);
                HistoryInfo historyInfo=new HistoryInfo();

                historyInfo.m_strWH=jOBJ.getString("WH");
                historyInfo.m_strHtime=jOBJ.getString("Htime");
                historyInfo.m_strmDate=jOBJ.getString("mDate");

                m_HistoryInfo_Vec.add(historyInfo);
            }

            for(int i=0;i<m_HistoryInfo_Vec.size();i++)
                m_HistoryInfo_Vec_sort.add(m_HistoryInfo_Vec.elementAt(i));


            Log.i("test_log", ""+m_HistoryInfo_Vec_sort.size());

        }
        catch (Exception ex)
        {
            Log.e("onUpdateStatus", "Exception: " + ex.getMessage());
        }

        m_adapter.notifyDataSetChanged();
    }
    /**
     * Binds one history record per row and always reads from m_HistoryInfo_Vec_sort. getItem
     * returns the position instead of the record.
     */
    class HistoryListAdapter extends BaseAdapter
    {
        private LayoutInflater m_Inflater = null;

        public HistoryListAdapter(Context context)
        {
            m_Inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return m_HistoryInfo_Vec_sort.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row view is inflated on every call, and convertView is not reused.
            View view=m_Inflater.inflate(R.layout.list_item_history, null);

            TextView tvTime = (TextView)view.findViewById(R.id.tvTime);
            TextView tvMin = (TextView)view.findViewById(R.id.tvMin);
            TextView tvMoney = (TextView)view.findViewById(R.id.tvMoney);

            String sTime = m_HistoryInfo_Vec_sort.elementAt(position).m_strmDate;
            String sTempTime=m_HistoryInfo_Vec_sort.elementAt(position).m_strmDate;
            if(sTempTime.length()>0)
            {
                sTime= m_HistoryInfo_Vec_sort.elementAt(position).m_strmDate;
            }

            tvTime.setText(sTime);



            String sMin = m_HistoryInfo_Vec_sort.elementAt(position).m_strHtime;
            tvMin.setText(sMin);


            // An empty Htime counts as 0 and shows "0.00"; text that is not a number makes
            // parseFloat throw here.
            float fHtime=0;
            if(m_HistoryInfo_Vec_sort.elementAt(position).m_strHtime.length()>0)
            {
                fHtime=Float.parseFloat(m_HistoryInfo_Vec_sort.elementAt(position).m_strHtime);
            }

            // Uses the current rating. For example, 30 at 6000 W gives 30 × 0.1 = "3.00".
            fHtime=fHtime*m_fWatt;
            String strTempTotal=String.format("%.2f", fHtime);
            tvMoney.setText(strTempTotal);

            return view;
        }
    }
}
