/*
 * Drives the transaction form and the three transaction-list tabs through their buttons and
 * spinners, then checks the stored rows and the account balances. The static helpers select,
 * position and fill are shared with other tests. fill sets direction, amount, accounts and
 * category in that order, and idles after each spinner change so that the views depending on it
 * update. Form tests open NewTransaction from the main menu. List tests build the tab's screen
 * from the tab host's intent and keep its controller, so they can pause, resume and destroy it.
 * Balances start at zero, which is why each booking shows up as an exact signed amount.
 */
package wd.moneyflowpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** New and edited transactions are booked, listed, searched and deleted. */
public class TransactionsTest extends AppTest {


	/**
	 * Selects the first item whose string form equals label; if no item matches, the test fails
	 * rather than keeping the old selection.
	 */
	static void select(Activity a, int id, String label) {
		Spinner s = a.findViewById(id);
		for (int i = 0; i < s.getCount(); i++) {
			if (label.equals(String.valueOf(s.getItemAtPosition(i)))) {
				position(a, id, i);
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	/**
	 * Idling lets the spinner's selection listener run before the next step reads the form.
	 */
	static void position(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		App.idle();
	}

	/** Direction 0 out, 1 in, 2 transfer; accounts of user 1 are Cash (1), Bank (2) and Card (3). */
	static void fill(Activity form, int direction, String amount, String from, String to, String category) {
		// Direction goes first because it decides whether the to-account row is shown. A to
		// account is picked only when to is not null, which is the transfer case.
		position(form, R.id.newtrans_form_direction_edit, direction);
		App.type(form, R.id.newtrans_form_amount_edit, amount);
		select(form, R.id.newtrans_form_spinner_from_account, from);
		if (to != null) {
			select(form, R.id.newtrans_form_spinner_to_account, to);
		}
		select(form, R.id.newtrans_form_spinner_category, category);
	}

	private NewTransaction newFromMenu() {
		App.click(main, R.id.menu_button_new_transaction);
		return App.open(main, NewTransaction.class);
	}

	/**
	 * Saves and then returns to the parent, as a back press would, so the parent can react.
	 */
	private void saveAndReturn(Activity form, Activity parent) {
		App.click(form, R.id.newtrans_form_save_button);
		App.back(form, parent);
	}

	private double balance(int account) {
		// current_balance is read as text and parsed to compare it as a double.
		return Double.parseDouble(db.GetSqlString("Select current_balance From accounts Where id=" + account));
	}

	/** Starts a tab's screen with the intent the transaction list's tab host gives it. */
	private <T extends Activity> ActivityController<T> tab(String tag, Class<T> type) {
		App.click(main, R.id.menu_button_list_and_modify);
		ListTransactions tabs = App.open(main, ListTransactions.class);
		Intent intent = App.tabIntent(tabs, tag);
		// Fails at once if the tag leads to a different screen class.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the full create, start and resume cycle. The controller is returned so the
		// test can pause, resume and destroy the screen later.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The database connection a list screen works on. */
	private static SQLiteDatabase connection(Activity list) {
		// Reads the list's private db adapter, then that adapter's own db field, to reach the
		// SQLiteDatabase handle.
		DBAdapter adapter = ReflectionHelpers.getField(list, "db");
		return ReflectionHelpers.getField(adapter, "db");
	}

	private static ListView rows(Activity list) {
		return list.findViewById(R.id.transaction_list_display_list_view);
	}

	private static Map<?, ?> row(Activity list, int position) {
		return (Map<?, ?>) rows(list).getAdapter().getItem(position);
	}

	private static void longClick(Activity list, int position) {
		// Calls the long-click listener directly with the row position, a null view and id 0.
		rows(list).getOnItemLongClickListener().onItemLongClick(rows(list), null, position, 0);
	}

	@Test
	public void newTransactionBooksOutgoingIncomingAndTransferWithPickedDate() {
		NewTransaction form = newFromMenu();
		fill(form, 0, "100", "Bank", null, "Food");
		App.click(form, R.id.newtrans_form_button_transaction_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, Calendar.MARCH, 5);
		// The positive button applies the picked date, and idling delivers it to the form before
		// the save.
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		saveAndReturn(form, main);
		assertEquals(main.getString(R.string.newtrans_form_message_toast_transaction_saved), ShadowToast.getTextOfLatestToast());
		assertEquals(-100, balance(2), 0.001);
		Calendar picked = Calendar.getInstance();
		picked.clear();
		picked.set(2026, Calendar.MARCH, 5);
		// The stored c_date equals midnight of 5 March 2026 in milliseconds, as the cleared
		// Calendar gives it.
		assertEquals(String.valueOf(picked.getTimeInMillis()), db.GetSqlString("Select c_date From transactions"));

		form = newFromMenu();
		fill(form, 1, "50", "Cash", null, "Salary");
		saveAndReturn(form, main);
		assertEquals(50, balance(1), 0.001);

		form = newFromMenu();
		fill(form, 2, "30", "Bank", "Card", "Other");
		saveAndReturn(form, main);
		// A transfer of 30 from Bank to Card: Bank goes from -100 to -130 and Card to +30. A
		// category is still chosen for it.
		assertEquals(-130, balance(2), 0.001);
		assertEquals(30, balance(3), 0.001);
		// All three rows are saved as normal type 0.
		assertEquals(0, db.GetSqlInteger("Select Count(*) From transactions Where type<>0"));
	}

	@Test
	public void saveIsRefusedWithItsMessageUntilTheFormIsComplete() {
		// Giving Car transaction_type 4 makes picking Car preselect Cheque.
		db.ExecSQL("Update categories Set transaction_type=4 Where cname='Car'");
		NewTransaction form = newFromMenu();
		// The checks fire in a fixed order: amount, from account, to account for transfers,
		// category, transaction type, then the repeat count of periodic rows. Each step fills in
		// only the field the previous message named.
		App.click(form, R.id.newtrans_form_save_button);
		assertEquals(form.getString(R.string.newtrans_form_message_no_amount), App.lastMessage());

		App.type(form, R.id.newtrans_form_amount_edit, "10");
		App.click(form, R.id.newtrans_form_save_button);
		assertEquals(form.getString(R.string.newtrans_form_message_no_from_account), App.lastMessage());

		select(form, R.id.newtrans_form_spinner_from_account, "Bank");
		position(form, R.id.newtrans_form_direction_edit, 2);
		assertEquals(View.VISIBLE, form.findViewById(R.id.newtrans_form_layout_to_account).getVisibility());
		App.click(form, R.id.newtrans_form_save_button);
		assertEquals(form.getString(R.string.newtrans_form_message_no_to_account), App.lastMessage());

		// Going back to outgoing removes the need for a to account.
		position(form, R.id.newtrans_form_direction_edit, 0);
		App.click(form, R.id.newtrans_form_save_button);
		assertEquals(form.getString(R.string.newtrans_form_message_no_category), App.lastMessage());

		// The category picks its default type; taking the type away again is refused.
		select(form, R.id.newtrans_form_spinner_category, "Car");
		Spinner types = form.findViewById(R.id.newtrans_form_spinner_transaction_type);
		assertEquals("Cheque", types.getSelectedItem());
		position(form, R.id.newtrans_form_spinner_transaction_type, 0);
		App.click(form, R.id.newtrans_form_save_button);
		assertEquals(form.getString(R.string.newtrans_form_message_no_transtype), App.lastMessage());

		select(form, R.id.newtrans_form_spinner_transaction_type, "Cash");
		position(form, R.id.newtrans_form_spinner_type, 1);
		// A periodic row (type position 1) that repeats every 0 is refused.
		App.type(form, R.id.newtrans_form_text_every, "0");
		App.click(form, R.id.newtrans_form_save_button);
		assertEquals(form.getString(R.string.newtrans_form_message_no_occurrence_every), App.lastMessage());

		// A category with a default type does not let a missing amount through.
		App.type(form, R.id.newtrans_form_text_every, "1");
		App.type(form, R.id.newtrans_form_amount_edit, "");
		App.click(form, R.id.newtrans_form_save_button);
		assertEquals(form.getString(R.string.newtrans_form_message_no_amount), App.lastMessage());
		assertFalse(form.isFinishing());
		// None of the refused saves wrote a row.
		assertEquals(0, db.GetSqlInteger("Select Count(*) From transactions"));
	}

	@Test
	public void normalListEditsRebookSearchFiltersAndDeleteUndoes() {
		ActivityController<ListTransactionsTabNormalTransactions> controller = tab("transaction",
				ListTransactionsTabNormalTransactions.class);
		ListTransactionsTabNormalTransactions list = controller.get();
		App.click(list, R.id.transaction_list_view_button_new);
		NewTransaction form = App.open(list, NewTransaction.class);
		// From the normal list the type spinner is disabled.
		assertFalse(form.findViewById(R.id.newtrans_form_spinner_type).isEnabled());
		fill(form, 0, "40", "Bank", null, "Food");
		saveAndReturn(form, list);
		App.click(list, R.id.transaction_list_view_button_new);
		form = App.open(list, NewTransaction.class);
		fill(form, 1, "70", "Cash", null, "Salary");
		saveAndReturn(form, list);
		assertEquals(2, rows(list).getAdapter().getCount());
		assertEquals(-40, balance(2), 0.001);

		// The test does not fix the row order, so the Food row is found by its category name.
		int food = "Food".equals(row(list, 0).get("category_name")) ? 0 : 1;
		longClick(list, food);
		form = App.open(list, NewTransaction.class);
		assertEquals("40.00", ((TextView) form.findViewById(R.id.newtrans_form_amount_edit)).getText().toString());
		// Editing moves the booking: Bank's 40 is reversed back to 0, and the new 25 is booked on
		// Card as -25.
		App.type(form, R.id.newtrans_form_amount_edit, "25");
		select(form, R.id.newtrans_form_spinner_from_account, "Card");
		saveAndReturn(form, list);
		assertEquals(0, balance(2), 0.001);
		assertEquals(-25, balance(3), 0.001);

		App.click(list, R.id.transaction_list_view_search_button);
		ListTransactionsSearch search = App.open(list, ListTransactionsSearch.class);
		// Search direction position 2 leaves only the Salary income row.
		position(search, R.id.transaction_list_tab_normal_search_direction, 2);
		App.click(search, R.id.transaction_list_tab_normal_search_search_button);
		App.back(search, list);
		// The list shows the search result only after a pause and resume.
		controller.pause().resume();
		list = controller.get();
		assertEquals(1, rows(list).getAdapter().getCount());
		assertEquals("Salary", row(list, 0).get("category_name"));

		App.click(list, R.id.transaction_list_view_search_button);
		search = App.open(list, ListTransactionsSearch.class);
		position(search, R.id.transaction_list_tab_normal_search_direction, 0);
		select(search, R.id.transaction_list_tab_normal_search_category, "Food");
		App.click(search, R.id.transaction_list_tab_normal_search_search_button);
		App.back(search, list);
		controller.pause().resume();
		assertEquals(1, rows(list).getAdapter().getCount());
		assertEquals("Food", row(list, 0).get("category_name"));

		// Deleting the selected Food row reverses its booking, so Card is back to 0 while Cash
		// keeps the 70 of income.
		rows(list).performItemClick(null, 0, 0);
		App.click(list, R.id.transaction_list_view_button_delete);
		App.answerYes();
		assertEquals(0, rows(list).getAdapter().getCount());
		assertEquals(0, balance(3), 0.001);
		assertEquals(70, balance(1), 0.001);
	}

	@Test
	public void periodicAndUpcomingStayUnbookedUntilSet() {
		ActivityController<ListTransactionsTabPeriodicTransactions> periodic = tab("periodic",
				ListTransactionsTabPeriodicTransactions.class);
		App.click(periodic.get(), R.id.transaction_list_view_button_new);
		NewTransaction form = App.open(periodic.get(), NewTransaction.class);
		// New from the periodic tab preselects type position 1.
		assertEquals(1, ((Spinner) form.findViewById(R.id.newtrans_form_spinner_type)).getSelectedItemPosition());
		fill(form, 0, "60", "Bank", null, "Home");
		// Every-days position 2 gives a monthly repeat, listed as "Repeats every 1 months".
		position(form, R.id.newtrans_form_spinner_every_days, 2);
		saveAndReturn(form, periodic.get());
		// Saving a periodic row does not book it, so Bank stays at 0.
		assertEquals(0, balance(2), 0.001);
		assertEquals("Repeats every 1 months", row(periodic.get(), 0).get("timing_display"));

		ActivityController<ListTransactionsTabUpcomingTransactions> upcoming = tab("upcoming",
				ListTransactionsTabUpcomingTransactions.class);
		ListTransactionsTabUpcomingTransactions list = upcoming.get();
		App.click(list, R.id.transaction_list_view_button_new);
		form = App.open(list, NewTransaction.class);
		// A new upcoming row has no Set button; the button shows only when an existing row is
		// edited.
		assertEquals(View.GONE, form.findViewById(R.id.newtrans_form_set_button).getVisibility());
		fill(form, 0, "80", "Bank", null, "Bills");
		saveAndReturn(form, list);
		assertEquals(0, balance(2), 0.001);
		assertEquals(1, rows(list).getAdapter().getCount());
		View item = rows(list).getAdapter().getView(0, null, rows(list));
		assertEquals(R.drawable.transaction_upcoming_red, shadowOf(
				item.findViewById(R.id.transaction_list_tab_upcoming_header_color).getBackground()).getCreatedFromResId());

		longClick(list, 0);
		form = App.open(list, NewTransaction.class);
		assertEquals(View.VISIBLE, form.findViewById(R.id.newtrans_form_set_button).getVisibility());
		// Set books the upcoming row: Bank goes to -80, and the row leaves the upcoming list as a
		// normal type 0 row of 80.
		App.click(form, R.id.newtrans_form_set_button);
		App.back(form, list);
		assertEquals(-80, balance(2), 0.001);
		assertEquals(0, rows(list).getAdapter().getCount());
		assertEquals(1, db.GetSqlInteger("Select Count(*) From transactions Where type=0 And amount=80"));

		rows(periodic.get()).performItemClick(null, 0, 0);
		App.click(periodic.get(), R.id.transaction_list_view_button_delete);
		App.answerYes();
		assertEquals(0, rows(periodic.get()).getAdapter().getCount());
		// Deleting the periodic row leaves Bank at -80, the amount from the upcoming row that was
		// set.
		assertEquals(-80, balance(2), 0.001);

		// Resuming keeps the list's one connection; leaving the screen closes it.
		SQLiteDatabase open = connection(periodic.get());
		periodic.pause().resume();
		assertSame(open, connection(periodic.get()));
		periodic.pause().stop().destroy();
		// The handle captured before destroy reports that it is closed.
		assertFalse(open.isOpen());
	}

	@Test
	public void demoMonthLimitOpensRegistrationAndSavesNothing() {
		// The same two-day backdating as in the registration tests puts the app into demo.
		Common.AddRegistry("FIRST_USE_MILIS", String.valueOf(System.currentTimeMillis() - 2 * Common.DATE_MILIS_DAYS), db);
		main = App.startMain();
		assertTrue(Common.ISDEMO);
		// SaveTransaction fills exactly the demo monthly cap. It writes rows without booking them,
		// so Cash stays at 0.
		for (int i = 0; i < Common.MAX_TRANSACTIONS_PER_MONTH_IN_DEMO; i++) {
			assertTrue(Common.SaveTransaction("1", 0, 1, 1, 0, 1, 1, "", 0, new java.sql.Date(System.currentTimeMillis()), 1, 0, db));
		}
		NewTransaction form = newFromMenu();
		fill(form, 0, "5", "Cash", null, "Food");
		// One more save through the form is refused. A toast shows the cap, Registration is
		// started, the row count stays at the cap and nothing is booked.
		App.click(form, R.id.newtrans_form_save_button);
		assertEquals(String.format(form.getString(R.string.REGISTRATION_MAX_ITEMS_PER_MONTH), Common.MAX_TRANSACTIONS_PER_MONTH_IN_DEMO),
				ShadowToast.getTextOfLatestToast());
		assertEquals(Registration.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Common.MAX_TRANSACTIONS_PER_MONTH_IN_DEMO, db.GetSqlInteger("Select Count(*) From transactions"));
		assertEquals(0, balance(1), 0.001);
	}
}
