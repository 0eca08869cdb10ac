/*
 * Shows the about screen and handles its clicks and returned results. A click on btSave does
 * nothing, and any other click goes to the base class handler. A result for request code 1 that
 * comes back with RESULT_OK shows its "Code" extra as a long toast.
 */
package com.jalmetra.ecp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalmetra.ecp.R;

public class AboutMenuActivity extends BaseActivity 
{
	public LinearLayout linearLayout3=null;
	public LinearLayout linearLayout4=null;
	public LinearLayout linearLayout5=null;
	public LinearLayout linearLayout6=null;
	
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);        
        InitialMenu();
    }

    @Override
    public void onClick(View v) 
    {
        int iViewID = v.getId();
        if (iViewID==R.id.btSave)
        {
        
        }
        else
		{
        	super.onClick(v);
		}
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
 
        // Only request code 1 is acted on; any other code falls through to the default branch and
        // is ignored.
        switch (requestCode) 
        {
         case 1:        	 
        	 if (resultCode == RESULT_OK)
        	 {
            	 // Extract name value from result extras         	
        		 Bundle extras = data.getExtras(); 		
        		 
        		 // Stays empty when the result has no extras, so the toast then shows empty text
        		 // instead of failing.
        		 String code="";
        		 if (extras != null) 
        			 code = data.getExtras().getString("Code");
        		     		 
        		 Toast.makeText(AboutMenuActivity.this, code , Toast.LENGTH_LONG).show();        		 
        	 }
        	 break;
        default: 
           break;
        }
   }
}
