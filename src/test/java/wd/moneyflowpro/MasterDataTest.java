/*
 * Runs the list and form screens of the master tables. Each test opens a list from the menu, adds
 * and edits a row through its form, and reads the result from the list's adapter. A delete of two
 * ticked rows shows that a row still in use stays, with the message_foreign warning, while an
 * unused one goes.
 */
package wd.moneyflowpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Currencies, categories, users and accounts, each reached from its menu button. */
public class MasterDataTest extends AppTest {


	/**
	 * The click only records the intent; App.open then starts that screen, so this returns the
	 * live list activity.
	 */
	private <T extends Activity> T openFromMenu(int button, Class<T> type) {
		App.click(main, button);
		return App.open(main, type);
	}

	/**
	 * Each list row is a map keyed by column name, so values are checked as the adapter holds
	 * them.
	 */
	private static Map<?, ?> row(ListView list, int position) {
		return (Map<?, ?>) list.getAdapter().getItem(position);
	}

	/**
	 * Gives -1 when no row has that value, which the delete checks use to show a row is gone.
	 */
	private static int find(ListView list, String key, Object value) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (value.equals(row(list, i).get(key))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An item click ticks the row, marking it for the delete button.
	 */
	private static void tick(ListView list, int position) {
		list.performItemClick(null, position, 0);
	}

	/**
	 * Calls the listener directly, since the tests open a row for editing by long click.
	 */
	private static void longClick(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
	}

	/**
	 * Saves a row of type 0 dated now, without booking it, only so the given user, account and
	 * category are in use.
	 */
	private void saveTransaction(int user, int account, int category) {
		assertTrue(Common.SaveTransaction(String.valueOf(user), 0, 5, account, 0, category, 1, "", 0,
				new Date(System.currentTimeMillis()), 1, 0, db));
	}

	@Test
	public void currencyAddEditAndDelete() {
		ListCurrency list = openFromMenu(R.id.menu_button_currency, ListCurrency.class);
		ListView rows = list.findViewById(R.id.currency_display_list_view);
		assertEquals(7, rows.getAdapter().getCount());

		// The symbol is typed in lower case; it is then found as "JPY", so the form stores it
		// upper-cased.
		App.click(list, R.id.currency_view_button_new);
		FormCurrency form = App.open(list, FormCurrency.class);
		App.type(form, R.id.currency_form_currency_name_edit, "jpy");
		App.type(form, R.id.currency_form_currency_decimal_edit, "0");
		App.click(form, R.id.currency_form_save_button);
		App.back(form, list);
		int jpy = find(rows, "name", "JPY");
		assertEquals(0, row(rows, jpy).get("decimal"));

		longClick(rows, jpy);
		form = App.open(list, FormCurrency.class);
		assertEquals("JPY", ((TextView) form.findViewById(R.id.currency_form_currency_name_edit)).getText().toString());
		App.type(form, R.id.currency_form_currency_decimal_edit, "1");
		App.click(form, R.id.currency_form_save_button);
		App.back(form, list);
		assertEquals(1, row(rows, find(rows, "name", "JPY")).get("decimal"));

		// USD is the default users' currency: it stays; JPY is unused and goes.
		tick(rows, find(rows, "name", "USD"));
		tick(rows, find(rows, "name", "JPY"));
		App.click(list, R.id.currency_view_button_delete);
		App.answerYes();
		// Both rows are ticked and only USD is refused, so the warning is shown and JPY is still
		// removed.
		assertEquals(list.getString(R.string.message_foreign), App.lastMessage());
		assertEquals(-1, find(rows, "name", "JPY"));
		assertTrue(find(rows, "name", "USD") >= 0);
	}

	@Test
	public void currencyFormRefusesBadSymbolDuplicateAndDecimals() {
		ListCurrency list = openFromMenu(R.id.menu_button_currency, ListCurrency.class);
		App.click(list, R.id.currency_view_button_new);
		FormCurrency form = App.open(list, FormCurrency.class);
		// Each case gives a symbol, a decimal count and the name of the string resource expected;
		// the form has to stay open after each one.
		String[][] cases = { { "EU", "2", "currency_form_message_must_be_3_letter" },
				{ "usd", "2", "currency_form_message_already_exist" },
				{ "ABC", "5", "currency_form_message_decimal_must_be_01234" } };
		for (String[] c : cases) {
			App.type(form, R.id.currency_form_currency_name_edit, c[0]);
			App.type(form, R.id.currency_form_currency_decimal_edit, c[1]);
			App.click(form, R.id.currency_form_save_button);
			int message = form.getResources().getIdentifier(c[2], "string", form.getPackageName());
			assertEquals(form.getString(message), App.lastMessage());
			assertFalse(form.isFinishing());
		}
		// None of the refused entries was saved, so the seven defaults remain.
		assertEquals(7, db.GetSqlInteger("Select Count(*) From currency"));
	}

	@Test
	public void categoryAddWithColourBudgetAndTypeThenEditAndDelete() {
		ListCategories list = openFromMenu(R.id.menu_button_categories, ListCategories.class);
		ListView rows = list.findViewById(R.id.categories_display_list_view);
		App.click(list, R.id.categories_view_button_new);
		FormCategory form = App.open(list, FormCategory.class);
		assertEquals("Monthly budget (USD)",
				((TextView) form.findViewById(R.id.category_monthly_budget_text)).getText().toString());
		App.type(form, R.id.category_form_name_edit, "Books");
		// An empty budget is refused with the no-amount message, and the form stays open.
		App.type(form, R.id.category_form_budget_amount, "");
		App.click(form, R.id.category_form_save_button);
		assertEquals(form.getString(R.string.newtrans_form_message_no_amount), App.lastMessage());
		assertFalse(form.isFinishing());
		// A comma decimal mark is accepted and stored as 149.6.
		App.type(form, R.id.category_form_budget_amount, "149,6");
		((Spinner) form.findViewById(R.id.category_form_default_transaction_type_spinner)).setSelection(2);
		App.click(form, R.id.category_form_select_color);
		Dialog picker = ShadowDialog.getLatestDialog();
		ViewGroup grid = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) grid.getChildAt(1)).getChildAt(3).performClick();
		assertFalse(picker.isShowing());
		App.click(form, R.id.category_form_save_button);
		App.back(form, list);

		int books = find(rows, "cname", "Books");
		assertEquals(ColorPickerDialog.COLORS[7], row(rows, books).get("color"));
		assertEquals(149.6, row(rows, books).get("monthly_budget"));
		// Spinner position 2 is what yields the stored type 3 checked here.
		assertEquals(3, row(rows, books).get("transaction_type"));
		// Builds the row view to check that the colour frame is painted with the chosen colour.
		View item = rows.getAdapter().getView(books, null, rows);
		assertEquals(ColorPickerDialog.COLORS[7],
				((ColorDrawable) item.findViewById(R.id.categories_list_show_color_frame_layout).getBackground()).getColor());

		longClick(rows, books);
		form = App.open(list, FormCategory.class);
		assertEquals("149.6", ((TextView) form.findViewById(R.id.category_form_budget_amount)).getText().toString());
		App.type(form, R.id.category_form_name_edit, "Novels");
		App.click(form, R.id.category_form_save_button);
		App.back(form, list);
		books = find(rows, "cname", "Novels");
		// Editing only the name keeps the colour and budget of the row.
		assertEquals(ColorPickerDialog.COLORS[7], row(rows, books).get("color"));
		assertEquals(149.6, row(rows, books).get("monthly_budget"));

		// A category used by a transaction stays; the unused one goes.
		saveTransaction(1, 1, 1);
		tick(rows, find(rows, "id", 1));
		tick(rows, books);
		App.click(list, R.id.categories_view_button_delete);
		App.answerYes();
		assertEquals(list.getString(R.string.message_foreign), App.lastMessage());
		assertEquals(-1, find(rows, "cname", "Novels"));
		assertTrue(find(rows, "id", 1) >= 0);
	}

	@Test
	public void userAddWithCurrencyAndLimitThenEditAndDelete() {
		ListUsers list = openFromMenu(R.id.menu_button_users, ListUsers.class);
		ListView rows = list.findViewById(R.id.users_display_list_view);
		App.click(list, R.id.users_view_button_new);
		FormUser form = App.open(list, FormUser.class);
		App.type(form, R.id.user_form_name_edit, "Anna");
		App.type(form, R.id.user_form_description_edit, "Daughter");
		App.type(form, R.id.user_form_max_amount, "400");
		((Spinner) form.findViewById(R.id.user_form_default_currency_spinner)).setSelection(1);
		App.click(form, R.id.user_form_save_button);
		App.back(form, list);
		int anna = find(rows, "uname", "Anna");
		assertEquals("EUR", row(rows, anna).get("currency"));
		// The limit comes back from the list as a Long, and the display text is built from it.
		assertEquals(400L, row(rows, anna).get("monthly_limit_alert"));
		assertEquals("Monthly limit: 400", row(rows, anna).get("display_monthly_limit_alert"));

		longClick(rows, anna);
		form = App.open(list, FormUser.class);
		assertEquals(1, ((Spinner) form.findViewById(R.id.user_form_default_currency_spinner)).getSelectedItemPosition());
		App.type(form, R.id.user_form_max_amount, "1200");
		App.click(form, R.id.user_form_save_button);
		App.back(form, list);
		assertEquals(1200L, row(rows, find(rows, "uname", "Anna")).get("monthly_limit_alert"));

		// User 2 owns an account and stays; Anna owns nothing and goes.
		tick(rows, find(rows, "id", 2));
		tick(rows, find(rows, "uname", "Anna"));
		App.click(list, R.id.users_view_button_delete);
		App.answerYes();
		assertEquals(list.getString(R.string.message_foreign), App.lastMessage());
		assertEquals(-1, find(rows, "uname", "Anna"));
		assertTrue(find(rows, "id", 2) >= 0);
		// Returning to the menu refreshes its user spinner.
		App.click(list, R.id.users_view_back_button);
		App.back(list, main);
		assertEquals(2, ((Spinner) main.findViewById(R.id.select_user_spinner)).getCount());
	}

	@Test
	public void accountAddForSelectedUserShowsBalancesInUserCurrencyThenDelete() {
		// User 2 is given currency 2 and selected, so the account screens show and round in EUR.
		db.ExecSQL("Update users Set currency_id=2 Where id=2");
		((Spinner) main.findViewById(R.id.select_user_spinner)).setSelection(1);
		App.idle();
		ListAccounts list = openFromMenu(R.id.menu_button_accounts, ListAccounts.class);
		ListView rows = list.findViewById(R.id.account_display_list_view);
		// Only the selected user's accounts are listed; user 2 owns one before Savings is added.
		assertEquals(1, rows.getAdapter().getCount());
		App.click(list, R.id.account_view_button_new);
		FormAccount form = App.open(list, FormAccount.class);
		assertEquals("Starting balance (EUR)",
				((TextView) form.findViewById(R.id.account_starting_balance_field_text)).getText().toString());
		App.type(form, R.id.account_form_name_edit, "Savings");
		App.type(form, R.id.account_form_starting_balance, "1234.567");
		App.click(form, R.id.account_form_save_button);
		App.back(form, list);
		int savings = find(rows, "aname", "Savings");
		// 1234.567 is rounded to EUR's 2 decimals, giving 1234.57.
		assertEquals(1234.57, row(rows, savings).get("starting_balance"));
		assertEquals("2", db.GetSqlString("Select user_id From accounts Where aname='Savings'"));

		int id = (Integer) row(rows, savings).get("id");
		// Direction 0 takes 34.57 out of Savings, so the total becomes 1234.57 minus 34.57, which
		// is 1200.00.
		assertTrue(Common.Booking(34.57, id, 0, 0, db));
		App.click(list, R.id.account_view_back_button);
		// The list is opened again so it reads the balance that was just changed.
		list = openFromMenu(R.id.menu_button_accounts, ListAccounts.class);
		rows = list.findViewById(R.id.account_display_list_view);
		savings = find(rows, "aname", "Savings");
		assertEquals("Starting balance: 1,234.57 EUR", row(rows, savings).get("display_starting_balance"));
		assertEquals("Total balance: 1,200.00 EUR", row(rows, savings).get("display_total_balance"));

		// The account used by a transaction stays; the unused one goes.
		saveTransaction(2, id, 1);
		// The Cash row with id 4 belongs to user 2 and has no transactions, so the delete can
		// remove it.
		int cash = find(rows, "id", 4);
		tick(rows, savings);
		tick(rows, cash);
		App.click(list, R.id.account_view_button_delete);
		App.answerYes();
		assertEquals(list.getString(R.string.message_foreign), App.lastMessage());
		assertEquals(-1, find(rows, "id", 4));
		assertTrue(find(rows, "aname", "Savings") >= 0);
	}
}
