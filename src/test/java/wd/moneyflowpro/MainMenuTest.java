/*
 * Starts the app as the launcher does and checks the default rows in each master table. It then
 * checks that choosing a user in the menu spinner is stored in the registry, and that each menu
 * button starts its screen.
 */
package wd.moneyflowpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;

/** The start creates the database with its defaults, fills the user spinner and opens every screen. */
public class MainMenuTest extends AppTest {

	@Test
	public void startCreatesDefaultsAndMenuOpensEveryScreen() {
		// These counts are the rows the first start puts in; any change to those defaults has to
		// be matched here.
		assertEquals(7, db.GetSqlInteger("Select Count(*) From currency"));
		assertEquals(2, db.GetSqlInteger("Select Count(*) From users"));
		assertEquals(12, db.GetSqlInteger("Select Count(*) From categories"));
		assertEquals(5, db.GetSqlInteger("Select Count(*) From transaction_type"));
		assertEquals(4, db.GetSqlInteger("Select Count(*) From accounts"));

		Spinner users = main.findViewById(R.id.select_user_spinner);
		assertEquals(2, users.getCount());
		assertEquals("Me", users.getItemAtPosition(0));
		// Position 1 is the second user; after the main looper runs, the selection is saved as
		// SELECTED_USER "2".
		users.setSelection(1);
		App.idle();
		assertEquals("2", Common.GetRegistry("SELECTED_USER", "", db));

		int[] buttons = { R.id.menu_button_currency, R.id.menu_button_categories, R.id.menu_button_users,
				R.id.menu_button_accounts, R.id.menu_button_new_transaction, R.id.menu_button_list_and_modify,
				R.id.menu_button_settings, R.id.menu_button_reports, R.id.menu_button_report_on_web };
		Class<?>[] screens = { ListCurrency.class, ListCategories.class, ListUsers.class, ListAccounts.class,
				NewTransaction.class, ListTransactions.class, ApplicationSettingsMain.class, ReportsList.class,
				WebReportAccess.class };
		// The two arrays are parallel, so button i has to open screen i; each click is checked
		// through the next intent the menu started.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}
}
