/*
 * Fires the alarm that the main screen scheduled, the way the alarm manager would deliver it, and
 * then checks the transactions, alerts, notifications and backup folder. Each test seeds rows or
 * registry values, fires, and asserts. Most tests then fire again to show that alerts and backups
 * are not repeated. Rows saved with type 1 are periodic, type 2 are upcoming and type 0 are
 * ordinary.
 */
package wd.moneyflowpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.sql.Date;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The main menu's alarm runs MoneyFlowSrv: upcoming rows from periodic ones, alerts, backup. */
public class ServiceTest extends AppTest {

	/**
	 * Both are set before each test; the shadow exposes the posted notifications by id and gives
	 * their count.
	 */
	private NotificationManager manager;
	private ShadowNotificationManager notifications;

	@Before
	public void start() {
		manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = shadowOf(manager);
	}

	/** Delivers the broadcast of the alarm the app has set, as the alarm manager would. */
	private void fireAlarm() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// The main screen must already have scheduled an alarm, or the test fails here.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// Sending the pending intent delivers the broadcast, and idling lets the queued work
		// finish before anything is asserted.
		alarm.operation.send();
		App.idle();
	}

	/**
	 * Returns midnight local time of that day, with every other field cleared, so it can be
	 * compared exactly with stored c_date values. month is zero-based.
	 */
	private static long day(int year, int month, int date) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, date);
		return c.getTimeInMillis();
	}

	/**
	 * Stores a row on account 1 without booking it. every and unit set the repeat, and the
	 * assertions below show the units: 0 days, 1 weeks, 2 months, 3 years.
	 */
	private void save(int type, int direction, double amount, int category, long date, int every, int unit) {
		assertTrue(Common.SaveTransaction("1", direction, amount, 1, 0, category, 1, "rent", type, new Date(date), every,
				unit, db));
	}

	private long date(String where) {
		return Long.parseLong(db.GetSqlString("Select c_date From transactions Where " + where));
	}

	@Test
	public void alarmGeneratesUpcomingRowsAndMovesPeriodicDatesOn() throws Exception {
		save(1, 0, 10, 1, day(2025, Calendar.MARCH, 10), 3, 0);
		save(1, 0, 20, 1, day(2025, Calendar.MARCH, 10), 2, 1);
		save(1, 0, 30, 1, day(2025, Calendar.DECEMBER, 15), 1, 2);
		save(1, 0, 40, 1, day(2024, Calendar.FEBRUARY, 10), 1, 3);
		save(1, 0, 50, 1, System.currentTimeMillis() + 30 * Common.DATE_MILIS_DAYS, 1, 0);
		save(1, 0, 60, 1, day(2025, Calendar.JANUARY, 31), 1, 2);
		save(1, 0, 70, 1, day(2024, Calendar.FEBRUARY, 29), 1, 3);
		fireAlarm();

		// The seven periodic rows produce six upcoming rows.
		assertEquals(6, db.GetSqlInteger("Select Count(*) From transactions Where type=2"));
		assertEquals(day(2025, Calendar.DECEMBER, 15), date("type=2 And amount=30"));
		// Each periodic date moves on by one step: 10 March plus 3 days, 10 March plus 2 weeks (14
		// days), 15 December plus one month gives 15 January, and 10 February 2024 plus one year
		// gives 10 February 2025.
		assertEquals(day(2025, Calendar.MARCH, 10) + 3 * Common.DATE_MILIS_DAYS, date("type=1 And amount=10"));
		assertEquals(day(2025, Calendar.MARCH, 10) + 14 * Common.DATE_MILIS_DAYS, date("type=1 And amount=20"));
		assertEquals(day(2026, Calendar.JANUARY, 15), date("type=1 And amount=30"));
		assertEquals(day(2025, Calendar.FEBRUARY, 10), date("type=1 And amount=40"));
		// A day the next month or year lacks becomes that month's last day.
		assertEquals(day(2025, Calendar.FEBRUARY, 28), date("type=1 And amount=60"));
		// 31 January 2025 plus one month, and 29 February 2024 plus one year, both land on 28
		// February 2025.
		assertEquals(day(2025, Calendar.FEBRUARY, 28), date("type=1 And amount=70"));
		// The alarm is set again, an hour on.
		assertNotNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void upcomingRowInAlertWindowIsNotifiedOnce() throws Exception {
		// There are two upcoming rows, one day and ten days ahead, but only one of them ends up in
		// the alerts table.
		save(2, 0, 10, 1, System.currentTimeMillis() + Common.DATE_MILIS_DAYS, 1, 0);
		save(2, 0, 10, 1, System.currentTimeMillis() + 10 * Common.DATE_MILIS_DAYS, 1, 0);
		fireAlarm();
		// The notification is looked up by the fixed id under which the service posts it.
		Notification n = notifications.getNotification(251892);
		assertNotNull(n);
		assertEquals(main.getString(R.string.notification_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text lists the users by name, each followed by a comma and a space.
		assertEquals("Users: Me, ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, db.GetSqlInteger("Select Count(*) From alerts"));

		manager.cancelAll();
		// With the alerts row in place, a second alarm posts nothing new.
		fireAlarm();
		assertEquals(0, notifications.size());
	}

	@Test
	public void monthlyLimitAndCategoryBudgetAreNotifiedOncePerMonth() throws Exception {
		// User 1 has a limit of 100 and Food a budget of 50. Spending 60+60 = 120 goes over the
		// limit, and Food's 60 goes over its budget, which gives exactly two notifications.
		db.ExecSQL("Update users Set monthly_limit_alert=100 Where id=1");
		db.ExecSQL("Update categories Set monthly_budget=50 Where id=1");
		save(0, 0, 60, 1, System.currentTimeMillis(), 1, 0);
		save(0, 0, 60, 2, System.currentTimeMillis(), 1, 0);
		save(0, 1, 500, 3, System.currentTimeMillis(), 1, 0);
		fireAlarm();
		Notification limit = notifications.getNotification(399125);
		assertEquals(main.getString(R.string.notification_title_maxamount),
				limit.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(2, notifications.size());
		String budget = "";
		// The budget notification's id is not used, so the texts of both notifications are joined;
		// the assertion message shows the joined text if it fails.
		for (Notification n : notifications.getAllNotifications()) {
			budget += n.extras.getCharSequence(Notification.EXTRA_TEXT);
		}
		assertTrue(budget, budget.contains("Category: Food (Me)"));

		manager.cancelAll();
		// The second alarm in the same month repeats neither alert.
		fireAlarm();
		assertEquals(0, notifications.size());
	}

	@Test
	public void backupIsMadeWhenDueAndNotWhenSwitchedOff() throws Exception {
		// Backups go into a folder named after the app in external storage.
		File folder = new File(Environment.getExternalStorageDirectory(), Common.ApplicationOfficialName);
		// Zero backup days turns backup off: no file is written and the last-saved time stays "0".
		Common.AddRegistry("SETTINGS_DB_BACKUP_DAYS", "0", db);
		fireAlarm();
		// The folder may not exist yet, so either no folder or an empty folder passes.
		assertTrue(!folder.exists() || folder.list().length == 0);
		assertEquals("0", Common.GetRegistry("SETTINGS_LAST_SAVED_DB_MILIS", "0", db));

		// With a two-day period and no earlier save, a backup is due at once.
		Common.AddRegistry("SETTINGS_DB_BACKUP_DAYS", "2", db);
		fireAlarm();
		String[] files = folder.list();
		assertEquals(1, files.length);
		assertTrue(files[0].startsWith(Common.ApplicationOfficialName + "_"));
		assertTrue(Long.parseLong(Common.GetRegistry("SETTINGS_LAST_SAVED_DB_MILIS", "0", db)) > 0);
		// The copy is the same length in bytes as the master database file.
		assertEquals(main.getDatabasePath(Common.MasterDatabaseName).length(), new File(folder, files[0]).length());

		// The second fire falls well inside the two days, so no second file is written.
		fireAlarm();
		assertEquals(1, folder.list().length);
	}
}
