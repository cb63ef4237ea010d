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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app's screens the way Android does and reaches its database. */
final class App {

	private static final Map<Activity, Integer> REQUESTS = new HashMap<Activity, Integer>();

	private App() {
	}

	static MoneyFlowPROActivity startMain() {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClassName("wd.moneyflowpro", MoneyFlowPROActivity.class.getName());
		return Robolectric.buildActivity(MoneyFlowPROActivity.class, launch).setup().get();
	}

	/** Starts the activity of an intent another screen started. */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen that from asked for (asserting its class), as Android would. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		if (!r.intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + r.intent.getComponent().getClassName());
		}
		T child = start(type, r.intent);
		REQUESTS.put(child, r.requestCode);
		return child;
	}

	/** Hands the result of a finished screen back to the one that opened it. */
	static void back(Activity child, Activity parent) {
		if (!child.isFinishing()) {
			throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
		}
		shadowOf(parent).callOnActivityResult(REQUESTS.get(child), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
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

	static DBAdapter db() {
		return new DBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
