/*
 * Drives the web report screen against a local portal server whose uploads land in a temporary
 * folder. The first test checks that an access is fetched once, stored in the registry and shown,
 * and that sync uploads the master database byte for byte. The second test checks that an upload
 * started just before the screen is destroyed still completes. The third test checks that an
 * access the portal does not know is cleared, and that without a portal the screen reports no
 * connection.
 */
package wd.moneyflowpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import wd.moneyflowpro.portal.PortalServer;

/** The web report gets an access from the portal once and uploads the database by FTP. */
public class WebReportTest extends AppTest {

	/**
	 * A fresh root per test serves as the portal's drop folder, so an upload from one test cannot
	 * satisfy another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();


	/**
	 * Opens the screen the way a user does, from the main screen's menu button.
	 */
	private WebReportAccess open() {
		App.click(main, R.id.menu_button_report_on_web);
		return App.open(main, WebReportAccess.class);
	}

	private static String text(WebReportAccess screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void accessIsHandedOutOnceAndSyncUploadsTheDatabase() throws Exception {
		// The portal is stopped in finally so it does not keep running after a failed assertion.
		PortalServer portal = PortalServer.start(folder.getRoot());
		try {
			WebReportAccess screen = open();
			assertEquals(Common.DATAACCESSPORTALLINK, text(screen, R.id.my_webstat_link_display));
			// The access arrives from the portal after the screen opens, so the registry is read
			// only once the password is shown.
			App.waitFor(() -> !text(screen, R.id.my_webstat_password_display).isEmpty());
			String user = Common.GetRegistry("web_access_username", "", db);
			String password = Common.GetRegistry("web_access_password", "", db);
			assertEquals(user, text(screen, R.id.my_webstat_user));
			assertEquals(password, text(screen, R.id.my_webstat_password_display));

			// A second opening must reuse the stored access: the portal page still counts one
			// access handed out.
			WebReportAccess again = open();
			assertEquals(user, text(again, R.id.my_webstat_user));
			assertTrue(Common.RequestGetWebString(Common.DATAACCESSPORTALLINK).contains("1 accesses"));

			App.click(again, R.id.webreports_sysnc_now_button);
			String ended = again.getString(R.string.message_export_ended);
			// String.valueOf turns the latest toast's CharSequence, or null before any toast, into
			// a String that can be compared.
			App.waitFor(() -> ended.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
			// The portal saves each upload under the name user_password in the drop folder.
			File uploaded = new File(folder.getRoot(), user + "_" + password);
			assertArrayEquals(Files.readAllBytes(main.getDatabasePath(Common.MasterDatabaseName).toPath()),
					Files.readAllBytes(uploaded.toPath()));
		} finally {
			portal.stop();
		}
	}

	@Test
	public void uploadGoesOnWhenTheScreenIsLeftWhileItRuns() throws Exception {
		PortalServer portal = PortalServer.start(folder.getRoot());
		try {
			// The portal answers "#name#password#", which splits into an empty string, the name
			// and the password, hence indices 1 and 2.
			String[] access = Common.RequestGetWebString(Common.GETNEWUSERACCESS).split("#");
			Common.AddRegistry("web_access_username", access[1], db);
			Common.AddRegistry("web_access_password", access[2], db);
			App.click(main, R.id.menu_button_report_on_web);
			// Built from the intent main started, so the test steps the screen's lifecycle itself.
			ActivityController<WebReportAccess> screen = Robolectric.buildActivity(WebReportAccess.class,
					shadowOf(main).getNextStartedActivity()).setup();
			// The upload cannot start before the screen is gone: it waits for the screen's lock.
			synchronized (screen.get()) {
				App.click(screen.get(), R.id.webreports_sysnc_now_button);
				App.click(screen.get(), R.id.webreports_list_back_button);
				screen.pause().stop().destroy();
			}
			// The message is read from main because the screen has already been destroyed.
			String ended = main.getString(R.string.message_export_ended);
			App.waitFor(() -> ended.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
			assertArrayEquals(Files.readAllBytes(main.getDatabasePath(Common.MasterDatabaseName).toPath()),
					Files.readAllBytes(new File(folder.getRoot(), access[1] + "_" + access[2]).toPath()));
		} finally {
			portal.stop();
		}
	}

	@Test
	public void unknownAccessIsClearedAndNoPortalMeansNoConnection() throws Exception {
		// A fresh portal has handed out no accesses, so this stored one is unknown to it.
		Common.AddRegistry("web_access_username", "ughost", db);
		Common.AddRegistry("web_access_password", "nothing", db);
		PortalServer portal = PortalServer.start(folder.getRoot());
		WebReportAccess screen;
		try {
			screen = open();
			App.click(screen, R.id.webreports_sysnc_now_button);
			WebReportAccess shown = screen;
			App.waitFor(shown::isFinishing);
			assertEquals(screen.getString(R.string.message_pweb_auth_failed), ShadowToast.getTextOfLatestToast());
			assertEquals("", Common.GetRegistry("web_access_username", "x", db));
		} finally {
			portal.stop();
		}
		// The portal is stopped here, so this opening cannot reach it.
		screen = open();
		WebReportAccess shown = screen;
		App.waitFor(shown::isFinishing);
		assertEquals(screen.getString(R.string.REGISTRATION_TEXT_NOINTERNET), ShadowToast.getTextOfLatestToast());
	}
}
