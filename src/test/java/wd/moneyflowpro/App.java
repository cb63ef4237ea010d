package wd.moneyflowpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app's screens the way Android does and reaches its database. */
final class App {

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

	static DBAdapter db() {
		return new DBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
