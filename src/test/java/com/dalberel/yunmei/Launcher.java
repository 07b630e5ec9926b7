package com.dalberel.yunmei;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.dalberel.yunmei.init.guide.Guide;
import com.dalberel.yunmei.init.welcome.Welcome;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start: Robolectric is this app's host here. Starts the stand-in server, launches the
 * launcher activity Welcome and follows the screens it starts (going through the first-run
 * guide as a user would), printing each one: its activity and the texts it shows.
 * Run with `mvn -q test-compile exec:exec`.
 */
public class Launcher extends AppTest {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launcher.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		System.out.println("服务器: " + server.url());
		Activity screen = start(Welcome.class);
		while (screen != null) {
			System.out.println("== " + screen.getClass().getName() + "\n" + texts(screen.getWindow().getDecorView()));
			if (screen instanceof Guide) {
				ViewPager pages = (ViewPager) screen.findViewById(R.id.guide_viewpager);
				pages.setCurrentItem(pages.getAdapter().getCount() - 1);
				screen.findViewById(R.id.guide_in).performClick();
			}
			screen = next(screen);
		}
	}
}
