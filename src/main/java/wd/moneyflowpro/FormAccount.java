/*
 * Shows a form that creates a new account or edits an existing one and saves it to the accounts
 * table. The "NEWOREDIT" intent extra picks the mode. In EDIT mode the fields are filled from
 * intent extras; in NEW mode the starting balance is set to 0. On Save, SaveForm checks the name,
 * normalizes the balance through Common.GetCurrency and writes it back into its field. It then
 * builds an INSERT or UPDATE from the field text. The activity finishes with RESULT_OK only when
 * SaveForm returns true, and with RESULT_CANCELED on Cancel. The database is opened and closed
 * once during setup and again on each save attempt.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FormAccount extends Activity{
	
	public DBAdapter db;
	public Intent intent;
	/**
	 * Mode string from the "NEWOREDIT" extra. "EDIT" and "NEW" each pick both the default fill and
	 * the SQL statement; any other value gets neither.
	 */
	public String FormType;

	/**
	 * Row id used in the UPDATE's Where clause; only set in EDIT mode.
	 */
	private int AccountID;
	
	private EditText account_form_name_edit;
	private EditText account_form_description_edit;
	private EditText account_form_starting_balance_edit;
	private Button account_form_cancel_button;
	private Button account_form_save_button;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
        	setContentView(R.layout.account_form);

        	// Get Data From Intent
        	intent = getIntent();
        	// Must be read before InitApplication, which branches on it.
        	FormType = intent.getStringExtra("NEWOREDIT");
        
        	// Init App
        	InitApplication();
    	}

  	@Override
	protected void onStart() {
		super.onStart();
	}
  
    	@Override
    	protected void onResume(){
    		super.onResume();
    	}
    
    	@Override
    	protected void onPause(){
    		super.onPause();
    	}
    
    	@Override
    	protected void onStop(){
    		super.onStop();
    	}
 
    	@Override
    	protected void onDestroy(){
    		super.onDestroy();
    	}

    	//////////////////////////////////////////////////////////
	
    	private void InitApplication(){
    		// Open Database Connection
    		db = new DBAdapter(this);
    		// Open here because Common.GetUserCurrency reads the database for the label below; it
    		// is closed at the end of this method, so SaveForm has to open it again.
    		db.open();

    		// Set Animation for Layout
    		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);

    		// Top Info
        	TextView account_form_top_info = (TextView)findViewById(R.id.account_form_top_info);
        	account_form_top_info.setText(getString(R.string.account_form_top_text));

        	// Cancel
        	account_form_cancel_button = (Button)findViewById(R.id.account_form_cancel_button);
        	account_form_cancel_button.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v){
    				// Hands the launching intent back unchanged, so the caller gets its own extras
    				// with the result.
    				FormAccount.this.setResult(RESULT_CANCELED, intent);
    				FormAccount.this.finish();
    			}
    		});
        
        	// Save
        	account_form_save_button = (Button)findViewById(R.id.account_form_save_button);
        	account_form_save_button.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v){
    				// On a failed save the activity stays open so the user can correct the input;
    				// SaveForm has already shown the warning.
    				if(SaveForm()){
    					FormAccount.this.setResult(RESULT_OK, intent);
    					FormAccount.this.finish();
    				}
    			}
    		});

        	// Starting Balance Label Editing for Currency Name
        	TextView account_starting_balance_field_text = (TextView)findViewById(R.id.account_starting_balance_field_text);
        	// Swaps the #CURSYMBOL# placeholder in the layout's label text for the user's currency
        	// read from the database.
        	account_starting_balance_field_text.setText(account_starting_balance_field_text.getText().toString().replace("#CURSYMBOL#", Common.GetUserCurrency(db)));
        
        	// Edit Box Inits
        	account_form_name_edit = (EditText)findViewById(R.id.account_form_name_edit);
        	account_form_description_edit = (EditText)findViewById(R.id.account_form_description_edit);
        	account_form_starting_balance_edit = (EditText)findViewById(R.id.account_form_starting_balance);
    
       		// Default Form State
        	if(FormType.equals("EDIT")) SetFormForEdit();
        	// Runs only after the three edit fields are looked up, because both fill methods write
        	// into them.
        	if(FormType.equals("NEW")) SetFormForInsert();

        	// Animation
        	LinearLayout account_form_main_layout = (LinearLayout)findViewById(R.id.account_form_main_layout1);
        	// The same controller animates both the outer and the body layout.
        	account_form_main_layout.setLayoutAnimation(controller);

        	LinearLayout account_form_body_layout = (LinearLayout)findViewById(R.id.account_form_body_layout);
        	account_form_body_layout.setLayoutAnimation(controller);

       		// Close Database Connection
       		db.close();
    	}
    	
    	//////////////////////////////////////////////////////////
    
    	private void SetFormForInsert(){
    		// A new account starts with a zero balance, so an untouched field still parses.
    		account_form_starting_balance_edit.setText("0");
    	}
  
    	private void SetFormForEdit(){
    		// Falls back to 0 when the extra is missing.
    		AccountID = intent.getIntExtra("AccountIDForEdit", 0);
		
    		account_form_name_edit.setText(intent.getStringExtra("AccountName"));
    		account_form_description_edit.setText(intent.getStringExtra("AccountDescription"));
    		// The stored double is shown through String.valueOf, e.g. 250.0 shows as "250.0".
    		account_form_starting_balance_edit.setText(String.valueOf(intent.getDoubleExtra("AccountStartingBalance", 0.0)));
    	}
    
    	//////////////////////////////////////////////////////////
    
    	private boolean SaveForm(){
    		// Open Database Connection
    		db.open();
    		String TmpSt;
    		// Each later step checks ret, so a failed name check skips both the balance step and
    		// the database writes.
    		boolean ret = true;
    
    		// Check Account Name
    		if((ret) && (account_form_name_edit.getText().toString().equals(""))){
    			ret = false;
    			Common.CriticalWarnMessage(getString(R.string.account_form_message_empty_name), this);
    		}
    
    		// Check Amount Edits
        	if(ret){
	            	TmpSt = account_form_starting_balance_edit.getText().toString();
	            	double StartingBalance = 0.0;
        		// An empty field gives 0. Text that fails to parse, e.g. "abc", also leaves 0.0,
        		// because the exception is swallowed.
        		try {
        			if(TmpSt.equals("")) StartingBalance = 0;
        			else StartingBalance = Double.valueOf(TmpSt);
        		} catch(Exception e){}   
    
    			// The parsed value is passed through Common.GetCurrency with the open database
    			// before it is used.
    			StartingBalance = Common.GetCurrency(StartingBalance, db);
        		// The normalized value goes back into the edit box, and the SQL below reads the
        		// number from this text rather than from the local variable.
        		account_form_starting_balance_edit.setText(String.valueOf(StartingBalance));
        	}

        	// Write Amount To Database
        
        	// Insert
    		if((ret) && (FormType.equals("NEW"))){
        		// Create String for SQL
    			String TmpSt1 = "";
    			TmpSt1+= "Insert Into accounts (";
    			TmpSt1+= "user_id, ";
    			TmpSt1+= "aname, ";
    			TmpSt1+= "description, ";
    			TmpSt1+= "starting_balance ";
        		TmpSt1+= ")Values(";
    	    	    
    			// The owning user id comes from the SELECTED_USER registry entry, with "1" as its
    			// default.
    			TmpSt1+= Common.GetRegistry("SELECTED_USER", "1", db) + ", ";
    
    			// sqlEscapeString wraps the text in single quotes and doubles any inner quote,
    			// e.g. O'Neil becomes 'O''Neil'.
    			TmpSt1+= DatabaseUtils.sqlEscapeString(account_form_name_edit.getText().toString()) + ", ";
    			TmpSt1+= DatabaseUtils.sqlEscapeString(account_form_description_edit.getText().toString()) + ", ";
    			// The balance goes in unquoted as a numeric literal, using the text written back
    			// at the currency step.
    			TmpSt1+= account_form_starting_balance_edit.getText().toString();
    			TmpSt1+= ")";
    	    	    
    			try{
    				// On failure the full statement is logged and a warning shown; ret turns
    				// false, so the form stays open.
    				db.ExecSQL(TmpSt1);
    			} catch (Exception e) {
    				ret = false;
    				Log.e("FormAccount-Insert Error", TmpSt1);
    				Common.CriticalWarnMessage(getString(R.string.message_database_write_error), this);
    			}
        	}

        	// Update
    		if((ret) && (FormType.equals("EDIT"))){
        		//Creating String For SQL
    			String TmpSt2 = "";
    			TmpSt2+= "Update accounts Set ";
    			TmpSt2+= "aname=";
    			TmpSt2+= DatabaseUtils.sqlEscapeString(account_form_name_edit.getText().toString()) + ", ";
    			TmpSt2+= "description=";
    			TmpSt2+= DatabaseUtils.sqlEscapeString(account_form_description_edit.getText().toString()) + ", ";
    			TmpSt2+= "starting_balance=";
    			TmpSt2+= account_form_starting_balance_edit.getText().toString() + " ";
    			// Limits the update to the single row whose id came in with the intent.
    			TmpSt2+= "Where id=" + String.valueOf(AccountID);
    	    
    	        	try{
    	        		db.ExecSQL(TmpSt2);
    	    		} catch(Exception e) {
    	    			ret = false;
    				Log.e("FormAccount-Update Error", TmpSt2);
    	    			Common.CriticalWarnMessage(getString(R.string.message_database_write_error), this);
    	    		}
    
    		}
    
    		//Close Database Connection
    		db.close();
    	
    		// True only when validation passed and any write that ran succeeded.
    		return ret;	
    	}

}
