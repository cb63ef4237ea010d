/*
 * Checks how the app moves from full mode into demo and what the registration screen offers once
 * it is there. It uses the main screen and database that it inherits. The first test starts fresh:
 * the app runs full and shows no ads. It then backdates the first-use key and restarts, which
 * turns demo on, records the refused check in the registry and adds one banner. Each later test
 * starts from that demo state and reaches the registration screen through settings, the parameters
 * tab and the remove-limitation button. From there it tries one route: offline code entry, online
 * activation against a local portal, or checkout.
 */
package wd.moneyflowpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

import wd.moneyflowpro.portal.PortalServer;

/** The first day runs in full; after it the licence check refuses and the app is a demo. */
public class RegistrationTest extends AppTest {

	/**
	 * JUnit gives each test a new directory for the portal server and deletes it when the test
	 * ends.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();


	/**
	 * Counts only the direct children of the main ad layout that are AdView instances: 0 here
	 * means full mode and 1 means a single banner in demo.
	 */
	private static int ads(MoneyFlowPROActivity main) {
		LinearLayout layout = main.findViewById(R.id.adlayout_main);
		int ads = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			ads += layout.getChildAt(i) instanceof AdView ? 1 : 0;
		}
		return ads;
	}

	/** Puts the first use two days back and starts again: the licence check runs and refuses. */
	private void startAfterFirstDay() {
		// Two days of DATE_MILIS_DAYS before now places first use well past the first day, so the
		// restart has to run the licence check and cannot land on an edge.
		Common.AddRegistry("FIRST_USE_MILIS", String.valueOf(System.currentTimeMillis() - 2 * Common.DATE_MILIS_DAYS), db);
		// The registry value is read only on a new start, so main is replaced by a freshly started
		// screen.
		main = App.startMain();
	}

	private Registration openFromSettings() {
		App.click(main, R.id.menu_button_settings);
		ApplicationSettingsMain settings = App.open(main, ApplicationSettingsMain.class);
		ApplicationSetting parameters = App.start(ApplicationSetting.class, App.tabIntent(settings, "parameters"));
		// The test fails here if the remove-limitation row is hidden, before it tries to click it.
		assertEquals(View.VISIBLE, parameters.findViewById(R.id.application_settings_limitation_remove_layout).getVisibility());
		App.click(parameters, R.id.application_settings_limitation_remove_button);
		// Returns the Registration screen that the remove-limitation click started.
		return App.open(parameters, Registration.class);
	}

	@Test
	public void firstDayIsFullAndTheRefusedLicenceCheckTurnsDemo() {
		// The fresh start is full mode: the demo flag is off, there are no banners, and
		// PROBABLY_FAKE_COPY still reads its default "0".
		assertFalse(Common.ISDEMO);
		assertEquals(0, ads(main));
		assertEquals("0", Common.GetRegistry("PROBABLY_FAKE_COPY", "0", db));

		startAfterFirstDay();
		assertTrue(Common.ISDEMO);
		// The refused check sets the static demo flag and also stores "1" under
		// PROBABLY_FAKE_COPY.
		assertEquals("1", Common.GetRegistry("PROBABLY_FAKE_COPY", "0", db));
		assertEquals(1, ads(main));

		Registration registration = openFromSettings();
		App.click(registration, R.id.adsfree_reg_notnow_button);
		assertTrue(registration.isFinishing());
	}

	@Test
	public void offlineShowsThePhoneCodeAndRefusesAWrongCode() {
		startAfterFirstDay();
		Registration registration = openFromSettings();
		// The offline choice shows the manual text with the phone code put in place of #CODE#, so
		// the code must not be empty.
		App.click(registration, R.id.register_online_offline_offline);
		String code = Common.GetPhoneCode(registration);
		assertFalse(code.isEmpty());
		String text = ((TextView) registration.findViewById(R.id.register_activate_text)).getText().toString();
		assertEquals(registration.getString(R.string.REGISTRATION_TEXT_MANUAL).replace("#CODE#", code), text);
		// A made-up code is refused with the NOK message; the app stays in demo and
		// registration_data keeps "noreg".
		App.type(registration, R.id.register_manual_act_code_input, "abc123");
		App.click(registration, R.id.register_manual_act_code_ok_button);
		assertEquals(registration.getString(R.string.REGISTRATION_TEXT_MANUAL_NOK), App.lastMessage());
		assertTrue(Common.ISDEMO);
		assertEquals("noreg", db.GetSqlString("Select dta From registration_data"));

		// Still a demo at the next start.
		main = App.startMain();
		// The refusal holds across a restart.
		assertTrue(Common.ISDEMO);
	}

	@Test
	public void onlineActivationIsRefusedAndPaymentIsUnpaid() throws Exception {
		startAfterFirstDay();
		Registration registration = openFromSettings();
		App.click(registration, R.id.register_online_offline_online);
		// The portal starts only after the online choice and is stopped in finally, so a failing
		// assertion does not leave it running for the next test.
		PortalServer portal = PortalServer.start(folder.getRoot());
		try {
			App.click(registration, R.id.register_activate_now_button);
			String refused = registration.getString(R.string.REGISTRATION_TEXT_NOT_YET_REGISTERED);
			// Activation answers asynchronously, so the test polls until a dialog exists and the
			// latest message is the not-yet-registered text.
			App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && refused.equals(App.lastMessage()));
			assertTrue(Common.ISDEMO);

			App.click(registration, R.id.register_paypal_button_paynow);
			// Pay now opens the payment link plus the phone code with ACTION_VIEW. Fetching that
			// same URL from the running portal returns a body that contains UNPAID.
			Intent browser = shadowOf(registration).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			String link = Common.PAYPALLINK + Common.GetPhoneCode(registration);
			assertEquals(link, browser.getDataString());
			assertTrue(Common.RequestGetWebString(link).contains("UNPAID"));
		} finally {
			portal.stop();
		}
		// With the portal stopped, the same button reports no internet, which tells a failed
		// connection apart from a refusal.
		App.click(registration, R.id.register_activate_now_button);
		String noInternet = registration.getString(R.string.REGISTRATION_TEXT_NOINTERNET);
		App.waitFor(() -> noInternet.equals(App.lastMessage()));
	}

	@Test
	public void checkoutOpensTheMarket() {
		startAfterFirstDay();
		Registration registration = openFromSettings();
		App.click(registration, R.id.register_online_offline_checkout);
		Intent market = shadowOf(registration).getNextStartedActivity();
		// Checkout opens the market details page of the non-free package.
		assertEquals("market://details?id=" + Common.NONFREE_PACKAGE_NAME, market.getDataString());
	}
}
