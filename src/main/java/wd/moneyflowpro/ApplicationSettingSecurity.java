/*
 * Shows a form for an access password and six YES/NO flags, fills it from the key-value store
 * reached through Common.GetRegistry, and writes it back through Common.AddRegistry when the user
 * saves. InitApplication opens the database once, binds every view, wires the two buttons and only
 * then calls LoadForm, which writes into those views. onDestroy closes that same connection.
 * Saving goes through SaveForm, which checks the password length and the retyped copy before
 * storing anything, so a failed check leaves every stored value as it was.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ApplicationSettingSecurity extends Activity {
	
	/**
	 * Holds the activity itself so the anonymous save listener can pass it to Toast.makeText;
	 * inside the listener, this would refer to the listener.
	 */
	private Context SettingsSecurityContext;

	/**
	 * Opened in InitApplication and closed in onDestroy; LoadForm and SaveForm read and write
	 * through it in between.
	 */
	public DBAdapter db;
	public Intent intent;

	private Button application_settings_security_form_save_button;
	private Button application_settings_security_form_cancel_button;
	private EditText application_settings_security_form_password;
	private EditText application_settings_security_form_retype_password;
	private CheckBox application_settings_security_form_checkbox_enterapp;
	private CheckBox application_settings_security_form_checkbox_addmodtrans;
	private CheckBox application_settings_security_form_checkbox_disptranslist;
	private CheckBox application_settings_security_form_checkbox_disprep;
	private CheckBox application_settings_security_form_checkbox_mainsettings;
	private CheckBox application_settings_security_form_checkbox_entersettings;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_settings_security);
		intent = getIntent();

		// Runs after setContentView because InitApplication looks up views by id in that layout;
		// before it, findViewById would find nothing.
		InitApplication();
	}

	protected void onStart()
	{
		super.onStart();
	}

	protected void onResume()
	{
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop()
	{
		super.onStop();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the connection opened in InitApplication, so the database stays open for the
		// whole life of this screen.
		db.close();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void InitApplication() 
	{
		SettingsSecurityContext = this;
		
		db = new DBAdapter(this);
		db.open();
		
		// Loaded first and later applied to both the outer and the body layout so their children
		// animate in.
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);

		application_settings_security_form_password = (EditText) findViewById(R.id.application_settings_security_form_password);
		application_settings_security_form_retype_password = (EditText) findViewById(R.id.application_settings_security_form_retype_password);
		application_settings_security_form_checkbox_enterapp = (CheckBox) findViewById(R.id.application_settings_security_form_checkbox_enterapp);
		application_settings_security_form_checkbox_addmodtrans = (CheckBox) findViewById(R.id.application_settings_security_form_checkbox_addmodtrans);
		application_settings_security_form_checkbox_disptranslist = (CheckBox) findViewById(R.id.application_settings_security_form_checkbox_disptranslist);
		application_settings_security_form_checkbox_disprep = (CheckBox) findViewById(R.id.application_settings_security_form_checkbox_disprep);
		application_settings_security_form_checkbox_mainsettings = (CheckBox) findViewById(R.id.application_settings_security_form_checkbox_mainsettings);
		application_settings_security_form_checkbox_entersettings = (CheckBox) findViewById(R.id.application_settings_security_form_checkbox_entersettings);
		
		application_settings_security_form_cancel_button = (Button) findViewById(R.id.application_settings_security_form_cancel_button);
		application_settings_security_form_cancel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel discards unsaved edits: nothing is written, because only SaveForm calls
				// AddRegistry.
				finish();
			}
		});
		
		application_settings_security_form_save_button = (Button) findViewById(R.id.application_settings_security_form_save_button);
		application_settings_security_form_save_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The toast appears only when SaveForm stored the values; on failure SaveForm has
				// already shown its own warning.
				boolean Ret = SaveForm();
				if (Ret)
				{
					Toast toast = Toast.makeText(SettingsSecurityContext, getString(R.string.application_form_message_ok_saved), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		// Called after every view field is assigned, since LoadForm writes into each of them.
		LoadForm();
		
		LinearLayout application_settings_security_form_main_layout = (LinearLayout) findViewById(R.id.application_settings_security_form_main_layout);
		application_settings_security_form_main_layout.setLayoutAnimation(controller);
		LinearLayout application_settings_security_form_body_layout = (LinearLayout) findViewById(R.id.application_settings_security_form_body_layout);
		application_settings_security_form_body_layout.setLayoutAnimation(controller);
	}
	
	/**
	 * Each key is read with an empty default, so a key never saved gives an empty password field
	 * and an unchecked box. Only the exact string YES checks a box; NO, empty or any other value
	 * leaves it unchecked.
	 */
	private void LoadForm() 
	{
		// The two fields come from separate keys; after a successful save they hold the same text,
		// because SaveForm stores only when both match.
		application_settings_security_form_password.setText(Common.GetRegistry("security_form_password", "", db));
		application_settings_security_form_retype_password.setText(Common.GetRegistry("security_form_retype_password", "", db));

		// Reset to false before each key so a YES for one box does not carry over to the next.
		boolean Tmp = false;
		if (Common.GetRegistry("security_form_checkbox_enterapp", "", db).equals("YES"))
		{
			Tmp = true;
		}
		application_settings_security_form_checkbox_enterapp.setChecked(Tmp);

		Tmp = false;
		if (Common.GetRegistry("security_form_checkbox_addmodtrans", "", db).equals("YES"))
		{
			Tmp = true;
		}
		application_settings_security_form_checkbox_addmodtrans.setChecked(Tmp);
		
		Tmp = false;
		if (Common.GetRegistry("security_form_checkbox_disptranslist", "", db).equals("YES"))
		{
			Tmp = true;
		}
		application_settings_security_form_checkbox_disptranslist.setChecked(Tmp);

		Tmp = false;
		if (Common.GetRegistry("security_form_checkbox_disprep", "", db).equals("YES"))
		{
			Tmp = true;
		}
		application_settings_security_form_checkbox_disprep.setChecked(Tmp);
	
		Tmp = false;
		if (Common.GetRegistry("security_form_checkbox_mainsettings", "", db).equals("YES"))
		{
			Tmp = true;
		}
		application_settings_security_form_checkbox_mainsettings.setChecked(Tmp);
		
		Tmp = false;
		if (Common.GetRegistry("security_form_checkbox_entersettings", "", db).equals("YES"))
		{
			Tmp = true;
		}
		application_settings_security_form_checkbox_entersettings.setChecked(Tmp);
	}

	
	/**
	 * Returns true only after both checks pass and every key is written. Checks run in order and
	 * stop at the first failure: a 3-character password shows the too-short warning and returns
	 * false without comparing the retyped copy; abcd retyped as abce passes length, fails equality
	 * and returns false.
	 */
	private boolean SaveForm() 
	{
		boolean Ret = true;

		String Psw = application_settings_security_form_password.getText().toString();
		String PswRet = application_settings_security_form_retype_password.getText().toString();
		
		// Ret is still true here; the test keeps the same shape as the later checks. Length counts
		// characters, so four is the least accepted.
		if ( Ret && (Psw.length() < 4) )
		{
			Common.CriticalWarnMessage(getString(R.string.application_settings_tab_security_messgae_tooshortpsw),this);
			Ret=false;
		}
		
		if (Ret)
		{
			if (!Psw.equals(PswRet))
			{
				Common.CriticalWarnMessage(getString(R.string.application_settings_tab_security_messgae_notequal),this);
				Ret=false;
			}
		}
		
		if (Ret)
		{
			// The fields are read again rather than reusing Psw and PswRet; the text is the same,
			// since nothing runs in between.
			Common.AddRegistry("security_form_password", application_settings_security_form_password.getText().toString(), db);
			Common.AddRegistry("security_form_retype_password", application_settings_security_form_retype_password.getText().toString(), db);
		
			// Flags are stored as YES or NO, the exact values LoadForm compares against.
			String Tmp = "NO";
			if ( application_settings_security_form_checkbox_enterapp.isChecked() )
			{
				Tmp = "YES";
			}
			Common.AddRegistry("security_form_checkbox_enterapp", Tmp, db);

			Tmp = "NO";
			if ( application_settings_security_form_checkbox_addmodtrans.isChecked() )
			{
				Tmp = "YES";
			}
			Common.AddRegistry("security_form_checkbox_addmodtrans", Tmp, db);
			
			Tmp = "NO";
			if ( application_settings_security_form_checkbox_disptranslist.isChecked() )
			{
				Tmp = "YES";
			}
			Common.AddRegistry("security_form_checkbox_disptranslist", Tmp, db);
			
			Tmp = "NO";
			if ( application_settings_security_form_checkbox_disprep.isChecked() )
			{
				Tmp = "YES";
			}
			Common.AddRegistry("security_form_checkbox_disprep", Tmp, db);

			Tmp = "NO";
			if ( application_settings_security_form_checkbox_mainsettings.isChecked() )
			{
				Tmp = "YES";
			}
			Common.AddRegistry("security_form_checkbox_mainsettings", Tmp, db);

			Tmp = "NO";
			if ( application_settings_security_form_checkbox_entersettings.isChecked() )
			{
				Tmp = "YES";
			}
			Common.AddRegistry("security_form_checkbox_entersettings", Tmp, db);
		}

		return(Ret);
	}

}
