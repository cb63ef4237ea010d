/*
 * Shows a password prompt and reports back to the activity that launched it: RESULT_OK with the
 * launching intent when the typed text equals the value Common.GetRegistry returns for
 * "security_form_password", and RESULT_CANCELED when the user presses cancel. The database adapter
 * opened in InitApplication is used by Login for that lookup and is closed in onDestroy.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PasswordInput extends Activity {
	private DBAdapter 			db;
	private TextView 			password_form_password;
	private Button 				password_form_save_button;
	private Button 				password_security_form_cancel_button;
	/**
	 * The launching intent, kept so that both results hand it back and so Login can read its
	 * "PASSWORDTYPE" extra.
	 */
	private Intent 				intent;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_input);
        intent = getIntent();     
        InitApplication();
	
    }
     

    private void InitApplication(){
    	db = new DBAdapter(this);
		db.open();

		password_form_password = (TextView) findViewById(R.id.password_form_password);    	
    	password_form_save_button = (Button) findViewById(R.id.password_form_save_button);
    	password_form_save_button
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
	            // The screen finishes only on a match; on a mismatch Login has already shown a
	            // warning and cleared the field, so the user can try again.
	            if(Login()){
	            	setResult(RESULT_OK,intent);
					finish();
	            }
	                      
			}
		});
    	
    	password_security_form_cancel_button = (Button) findViewById(R.id.password_security_form_cancel_button);
    	password_security_form_cancel_button
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED,intent);
				finish();
			}
        });
 
    	password_form_password.requestFocus();
    }
        

    // Accepts the stored password only
    private boolean Login() {
    	boolean Ret=false;
        String Psw = password_form_password.getText().toString();
        String StoredPsw = Common.GetRegistry("security_form_password","",db);
        if (Psw.equals(StoredPsw)) {
        	Ret=true;
        	// After a match, passes the launching intent's "PASSWORDTYPE" extra and the value
        	// "GET" to Common.SetVariable before reporting success.
        	Common.SetVariable(intent.getStringExtra("PASSWORDTYPE"), "GET",db);
        }
        else {
        	Common.CriticalWarnMessage(getString(R.string.password_input_form_message_invelid_psw),this);
        	password_form_password.setText("");
        	
        }
        return Ret;

    }
    
}
