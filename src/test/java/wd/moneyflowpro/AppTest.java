package wd.moneyflowpro;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test begins at the app's own start: the main menu, as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected MoneyFlowPROActivity main;
	protected DBAdapter db;

	@Before
	public void startApp() {
		// Main starts first so the database already holds its defaults.
		main = App.startMain();
		db = App.db();
	}
}
