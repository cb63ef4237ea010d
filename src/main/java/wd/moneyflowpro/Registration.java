/*
 * Runs a three-step unlock wizard in which MASTER_CURENT_STEP selects the layout InitComponent
 * builds. Step 1 offers online, offline, store checkout or "not now". Step 2 offers a PayPal
 * payment link and an online activation check. Step 3 shows the device code and accepts a typed
 * activation code. A step change sets the field, closes the database and calls InitComponent
 * again, which reopens it at the end. Both activation paths compare a code with
 * Common.GetEncodeForUser of the device code, then store Common.GetEncodeForStore of it in
 * registration_data and clear Common.ISDEMO.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Registration extends Activity {
	public DBAdapter db; 
	private Button register_online_offline_checkout;
	private Button register_online_offline_online;
	private Button register_online_offline_offline;
	
	private Button adsfree_not_now;
	
	private Button register_paypal_button_paynow;
	private Button register_activate_now_button;
	
	private TextView register_activate_text;	
	private Context context;
	/**
	 * Only the values 1, 2 and 3 build a layout. Any other value still reaches the database open
	 * at the end of InitComponent.
	 */
	private int MASTER_CURENT_STEP=1;	

	private EditText register_manual_act_code_input;
	private Button register_manual_act_code_ok_button;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		InitComponent();	        
    }
    
	@Override
	protected void onStart() {
		super.onStart();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reports RESULT_OK whether or not activation succeeded, so the result code alone does not
		// tell the caller the outcome.
		setResult(RESULT_OK);
		db.close();
	}
 


    public void InitComponent(){
    	context=this;

    	//register_online_offline
    	if(MASTER_CURENT_STEP == 1){
			setContentView(R.layout.register_online_offline);
	    	register_online_offline_online = (Button) findViewById(R.id.register_online_offline_online);
	    	register_online_offline_online.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
	                MASTER_CURENT_STEP=2;
	                // Closed here because InitComponent ends by creating and opening a new
	                // DBAdapter, which replaces this field.
	                db.close();
	                InitComponent();			
				}
	    	});
	    	
	    	register_online_offline_offline = (Button) findViewById(R.id.register_online_offline_offline);
	    	register_online_offline_offline.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
	                MASTER_CURENT_STEP=3;
	                db.close();
	                InitComponent();			
				}
	    	});
	    	
	    	register_online_offline_checkout= (Button) findViewById(R.id.register_online_offline_checkout);
	    	register_online_offline_checkout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW);
				        // Opens the store page for Common.NONFREE_PACKAGE_NAME. If no app can
				        // handle the market: URI, the exception is swallowed and nothing happens.
				        i.setData(Uri.parse("market://details?id="+Common.NONFREE_PACKAGE_NAME));
				        startActivity(i);
					}
					catch(Exception e) {
					}
				}
	    	});

	    	
	    	adsfree_not_now = (Button) findViewById(R.id.adsfree_reg_notnow_button);
	    	adsfree_not_now.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					try {						
						finish();
					}
					catch(Exception e) {
					}
				}
	    	});	    	
    	}
    	
    	//register_online
    	if(MASTER_CURENT_STEP == 2){
			setContentView(R.layout.register_online);
			
			register_paypal_button_paynow = (Button) findViewById(R.id.register_paypal_button_paynow);
			register_paypal_button_paynow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {	
					GoToPaypal();
				}
			});	
			
			register_activate_now_button = (Button) findViewById(R.id.register_activate_now_button);
			register_activate_now_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {	
					// ActivateNow blocks on a network request, so it runs on its own thread. Its
					// boolean result is discarded, and any exception it throws is ignored.
					Thread t = new Thread(new Runnable() {
						public void run(){
							try {
								ActivateNow();
							}
							catch(Exception e){
					
							}
						}
					});
				    t.start();
				}
			});
    	}
    	
    	//register_offline
    	if(MASTER_CURENT_STEP == 3){
			setContentView(R.layout.register_offline);
			register_activate_text = (TextView) findViewById(R.id.register_activate_text);		
			// The #CODE# placeholder in the instruction text is replaced with the device code,
			// which the user needs in order to obtain a manual activation code.
			register_activate_text.setText(getString(R.string.REGISTRATION_TEXT_MANUAL).replace("#CODE#",Common.GetPhoneCode(Registration.this)));
			
			register_manual_act_code_input=(EditText) findViewById(R.id.register_manual_act_code_input);
			
			register_manual_act_code_ok_button=(Button) findViewById(R.id.register_manual_act_code_ok_button);
			register_manual_act_code_ok_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {	
					String InputedText = register_manual_act_code_input.getText().toString(); 
					ActivateNowManually(InputedText);
				}
			});
			
    	}
    	// Runs after whichever step's layout was built, including the first call from onCreate.
    	db = new DBAdapter(this);
		db.open();
    }
 

    public void GoToPaypal(){
    	// The device code is appended to Common.PAYPALLINK, so the payment page receives it.
    	Intent browserIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse(Common.PAYPALLINK+Common.GetPhoneCode(Registration.this) ));
		try {
			startActivity(browserIntent);
		}
		catch(Exception e) {
			Log.e("Get browser for paypal",e.getMessage());
		}
    	
    }

    public boolean ActivateNowManually(String InputedString){
		boolean ret=false;
		// The input is uppercased before the comparison, and the uppercased form is what gets
		// stored.
		String INP = InputedString.toUpperCase();
		if(INP.equals(Common.GetEncodeForUser(Common.GetPhoneCode(Registration.this)))){
			// The UPDATE has no WHERE clause, so it overwrites dta in every row of
			// registration_data.
			db.ExecSQL("Update registration_data Set dta='"+Common.GetEncodeForStore(INP)+"'");
			Common.ISDEMO=false;
			ret=true;
			Common.CriticalWarnMessage(getString(R.string.REGISTRATION_THANK_YOU),Registration.this);
		}
		else {
			Common.CriticalWarnMessage(getString(R.string.REGISTRATION_TEXT_MANUAL_NOK),Registration.this);
		}
    	
    	return ret;
    }
    
    
    // Runs on a worker thread; UI messages are posted back with runOnUiThread
    public boolean ActivateNow(){
		boolean ret=false;
		String ActLink=Common.CHECKACTIVATIONLINK;
		// Substitutes the device code for the #DEVICEID# placeholder in the check URL.
		ActLink=ActLink.replace("#DEVICEID#", Common.GetPhoneCode(Registration.this));
	
		String result = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		try {
			HttpGet httpGet = new HttpGet(ActLink);
	    
			HttpResponse response = httpClient.execute(httpGet, localContext);
	    
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()
	          )
			);
			String line = null;
			while ((line = reader.readLine()) != null) {
			  // Lines are joined without separators, so a multi-line body becomes one string.
			  result += line;
			}	
			// Strips "##ACCESSCODE#" first and then "#ACCESSCODE#", then trims. For example,
			// "#ACCESSCODE# AB12 " becomes "AB12", while a body without the marker and without
			// surrounding spaces stays equal to result and falls through to the problem message. A
			// body with only surrounding whitespace changes under trim and is compared as a code.
			String ActCode=result.replace("##ACCESSCODE#","").replace("#ACCESSCODE#","").trim();
			if(!ActCode.equals(result)){
				if(ActCode.equals(Common.GetEncodeForUser(Common.GetPhoneCode(Registration.this)))){
					db.ExecSQL("Update registration_data Set dta='"+Common.GetEncodeForStore(ActCode)+"'");
					Common.ISDEMO=false;
					ret=true;
					// Dialogs must be shown from the UI thread, so each message is posted with
					// runOnUiThread, while ret is set directly on this worker thread.
					this.runOnUiThread(new Runnable() {
						public void run() {        		    
							Common.CriticalWarnMessage(getString(R.string.REGISTRATION_THANK_YOU),Registration.this);
					    }
			        });	
				}
				else {
					this.runOnUiThread(new Runnable() {
						public void run() {     
							Common.CriticalWarnMessage(getString(R.string.REGISTRATION_TEXT_NOT_YET_REGISTERED),Registration.this);
					    }
			        });	
				}
					
			}
			else{
				this.runOnUiThread(new Runnable() {
					public void run() {        		    
						Common.CriticalWarnMessage(getString(R.string.REGISTRATION_TEXT_PROBLEM),Registration.this);
				    }
		        });	
			}
		}
		catch(Exception e) {
			// Any exception, whether a network failure, a stream error or a database error, ends
			// here with the no-internet message, and ret stays false.
			this.runOnUiThread(new Runnable() {
		        public void run() {        		
		        	Common.CriticalWarnMessage(getString(R.string.REGISTRATION_TEXT_NOINTERNET),Registration.this);
		        }
	    	});	
		}
		return ret;
    }
    
    

}
