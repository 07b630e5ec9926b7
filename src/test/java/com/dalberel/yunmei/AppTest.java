package com.dalberel.yunmei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalberel.yunmei.base.NetworkThread;
import com.dalberel.yunmei.init.login.Login;
import com.dalberel.yunmei.base.Sculptor;
import com.lanritor.android.application.support.model.CommunicateThread;
import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.SharedPreferencesAccessor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.StandInServer;

/**
 * Base of the app's tests: the stand-in server runs in this JVM from its seed, the device has
 * storage, and the app's singletons start afresh for each test, as they would in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		server.state().reset();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		forget(SharedPreferencesAccessor.class, "instance");
	}

	/** Clears a static singleton field so the next use builds it on this test's application. */
	protected static void forget(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	protected Communication communication(String name) {
		return Sculptor.summonSculptor(app).getCommunication(name);
	}

	/** A value in the app's application data (account, guide, ...), as BaseActivity keeps it. */
	protected void appData(String key, String value) {
		SharedPreferencesAccessor.summonSharedPreferencesAccessor(app).putValue(
				Sculptor.summonSculptor(app).getItemValueByName("application_data_file"), key, value);
	}

	protected String appData(String key) {
		return SharedPreferencesAccessor.summonSharedPreferencesAccessor(app).getValue(
				Sculptor.summonSculptor(app).getItemValueByName("application_data_file"), key, null);
	}

	/** Logs in through the app's Login screen (which keeps the session cookie and the user's records). */
	protected void login(String account, String password) throws Exception {
		Login login = start(Login.class, new Intent(app, Login.class).putExtra("isGoMain", false));
		((EditText) login.findViewById(R.id.login_username)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_tologin).performClick();
		settle();
		org.junit.Assert.assertEquals(account, appData("account"));
	}

	/** Runs c on the app's NetworkThread and waits, idling the main looper, for its result. */
	protected Communication run(Communication c) throws InterruptedException {
		final Communication[] back = new Communication[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2015) {
					back[0] = (Communication) msg.obj;
				}
			}
		};
		new NetworkThread(app, c, handler).start();
		idleUntil(() -> back[0] != null);
		return back[0];
	}

	/** Starts the screen and lets its requests come back. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	protected <T extends Activity> T start(Class<T> type) throws InterruptedException {
		return start(type, new Intent(app, type));
	}

	/** Starts the screen that from started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Idles the main looper until no request is on its way, for at most 10 s. */
	protected static void settle() throws InterruptedException {
		int quiet = 0;
		for (long end = System.currentTimeMillis() + 10000; quiet < 3 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy() ? 0 : quiet + 1;
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's clock run on (timers, delayed posts), then settles. */
	protected static void wait(Duration time) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		settle();
	}

	/** A request is on its way: a CommunicateThread, or any thread inside HttpCommunicate (MessageManager's, the loaders'). */
	private static boolean busy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() instanceof CommunicateThread && e.getKey().isAlive()) {
				return true;
			}
			for (StackTraceElement frame : e.getValue()) {
				if (frame.getClassName().endsWith("HttpCommunicate")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Idles the main looper until done holds, for at most 10 s. */
	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a user sees on the screen, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
