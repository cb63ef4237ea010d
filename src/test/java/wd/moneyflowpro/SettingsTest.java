/*
 * Opens each settings tab the way its tab host would and checks what each form writes into the
 * registry. It then checks that a stored password guards the app's start and the reports screen.
 * The tab helper clicks settings on the main screen, takes the intent the named tab carries and
 * starts that screen from it. Every call therefore gives a new form that reads its values back
 * from storage. The last test writes the security keys straight into the registry and restarts
 * main, so the start check asks for the password.
 */
package wd.moneyflowpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Settings tabs (parameters, backup, security) and the password screen. */
public class SettingsTest extends AppTest {


	/** Opens settings from the menu and starts one tab's screen with the intent its tab gives it. */
	private <T extends Activity> T tab(String tag, Class<T> type) {
		App.click(main, R.id.menu_button_settings);
		ApplicationSettingsMain settings = App.open(main, ApplicationSettingsMain.class);
		// Each call builds a new screen, so a second call shows what was stored rather than what
		// was typed into an earlier form.
		return App.start(type, App.tabIntent(settings, tag));
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void parametersAreSavedAndShownAgain() {
		ApplicationSetting form = tab("parameters", ApplicationSetting.class);
		// An unsaved form shows the default alert days held in Common.
		assertEquals(Common.SETTINGS_UPCOMING_ALERT_DAYS, text(form, R.id.application_settings_form_upcoming_alert));
		assertTrue(checked(form, R.id.application_settings_parameters_cb_pe_occ));
		App.type(form, R.id.application_settings_form_upcoming_alert, "5");
		// These three clicks toggle tr_desc, up_fromto and pe_occ. On reopening, tr_fromto reads
		// unchecked and pe_fromto checked as well.
		App.click(form, R.id.application_settings_parameters_cb_tr_desc);
		App.click(form, R.id.application_settings_parameters_cb_up_fromto);
		App.click(form, R.id.application_settings_parameters_cb_pe_occ);
		App.click(form, R.id.application_settings_form_save_button);
		assertEquals(form.getString(R.string.application_form_message_ok_saved), ShadowToast.getTextOfLatestToast());

		form = tab("parameters", ApplicationSetting.class);
		assertEquals("5", text(form, R.id.application_settings_form_upcoming_alert));
		assertTrue(checked(form, R.id.application_settings_parameters_cb_tr_desc));
		assertFalse(checked(form, R.id.application_settings_parameters_cb_tr_fromto));
		assertTrue(checked(form, R.id.application_settings_parameters_cb_up_fromto));
		assertFalse(checked(form, R.id.application_settings_parameters_cb_pe_occ));
		assertTrue(checked(form, R.id.application_settings_parameters_cb_pe_fromto));

		// A non-numeric value is stored as the default and replaces the earlier "5"; it is not
		// kept as text.
		App.type(form, R.id.application_settings_form_upcoming_alert, "soon");
		App.click(form, R.id.application_settings_form_save_button);
		assertEquals(Common.SETTINGS_UPCOMING_ALERT_DAYS, Common.GetRegistry("SETTINGS_UPCOMING_ALERT_DAYS", "", db));
	}

	@Test
	public void backupNowIsListedAndRestoringItBringsBackTheData() {
		ApplicationSettingBackup form = tab("backup", ApplicationSettingBackup.class);
		// Backup now writes exactly one file into the app folder in external storage.
		App.click(form, R.id.application_settings_backup_form_save_now_button);
		assertEquals(form.getString(R.string.application_settings_manual_backup_done), ShadowToast.getTextOfLatestToast());
		File folder = new File(Environment.getExternalStorageDirectory(), Common.ApplicationOfficialName);
		assertEquals(1, folder.list().length);
		Spinner restore = form.findViewById(R.id.application_settings_backup_form_database_restore);
		// The backup is the second of two restore entries and is labelled with a "Backup-" prefix.
		assertEquals(2, restore.getCount());
		assertTrue(String.valueOf(restore.getItemAtPosition(1)).startsWith("Backup-"));

		// The JPY row is added after the backup was taken. The test's connection is closed before
		// the restore and reopened through App.db afterwards, so the count of 7 is read from the
		// restored file.
		db.ExecSQL("Insert Into currency (symbol, decimal) Values('JPY', 0)");
		db.close();
		TransactionsTest.position(form, R.id.application_settings_backup_form_database_restore, 1);
		App.click(form, R.id.application_settings_backup_form_save_button);
		db = App.db();
		assertEquals(7, db.GetSqlInteger("Select Count(*) From currency"));
	}

	@Test
	public void securityRefusesShortAndMismatchedPasswordsAndSavesAGoodOne() {
		ApplicationSettingSecurity form = tab("security", ApplicationSettingSecurity.class);
		// Three characters are refused as too short. "secret" against "secreT" is refused as not
		// equal, so the comparison is case-sensitive, and nothing is stored.
		App.type(form, R.id.application_settings_security_form_password, "abc");
		App.type(form, R.id.application_settings_security_form_retype_password, "abc");
		App.click(form, R.id.application_settings_security_form_save_button);
		assertEquals(form.getString(R.string.application_settings_tab_security_messgae_tooshortpsw), App.lastMessage());
		App.type(form, R.id.application_settings_security_form_password, "secret");
		App.type(form, R.id.application_settings_security_form_retype_password, "secreT");
		App.click(form, R.id.application_settings_security_form_save_button);
		assertEquals(form.getString(R.string.application_settings_tab_security_messgae_notequal), App.lastMessage());
		assertEquals("", Common.GetRegistry("security_form_password", "", db));

		App.type(form, R.id.application_settings_security_form_retype_password, "secret");
		// enterapp is clicked on. disprep is left untouched, so it is stored as "NO"; the
		// checkboxes are stored as "YES" or "NO".
		App.click(form, R.id.application_settings_security_form_checkbox_enterapp);
		App.click(form, R.id.application_settings_security_form_save_button);
		assertEquals(form.getString(R.string.application_form_message_ok_saved), ShadowToast.getTextOfLatestToast());
		assertEquals("secret", Common.GetRegistry("security_form_password", "", db));
		assertEquals("YES", Common.GetRegistry("security_form_checkbox_enterapp", "", db));
		assertEquals("NO", Common.GetRegistry("security_form_checkbox_disprep", "", db));
	}

	@Test
	public void protectedScreensAskForThePasswordOncePerStart() {
		// The password and both protection flags go straight into the registry, and main restarts
		// so that the start check reads them.
		Common.AddRegistry("security_form_password", "secret", db);
		Common.AddRegistry("security_form_checkbox_enterapp", "YES", db);
		Common.AddRegistry("security_form_checkbox_disprep", "YES", db);

		main = App.startMain();
		PasswordInput password = App.open(main, PasswordInput.class);
		// The PASSWORDTYPE extra tells the password screen which protection asked for it.
		assertEquals("security_form_checkbox_enterapp", password.getIntent().getStringExtra("PASSWORDTYPE"));
		App.type(password, R.id.password_form_password, "wrong");
		App.click(password, R.id.password_form_save_button);
		// A wrong password shows the invalid message and keeps the password screen open.
		assertEquals(password.getString(R.string.password_input_form_message_invelid_psw), App.lastMessage());
		assertFalse(password.isFinishing());
		App.type(password, R.id.password_form_password, "secret");
		App.click(password, R.id.password_form_save_button);
		// Going back from the accepted password leaves main open.
		App.back(password, main);
		assertFalse(main.isFinishing());

		App.click(main, R.id.menu_button_reports);
		ReportsList reports = App.open(main, ReportsList.class);
		// Reports asks as well. Cancelling there finishes reports, but not main.
		password = App.open(reports, PasswordInput.class);
		App.click(password, R.id.password_security_form_cancel_button);
		App.back(password, reports);
		assertTrue(reports.isFinishing());

		App.click(main, R.id.menu_button_reports);
		reports = App.open(main, ReportsList.class);
		password = App.open(reports, PasswordInput.class);
		App.type(password, R.id.password_form_password, "secret");
		App.click(password, R.id.password_form_save_button);
		App.click(main, R.id.menu_button_reports);
		reports = App.open(main, ReportsList.class);
		// Once reports has been unlocked, opening it again starts no password screen for the rest
		// of this start.
		assertNull(shadowOf(reports).getNextStartedActivityForResult());

		// A new start asks again; cancelling closes the app.
		main = App.startMain();
		// After a restart the app asks again.
		password = App.open(main, PasswordInput.class);
		App.click(password, R.id.password_security_form_cancel_button);
		App.back(password, main);
		assertTrue(main.isFinishing());
	}
}
