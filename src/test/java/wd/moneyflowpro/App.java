package wd.moneyflowpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

/** Starts the app's screens the way Android does and reaches its database. */
final class App {

	/**
	 * Request code per started child, so back() returns the result under the code the parent used.
	 */
	private static final Map<Activity, Integer> REQUESTS = new HashMap<Activity, Integer>();

	private App() {
	}

	static MoneyFlowPROActivity startMain() {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClassName("wd.moneyflowpro", MoneyFlowPROActivity.class.getName());
		// setup() runs create, start, resume and visible, as a real launch does.
		return Robolectric.buildActivity(MoneyFlowPROActivity.class, launch).setup().get();
	}

	/** Starts the activity of an intent another screen started. */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen that from asked for (asserting its class), as Android would. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		// Fails the test when the screen started another activity than expected.
		if (!r.intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + r.intent.getComponent().getClassName());
		}
		T child = start(type, r.intent);
		REQUESTS.put(child, r.requestCode);
		return child;
	}

	/** Hands the result of a finished screen back to the one that opened it. */
	static void back(Activity child, Activity parent) {
		// A child that did not finish would hand no result back on a device.
		if (!child.isFinishing()) {
			throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
		}
		shadowOf(parent).callOnActivityResult(REQUESTS.get(child), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the posted main-thread work so the click's effects are visible.
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The message of the dialog shown last (CriticalWarnMessage and the delete question). */
	static String lastMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void answerYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The intent a tab host hands to one of its tabs (Robolectric does not start tab children). */
	static Intent tabIntent(android.app.TabActivity tabs, String tag) {
		ShadowTabHost host = Shadow.extract(tabs.getTabHost());
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(host.getSpecByTag(tag))).getContentAsIntent();
	}

	static DBAdapter db() {
		return new DBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	/** Lets the app's worker threads run, handing their posts to the main thread, until done says so. */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 seconds.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	static void idle() {
		// Runs everything queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
