/*
 * Shows the general settings screen: it reads saved values from the registry through
 * Common.GetRegistry into an alert-days field and seven checkboxes, and writes them back as
 * strings with Common.AddRegistry when Save is pressed. InitApplication opens the DBAdapter and
 * binds every view and listener before it calls LoadForm, because LoadForm needs both the open
 * database and the bound widgets; onDestroy closes that same adapter. In demo builds a button
 * starts one of two registration activities, and the screen finishes itself when that activity
 * returns. A rating button opens the store listing for the app's own package.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class ApplicationSetting extends Activity {
	// -------------------------------------------------------------
	public Intent intent;
	/**
	 * Opened in InitApplication and closed in onDestroy; every registry read and write in this
	 * activity goes through it.
	 */
	public DBAdapter db;
	private Context SettingsContext;
	// -------------------------------------------------------------
	private Intent Registration;
	private Intent india_registration;
	private Button application_settings_positive_rating;
	private Button application_settings_limitation_remove_button;
	private LinearLayout application_settings_limitation_remove_layout;
	// -------------------------------------------------------------
	// TAB: FORM
	private Button application_settings_form_save_button;
	private Button application_settings_form_save_now_button;
	private Button application_settings_form_cancel_button;

	private TextView application_settings_form_upcoming_alert;

	private CheckBox application_settings_parameters_cb_tr_desc;
	private CheckBox application_settings_parameters_cb_tr_fromto;
	private CheckBox application_settings_parameters_cb_pe_desc;
	private CheckBox application_settings_parameters_cb_pe_fromto;
	private CheckBox application_settings_parameters_cb_pe_occ;
	private CheckBox application_settings_parameters_cb_up_desc;
	private CheckBox application_settings_parameters_cb_up_fromto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_settings);
		// --------------------
		intent = getIntent();
		InitApplication();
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
		db.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both registration launches use request code 10, so returning from either one closes this
		// screen, whatever result code it sends back.
		if (requestCode == 10) {
			finish();
		}

	}

	/**
	 * Order matters here: the adapter is opened and every widget is looked up before LoadForm
	 * runs, because LoadForm reads the registry and sets those widgets directly.
	 */
	private void InitApplication() {
		// ----------------------------------------------------------------- DB etc
		SettingsContext = this;
		db = new DBAdapter(this);
		db.open();
		// One controller is shared by the main and body layouts at the end of this method, so both
		// animate their children the same way.
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
		// ---------------------------------------------------------------- Constants
		Registration = new Intent(this, Registration.class);
		india_registration = new Intent(this, india_registration.class);
		// -----------------------------------------------------------------
		application_settings_limitation_remove_button = (Button) findViewById(R.id.application_settings_limitation_remove_button);
		application_settings_limitation_remove_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ----------- Generate the registration magic number if none is stored yet
				if (Common.ISDEMO && !Common.ISCHECKOUT) {
					// Inside this branch INDIA is forced to false, so a demo build that has not
					// checked out opens the Registration activity below; outside the branch the
					// existing value of Common.INDIA decides which activity starts.
					Common.INDIA = false;
					// Check INDIA registration
					try {
						String INDIAN_MAGIC_NUMBER = Common.GetRegistry("indrgrnd", "", db);
						// A value is created only when nothing is stored under "indrgrnd";
						// nextInt(15) yields 0 to 14, so the stored text is one of "0" to "14".
						// Any exception from the registry calls is swallowed and the launch below
						// still happens.
						if (INDIAN_MAGIC_NUMBER.equals("")) {
							Random r = new Random();
							int RndGen = 0;
							RndGen = r.nextInt(15);
							String MagicNum = String.valueOf(RndGen);
							Common.AddRegistry("indrgrnd", MagicNum, db);
						} else {
							Common.GetRegistry("indrgrnd", "", db);
						}
					} catch (Exception e) {
					}
				}
				if (Common.INDIA) {
					startActivityForResult(india_registration, 10);
				} else {
					startActivityForResult(Registration, 10);
				}

			}
		});
		application_settings_limitation_remove_layout = (LinearLayout) findViewById(R.id.application_settings_limitation_remove_layout);
		// The limitation-removal row is visible only in demo builds; otherwise GONE removes it
		// from the layout so it takes no space.
		if (!Common.ISDEMO) {
			application_settings_limitation_remove_layout.setVisibility(View.GONE);
		}
		application_settings_positive_rating = (Button) findViewById(R.id.application_settings_positive_rating);
		application_settings_positive_rating.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					String PkgName = getPackageName();
					// Targets the store listing for this app's own package; if no installed app
					// handles the market scheme, startActivity throws and the catch leaves the tap
					// without effect.
					i.setData(Uri.parse("market://details?id=" + PkgName));
					startActivity(i);
				} catch (Exception e) {
				}
			}
		});
		// -----------------------------------------------------------------
		application_settings_form_cancel_button = (Button) findViewById(R.id.application_settings_form_cancel_button);
		application_settings_form_cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		application_settings_form_save_button = (Button) findViewById(R.id.application_settings_form_save_button);
		application_settings_form_save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SaveForm returns true on every path, so the saved toast appears on each tap.
				if (SaveForm()) {
					Toast toast = Toast.makeText(SettingsContext, getString(R.string.application_form_message_ok_saved),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		application_settings_form_upcoming_alert = (TextView) findViewById(R.id.application_settings_form_upcoming_alert);
		application_settings_parameters_cb_tr_desc = (CheckBox) findViewById(R.id.application_settings_parameters_cb_tr_desc);
		application_settings_parameters_cb_tr_fromto = (CheckBox) findViewById(R.id.application_settings_parameters_cb_tr_fromto);
		application_settings_parameters_cb_pe_desc = (CheckBox) findViewById(R.id.application_settings_parameters_cb_pe_desc);
		application_settings_parameters_cb_pe_fromto = (CheckBox) findViewById(R.id.application_settings_parameters_cb_pe_fromto);
		application_settings_parameters_cb_pe_occ = (CheckBox) findViewById(R.id.application_settings_parameters_cb_pe_occ);
		application_settings_parameters_cb_up_desc = (CheckBox) findViewById(R.id.application_settings_parameters_cb_up_desc);
		application_settings_parameters_cb_up_fromto = (CheckBox) findViewById(R.id.application_settings_parameters_cb_up_fromto);
		// ------------------------------------------------------------------
		LoadForm();
		// ------------------------------------------------------- Setting Layout Animation
		LinearLayout application_settings_form_main_layout = (LinearLayout) findViewById(R.id.application_settings_form_main_layout);
		application_settings_form_main_layout.setLayoutAnimation(controller);
		LinearLayout application_settings_form_body_layout = (LinearLayout) findViewById(R.id.application_settings_form_body_layout);
		application_settings_form_body_layout.setLayoutAnimation(controller);
		// ------------------------------------------------------------------

	}

	/**
	 * The alert-days field shows the stored text or, when none exists,
	 * Common.SETTINGS_UPCOMING_ALERT_DAYS. Each checkbox is checked only when its stored value is
	 * exactly "YES"; any other text, including "NO", leaves it unchecked.
	 */
	private void LoadForm() {
		// ------------------------------------------
		application_settings_form_upcoming_alert.setText(Common.GetRegistry("SETTINGS_UPCOMING_ALERT_DAYS",
				Common.SETTINGS_UPCOMING_ALERT_DAYS, db));
		boolean Tmp = false;
		if (Common.GetRegistry("application_settings_parameters_cb_tr_desc", "", db).equals("YES")) {
			Tmp = true;
		}
		application_settings_parameters_cb_tr_desc.setChecked(Tmp);
		Tmp = false;
		if (Common.GetRegistry("application_settings_parameters_cb_tr_fromto", "", db).equals("YES")) {
			Tmp = true;
		}
		application_settings_parameters_cb_tr_fromto.setChecked(Tmp);
		Tmp = false;
		if (Common.GetRegistry("application_settings_parameters_cb_pe_desc", "", db).equals("YES")) {
			Tmp = true;
		}
		application_settings_parameters_cb_pe_desc.setChecked(Tmp);
		Tmp = false;
		// Unlike the others, this box and the occurrence box below default to "YES", so with
		// nothing stored both start checked while the other five start unchecked.
		if (Common.GetRegistry("application_settings_parameters_cb_pe_fromto", "YES", db).equals("YES")) {
			Tmp = true;
		}
		application_settings_parameters_cb_pe_fromto.setChecked(Tmp);
		Tmp = false;
		if (Common.GetRegistry("application_settings_parameters_cb_pe_occ", "YES", db).equals("YES")) {
			Tmp = true;
		}
		application_settings_parameters_cb_pe_occ.setChecked(Tmp);
		Tmp = false;
		if (Common.GetRegistry("application_settings_parameters_cb_up_desc", "", db).equals("YES")) {
			Tmp = true;
		}
		application_settings_parameters_cb_up_desc.setChecked(Tmp);
		Tmp = false;
		if (Common.GetRegistry("application_settings_parameters_cb_up_fromto", "", db).equals("YES")) {
			Tmp = true;
		}
		application_settings_parameters_cb_up_fromto.setChecked(Tmp);
		// ------------------------------------------------------------------
	}

	/**
	 * Writes all eight values with the same keys LoadForm reads, so a save followed by a load
	 * shows the same state.
	 */
	private boolean SaveForm() {
		// ------------------------------------------------------------------
		String StrVal = application_settings_form_upcoming_alert.getText().toString();
		int IntVal = 0;
		try {
			// Empty or non-integer text, such as "" or "5 days", falls back to the default
			// constant; "007" parses to 7 and is stored as "7".
			IntVal = Integer.parseInt(StrVal);
		} catch (Exception e) {
			IntVal = Integer.parseInt(Common.SETTINGS_UPCOMING_ALERT_DAYS);
		}
		Common.AddRegistry("SETTINGS_UPCOMING_ALERT_DAYS", String.valueOf(IntVal), db);
		String Tmp;
		// Checkbox states are stored as "YES" or "NO", the exact text LoadForm compares against.
		Tmp = "NO"; if (application_settings_parameters_cb_tr_desc.isChecked()) Tmp = "YES";
		Common.AddRegistry("application_settings_parameters_cb_tr_desc", Tmp, db);
		Tmp = "NO"; if (application_settings_parameters_cb_tr_fromto.isChecked()) Tmp = "YES";
		Common.AddRegistry("application_settings_parameters_cb_tr_fromto", Tmp, db);
		Tmp = "NO"; if (application_settings_parameters_cb_pe_desc.isChecked()) Tmp = "YES";	
		Common.AddRegistry("application_settings_parameters_cb_pe_desc", Tmp, db);
		Tmp = "NO"; if (application_settings_parameters_cb_pe_fromto.isChecked()) Tmp = "YES";	
		Common.AddRegistry("application_settings_parameters_cb_pe_fromto", Tmp, db);
		Tmp = "NO"; if (application_settings_parameters_cb_pe_occ.isChecked()) Tmp = "YES";	
		Common.AddRegistry("application_settings_parameters_cb_pe_occ", Tmp, db);
		Tmp = "NO"; if (application_settings_parameters_cb_up_desc.isChecked()) Tmp = "YES";	
		Common.AddRegistry("application_settings_parameters_cb_up_desc", Tmp, db);
		Tmp = "NO"; if (application_settings_parameters_cb_up_fromto.isChecked()) Tmp = "YES";	
		Common.AddRegistry("application_settings_parameters_cb_up_fromto", Tmp, db);
		// ------------------------------------------------------------------
		return true;
	}

}
