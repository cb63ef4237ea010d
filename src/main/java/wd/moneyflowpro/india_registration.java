/*
 * Shows a registration screen with two buttons: one opens this app's store listing through a
 * market: URI, the other stores an encoded device code in the registration table, clears the demo
 * flag and closes the screen.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class india_registration extends Activity {
	
	private Button india_go_to_android;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.india_registration);
        
        india_go_to_android = (Button)findViewById(R.id.india_go_to_android);
		india_go_to_android.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				final Intent i = new Intent(Intent.ACTION_VIEW);
				// The package name comes from getPackageName(), so the link points to whichever
				// package this app is installed as.
				i.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(i);
			}
		});
		
		india_request_reg = (Button)findViewById(R.id.india_request_reg);
		india_request_reg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ActivateNowManuallyForIndia();
				// The screen closes whether or not activation returned true.
				finish();
			}
		});
	}
	


	
	private Button india_request_reg;
	
 	/**
 	 * Returns true only when open, update and close all finish; any exception leaves ret false and
 	 * ISDEMO unchanged.
 	 */
 	public boolean ActivateNowManuallyForIndia()
	{
	   boolean ret = false;
	   DBAdapter db = new DBAdapter(this);
	   
	   try
	   {
	     db.open();
	     
	     String dta = Common.GetPhoneCode(this);
		 dta = Common.GetEncodeForUser(dta);
		 dta = Common.GetEncodeForStore(dta);
	     
	     // No WHERE clause, so every row of registration_data gets the same dta.
	     db.ExecSQL("Update registration_data Set dta='" + dta + "'");
	     
	     db.close();
	     // Reached only after the update, so the demo flag is never cleared on a failed write.
	     Common.ISDEMO = false;
	     ret = true;
	   }
	   catch (Exception ex) { }
	    
	   return ret;
	}
}
