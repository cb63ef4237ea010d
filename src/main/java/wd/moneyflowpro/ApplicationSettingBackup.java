/*
 * Manages database backups: it shows and saves the automatic-backup interval, makes a backup on
 * demand, and restores a backup chosen from a spinner. LoadForm reads the interval from the
 * registry and lists the files in the app's folder on external storage, handing them to
 * GetSpinnerDataFromFileArray, which fills the spinner and returns raw names paired with display
 * labels in SAVED_FILE_LIST_DATA. SaveForm stores the interval and, if a file is selected, closes
 * the DBAdapter and passes that file's full path to Common.RestoreDatabase. The adapter opened in
 * InitApplication is closed in onDestroy.
 */
package wd.moneyflowpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ApplicationSettingBackup extends Activity {
	// -------------------------------------------------------------
	public Intent intent;
	public DBAdapter db;
	private Context SettingsBackupContext;
	// -------------------------------------------------------------
	// -------------------------------------------------------------
	// TAB: FORM
	private Button application_settings_backup_form_save_button;
	private Button application_settings_backup_form_save_now_button;
	private Button application_settings_backup_form_cancel_button;

	private TextView application_settings_backup_form_database_backup;
	/**
	 * Two parallel lists from GetSpinnerDataFromFileArray: index 0 holds file names and index 1
	 * the spinner labels, both starting with a blank entry. It is null when the backup folder
	 * could not be listed.
	 */
	private ArrayList<ArrayList> SAVED_FILE_LIST_DATA;
	private Spinner application_settings_backup_form_database_restore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_settings_backup);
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
		if (requestCode == 10) {
			finish();
		}

	}

	private void InitApplication() {
		// ----------------------------------------------------------------- DB and other elements
		SettingsBackupContext = this;
		db = new DBAdapter(this);
		db.open();
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
		// -----------------------------------------------------------------
		application_settings_backup_form_cancel_button = (Button) findViewById(R.id.application_settings_backup_form_cancel_button);
		application_settings_backup_form_cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		application_settings_backup_form_save_button = (Button) findViewById(R.id.application_settings_backup_form_save_button);
		application_settings_backup_form_save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SaveForm()) {
					Toast toast = Toast.makeText(SettingsBackupContext,
							getString(R.string.application_form_message_ok_saved), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		application_settings_backup_form_save_now_button = (Button) findViewById(R.id.application_settings_backup_form_save_now_button);
		application_settings_backup_form_save_now_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Common.SaveDatabase(SettingsBackupContext)) {
					Toast toast = Toast.makeText(SettingsBackupContext,
							getString(R.string.application_settings_manual_backup_done), Toast.LENGTH_SHORT);
					toast.show();
					// Reloading after a successful backup makes the new file appear in the restore
					// spinner.
					LoadForm();
				} else {
					Toast toast = Toast.makeText(SettingsBackupContext,
							getString(R.string.application_settings_manual_backup_error), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		application_settings_backup_form_database_backup = (TextView) findViewById(R.id.application_settings_backup_form_database_backup);
		application_settings_backup_form_database_restore = (Spinner) findViewById(R.id.application_settings_backup_form_database_restore);
		// ------------------------------------------------------------------
		LoadForm();
		// ------------------------------------------------------- Setting Layout Animation
		LinearLayout application_settings_backup_form_main_layout = (LinearLayout) findViewById(R.id.application_settings_backup_form_main_layout);
		application_settings_backup_form_main_layout.setLayoutAnimation(controller);
		LinearLayout application_settings_backup_form_body_layout = (LinearLayout) findViewById(R.id.application_settings_backup_form_body_layout);
		application_settings_backup_form_body_layout.setLayoutAnimation(controller);
		// ------------------------------------------------------------------

	}

	private void LoadForm() {
		// ------------------------------------------
		application_settings_backup_form_database_backup.setText(Common.GetRegistry("SETTINGS_DB_BACKUP_DAYS",
				Common.SETTINGS_DB_BACKUP_DAYS, db));
		String AppPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ Common.ApplicationOfficialName;
		File f = new File(AppPath);
		// File.list returns null when the folder does not exist or is not a directory; the helper
		// then returns null and sets no new adapter on the spinner.
		String[] List = f.list();
		SAVED_FILE_LIST_DATA = GetSpinnerDataFromFileArray(application_settings_backup_form_database_restore, List);
		// ------------------------------------------------------------------
	}

	private boolean SaveForm() {
		// ------------------------------------------------------- Save Registry
		String StrVal = application_settings_backup_form_database_backup.getText().toString();
		int IntVal = 0;
		try {
			IntVal = Integer.parseInt(StrVal);
		} catch (Exception e) {
			// A blank or non-numeric interval is replaced by Common.SETTINGS_DB_BACKUP_DAYS before
			// it is stored.
			IntVal = Integer.parseInt(Common.SETTINGS_DB_BACKUP_DAYS);
		}
		Common.AddRegistry("SETTINGS_DB_BACKUP_DAYS", String.valueOf(IntVal), db);
		
		// ----------------------------------------------------------- Database Restore
		String FileName = "";
		if (SAVED_FILE_LIST_DATA != null) {
			// The spinner position indexes the file-name list, which lines up with the label list;
			// position 0 is the blank entry, so FileName stays empty and no restore runs.
			FileName = SAVED_FILE_LIST_DATA.get(0)
					.get(application_settings_backup_form_database_restore.getSelectedItemPosition()).toString();
			if (!FileName.equals("")) { // execute it
				// The adapter is closed before the restore is started with the backup's full path.
				db.close();
				String FULLFILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
						+ Common.ApplicationOfficialName + "/" + FileName;
				Common.RestoreDatabase(FULLFILEPATH, this);
				
			}
		}
		// ------------------------------------------------------------------
		return true;
	}

	/**
	 * Returns null for a null array; otherwise it fills the spinner with the labels and returns
	 * the name list at index 0 and the label list at index 1.
	 */
	private ArrayList<ArrayList> GetSpinnerDataFromFileArray(Spinner spinner, String[] FileArray) {
		ArrayList<ArrayList> RET = null;
		ArrayList<String> AL = new ArrayList<String>();
		ArrayList<String> AI = new ArrayList<String>();
		if (FileArray != null) {
			// With a descending sort, names whose numeric suffixes have equal length list the
			// largest millisecond value, and so the newest backup, first.
			Arrays.sort(FileArray, Collections.reverseOrder()); // default is reverse order from latest backup
			// The blank first item is the default selection and means no restore.
			AL.add(""); // Blank
			AI.add(""); // Blank
			if (FileArray.length > 0) {
				for (int I = 0; I < FileArray.length; I++) {
					String Tmp = FileArray[I];
					AI.add(Tmp);
					// For example, a file named ApplicationOfficialName + "_1000" loses its
					// prefix, parses to 1000 ms and is labelled "Backup-" plus that instant as
					// formatted by Common.FormatStringDateTime.
					Tmp = Tmp.replace(Common.ApplicationOfficialName + "_", "");
					long BackupMilis = 0;
					try {
						BackupMilis = Long.parseLong(Tmp);
					} catch (Exception e) {
					}
					// Names that do not parse keep BackupMilis at 0 and are shown as their stripped
					// text.
					if (BackupMilis > 0) {
						Tmp = Common.FormatStringDateTime(new Date(BackupMilis), this);
					}
					Tmp = "Backup-" + Tmp;
					AL.add(Tmp);
				}
			}
			RET = new ArrayList<ArrayList>();
			RET.add(AI);
			RET.add(AL);
			try {
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						RET.get(1));
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(dataAdapter);
			} catch (Exception e) {
			}
		}
		return RET;
	}

}
