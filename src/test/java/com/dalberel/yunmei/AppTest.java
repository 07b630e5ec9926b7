package com.dalberel.yunmei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalberel.yunmei.base.NetworkThread;
import com.dalberel.yunmei.base.Sculptor;
import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.SharedPreferencesAccessor;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Base of the app's tests: the stand-in server runs in this JVM from its seed, and the app's
 * singletons start afresh for each test, as they would in a new process.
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

	/** Idles the main looper until done holds, for at most 10 s. */
	protected static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
