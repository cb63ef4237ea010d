/*
 * Books four transactions for user 1, puts a budget on Food, then opens the reports screen from
 * the main menu. It checks each of the four lists that the name spinner switches between, and the
 * search that narrows the category list. For this month the figures work out as follows: Cash is
 * 500 in less 30 out, so 470; Bank is -100; Card has only last month's 70. The month list
 * therefore shows 100+30 = 130 out and 500 in for the current month.
 */
package wd.moneyflowpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.sql.Date;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The four report lists and their search, from the main menu's reports button. */
public class ReportsTest extends AppTest {

	/**
	 * Both fields are set in start. lastMonth dates the Card booking, and the search test later
	 * picks that month.
	 */
	private ReportsList reports;
	private Calendar lastMonth;

	/** Saves and books a normal transaction of user 1 as NewTransaction does. */
	private void book(int direction, double amount, int account, int category, long date) {
		// Both calls are needed: SaveTransaction only stores the row, and Booking moves the
		// account's current_balance.
		assertTrue(Common.SaveTransaction("1", direction, amount, account, 0, category, 1, "", 0, new Date(date), 1, 0, db));
		assertTrue(Common.Booking(amount, account, 0, direction, db));
	}

	@Before
	public void start() {
		long now = System.currentTimeMillis();
		lastMonth = Calendar.getInstance();
		// Calendar.add rolls the year back in January, so lastMonth is always the previous
		// calendar month.
		lastMonth.add(Calendar.MONTH, -1);
		// Accounts 1 Cash, 2 Bank, 3 Card; categories 1 Food, 3 Car, 8 Salary.
		book(0, 100, 2, 1, now);
		book(1, 500, 1, 8, now);
		book(0, 30, 1, 3, now);
		book(0, 70, 3, 1, lastMonth.getTimeInMillis());
		// A budget of 200 on Food makes the budget list show 100 of 200 and 50 percent.
		db.ExecSQL("Update categories Set monthly_budget=200 Where id=1");
		App.click(main, R.id.menu_button_reports);
		reports = App.open(main, ReportsList.class);
	}

	private ListView rows() {
		return reports.findViewById(R.id.reports_list_display_view);
	}

	/**
	 * Returns the first adapter row whose key equals value, and fails the test instead of
	 * returning null when no row matches.
	 */
	private Map<?, ?> row(String key, String value) {
		for (int i = 0; i < rows().getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) rows().getAdapter().getItem(i);
			if (value.equals(row.get(key))) {
				return row;
			}
		}
		throw new AssertionError("no row " + value);
	}

	private void showList(int position) {
		// Sets the list spinner and idles, so the list reloads before the next assertion.
		TransactionsTest.position(reports, R.id.reports_list_get_list_name_spinner, position);
	}

	@Test
	public void reportListsShowBalancesCategoriesBudgetsAndMonths() {
		// Search is off for the first list, the account balances, and comes on for the category
		// list.
		assertFalse(reports.findViewById(R.id.reports_list_search_button).isEnabled());
		assertEquals(3, rows().getAdapter().getCount());
		assertEquals("470.00 USD", row("aname", "Cash").get("amount"));
		assertEquals("-100.00 USD", row("aname", "Bank").get("amount"));
		View cash = rows().getAdapter().getView(0, null, rows());
		assertEquals(100, ((ProgressBar) cash.findViewById(R.id.reports_list_item_1_progress_bar)).getProgress());

		showList(1);
		assertTrue(reports.findViewById(R.id.reports_list_search_button).isEnabled());
		assertEquals(3, rows().getAdapter().getCount());
		assertEquals("Out: 100.00 USD", row("catname", "Food").get("totalout"));
		assertEquals("In: 500.00 USD", row("catname", "Salary").get("totalinc"));
		assertEquals(30, row("catname", "Car").get("percentout"));

		showList(2);
		assertEquals("Spent: 100.00 / 200.00 USD", row("catname", "Food").get("totalout"));
		assertEquals(50, row("catname", "Food").get("percentout"));
		assertEquals("Spent: 30.00 / no budget", row("catname", "Car").get("totalout"));

		showList(3);
		// The month list has one row per calendar month. The current month's row is found by its
		// name in the months array, indexed by GetCurrentMonth.
		assertEquals(12, rows().getAdapter().getCount());
		String month = reports.getResources().getStringArray(R.array.transaction_list_search_months_items)[Common.GetCurrentMonth()];
		assertEquals("130.00 USD", row("monthname", month).get("totalout"));
		assertEquals("500.00 USD", row("monthname", month).get("totalin"));
	}

	@Test
	public void searchOnCategoryReportTakesAnotherMonthAndAccount() {
		showList(1);
		App.click(reports, R.id.reports_list_search_button);
		ListTransactionsSearch search = App.open(reports, ListTransactionsSearch.class);
		// The category report hides the search's own category filter.
		assertEquals(View.GONE, search.findViewById(R.id.transaction_list_layout_category).getVisibility());
		// Year positions count from 2000, so 2025 is position 25; month positions follow
		// Calendar's zero-based months.
		TransactionsTest.position(search, R.id.transaction_list_tab_normal_search_year, lastMonth.get(Calendar.YEAR) - 2000);
		TransactionsTest.position(search, R.id.transaction_list_tab_normal_search_month, lastMonth.get(Calendar.MONTH));
		TransactionsTest.select(search, R.id.transaction_list_tab_normal_search_account, "Card");
		App.click(search, R.id.transaction_list_tab_normal_search_search_button);
		App.back(search, reports);
		// Only the Card booking of 70 from last month passes both filters.
		assertEquals(1, rows().getAdapter().getCount());
		assertEquals("Out: 70.00 USD", row("catname", "Food").get("totalout"));
	}
}
