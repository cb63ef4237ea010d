/*
 * Runs the app's main menu. onCreate stores this activity in Common.MAIN_CONTEXT, schedules a
 * repeating broadcast alarm and calls Common.ResetVariables, then InitApplication builds the
 * screen. InitApplication makes one Intent per destination screen and runs the demo and licence
 * checks held in Common. In demo mode it adds an ad view. It also wires each menu button to
 * startActivityForResult with its own request code and fills the user spinner, whose choice is
 * saved under the registry key SELECTED_USER. onActivityResult dispatches on those request codes.
 * Static Common fields (ISDEMO, ISCHECKOUT, LicenceCheck, SHOWED_PAYNOW_FORM_ONCE) carry state
 * between this screen and the rest of the app.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.ServerManagedPolicy;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MoneyFlowPROActivity extends Activity {

	/**
	 * Shared by every method here. Each one opens it before use and closes it afterwards.
	 */
	public DBAdapter db;
	private Button MainMenuButtonCurrency;
	private Button menu_button_categories;
	private Button menu_button_users;
	private Button menu_button_accounts;
	private Button menu_button_new_transaction;
 	private Button menu_button_list_and_modify;
 	private Button menu_button_settings;
 	private Button menu_button_reports;
 	private Button menu_button_report_on_web;
	private Intent ListCurrencyIntent;
	private Intent ListCategoriesIntent;
	private Intent ListUsersIntent;
	private Intent ListAccountsIntent;
	private Intent NewTransactionIntent;
	private Intent ListTransactionIntent;
	private Intent ApplicationSettingMain;
	private Intent ReportsList;
	private Intent WebReportAccess;
	private Intent MainIntent;
	private Context  MainContext;
	/**
	 * Only assigned in demo mode, so every lifecycle method checks it for null before calling it.
	 */
	private AdView adview;
	private Spinner  select_user_spinner;
	private ArrayAdapter UserAdapter;
	/**
	 * Index 0 holds the user ids and index 1 the labels shown in the spinner, in matching order. A
	 * spinner position therefore maps to the id at the same index.
	 */
	private ArrayList<ArrayList> USER_LIST_DATA;
	private Intent Registration;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Common.MAIN_CONTEXT = this;
        db = new DBAdapter(this);
        db.open();
        db.close();
        try {
		    // Broadcasts an intent with action REFRESH_MONEY_FLOW_SERVICE every 10 seconds (1000 *
		    // 10 ms), first firing 10 seconds from now on the elapsed-realtime clock and waking
		    // the device. Each launch builds an equal PendingIntent, so the new repeating alarm
		    // replaces the earlier one rather than adding another. Any failure is swallowed so the
		    // menu still gets built.
		    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		    Intent intent = new Intent("REFRESH_MONEY_FLOW_SERVICE");
		    PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
		    int type = AlarmManager.ELAPSED_REALTIME_WAKEUP;
		    long interval = 1000 * 10;
		    long triggerTime = SystemClock.elapsedRealtime() + interval;
		    am.setRepeating(type, triggerTime, interval, pi);	
	    } catch (Exception e){}	        
        db.open();
        // Runs with its own open and close before InitApplication, which reopens the database
        // itself.
        Common.ResetVariables(db);
        db.close();
        InitApplication();        
    }   
    
	@Override
	protected void onStart() { super.onStart();
		if ( Common.ISDEMO == true ){
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if ( adview != null ){
			adview.resume();
		}
	}
	@Override
	protected void onPause() { 
		// The ad is paused before the activity pauses.
		if ( adview != null ){
			adview.pause();
		}	
		super.onPause();	
	}
	@Override
	protected void onStop() {
		super.onStop(); 
	}
	@Override
	protected void onDestroy() {
		// Destroys the ad and the licence checker held in Common. It then resets
		// SHOWED_PAYNOW_FORM_ONCE so a later instance of this activity starts with the flag false.
		if ( adview != null ){
			adview.destroy();
		}	
		super.onDestroy(); 
		if ( Common.LicenceCheck != null ){
		   Common.LicenceCheck.onDestroy();
		}
		Common.SHOWED_PAYNOW_FORM_ONCE = false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The user list screen can add, rename or delete users, so the spinner is refilled
		// whatever result comes back.
		if ( requestCode == 30){
			db.open();
			RefreshUserSpinner();
			db.close();
		}	
		if ( requestCode == 50){
			if ( resultCode == RESULT_OK ){
				Toast toast = Toast.makeText(this, getString(R.string.newtrans_form_message_toast_transaction_saved), Toast.LENGTH_SHORT);
			    toast.show();		
			}
		}	
		// Rebuilds the menu after the settings screen. The ad view is not recreated because adview
		// is already set.
		if (requestCode == 70){
			InitApplication();    
		}	
		if ( requestCode == 3000){
			if ( resultCode != RESULT_OK ){
				finish();
			}
		}			
		// Asks for the app-entry password again.
		if ( requestCode == 1012){
			db.open();
			Common.AskForPassword("security_form_checkbox_enterapp", db, this, this);
			db.close();			
		}		
	}
	
	/**
	 * Needs db already open, because both Common calls read through it, and both callers open it
	 * first. Selection uses indexOf, which matches by equals. For example, ids ["1","3"] with a
	 * stored "3" select position 1. If nothing is stored, the default "1" is looked up.
	 */
	private void RefreshUserSpinner(){
		
		USER_LIST_DATA = Common.GetUserList(db);
		UserAdapter = new ArrayAdapter<Object>(MoneyFlowPROActivity.this, android.R.layout.simple_spinner_item, USER_LIST_DATA.get(1));
		UserAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       
		                    
		select_user_spinner.setAdapter(UserAdapter);
		select_user_spinner.setSelection(USER_LIST_DATA.get(0).indexOf(Common.GetRegistry("SELECTED_USER", "1", db)));		
		UserAdapter.notifyDataSetChanged(); 	
	}
	
	private void InitApplication(){
		// The db handle is closed first, ignoring any error, so the open below starts fresh. The
		// database then stays open until the end of this method.
		MainIntent = getIntent();
		MainContext = this;
		try { db.close(); } catch (Exception e){}
		db.open(); 
		ListCurrencyIntent = new Intent(this, ListCurrency.class);
		ListCategoriesIntent = new Intent(this, ListCategories.class);
		ListUsersIntent = new Intent(this, ListUsers.class);
		ListAccountsIntent = new Intent(this, ListAccounts.class);
		NewTransactionIntent = new Intent(this, NewTransaction.class);
		ListTransactionIntent = new Intent(this, ListTransactions.class);
		ApplicationSettingMain = new Intent(this, ApplicationSettingsMain.class);
		ReportsList = new Intent(this, ReportsList.class);
		WebReportAccess = new Intent(this, WebReportAccess.class);
		Registration = new Intent(this, Registration.class);
		if ( Common.ISDEMO == true ){
		   Common.CheckIfRegistered(this, db);
		}  
		if ((Common.ISDEMO == true) && (Common.ISCHECKOUT == true)){
		  if ( Common.isProgramUsedFor1Day(db) == true  ){
			
			  String LICENSED_APP_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			  Common.LicenceCheckCallback = new CheckLicenceGoogle();
		      String PN = getPackageName();
		      AESObfuscator AESO = new AESObfuscator(Common.APP_SALT, PN, LICENSED_APP_ID);
		      ServerManagedPolicy SMP = new ServerManagedPolicy(this, AESO); 
			  Common.LicenceCheck = new LicenseChecker(this, SMP, "YOUR_LICENSE_PUBLIC_KEY");
			  Common.LicenceCheck.checkAccess(Common.LicenceCheckCallback);

	      } else {
		      Common.ISDEMO = false;
	      }
		} 
		if ( (Common.ISDEMO == true) && (Common.ISCHECKOUT == true)){
		}
		// The adview null check keeps the ad from being created twice when InitApplication runs
		// again.
		if ((Common.ISDEMO == true) && (adview == null)){
			adview = Common.GetAdView(R.id.adlayout_main, this);
		}
		
        // Menu buttons use request codes 10 to 90 in steps of 10. Of these, only 30, 50 and 70 get
        // handling in onActivityResult.
        MainMenuButtonCurrency = (Button)findViewById(R.id.menu_button_currency);
        MainMenuButtonCurrency.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){
		    	startActivityForResult(ListCurrencyIntent, 10);
			}
        });		             

        menu_button_categories = (Button)findViewById(R.id.menu_button_categories);
        menu_button_categories.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){
				startActivityForResult(ListCategoriesIntent, 20);
			}
        });		             

        menu_button_users = (Button)findViewById(R.id.menu_button_users);
        menu_button_users.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){				
				startActivityForResult(ListUsersIntent, 30);
			}
        });		             

        menu_button_accounts = (Button)findViewById(R.id.menu_button_accounts);
        menu_button_accounts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){				
				startActivityForResult(ListAccountsIntent, 40);
			}
        });		             

        menu_button_new_transaction = (Button)findViewById(R.id.menu_button_new_transaction);
        menu_button_new_transaction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){				
				startActivityForResult(NewTransactionIntent, 50);
			}
        });		             

        menu_button_list_and_modify = (Button)findViewById(R.id.menu_button_list_and_modify);
        menu_button_list_and_modify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){				
				startActivityForResult(ListTransactionIntent, 60);
			}
        });	
        
        menu_button_settings = (Button)findViewById(R.id.menu_button_settings);
        menu_button_settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){				
				startActivityForResult(ApplicationSettingMain, 70);
			}
        });          
        
        menu_button_reports = (Button)findViewById(R.id.menu_button_reports);
        menu_button_reports.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){				
				startActivityForResult(ReportsList, 80);
			}
        });         
        menu_button_report_on_web = (Button)findViewById(R.id.menu_button_report_on_web);
        menu_button_report_on_web.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0){				
				startActivityForResult(WebReportAccess, 90);
			}
        });         

        // The spinner must be assigned before RefreshUserSpinner, which sets its adapter and
        // selection.
        select_user_spinner = (Spinner)findViewById(R.id.select_user_spinner);                 
        RefreshUserSpinner();

        
    	select_user_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
				// Opens the database itself, because InitApplication has closed it by the time the
				// user picks an entry. It stores the id found at the same position in the id list.
				db.open();
				Common.AddRegistry("SELECTED_USER", USER_LIST_DATA.get(0).get(position).toString(), db);
				db.close();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}	    	
        });		      
         
        LinearLayout main_linear_layout =  (LinearLayout)findViewById(R.id.main_linear_layout);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation( this , R.anim.list_layout_controller );
        main_linear_layout.setLayoutAnimation( controller );
        // The password prompt gets the open database, which is closed straight after.
        Common.AskForPassword("security_form_checkbox_enterapp", db, this, this);
        db.close();             
	}
}
