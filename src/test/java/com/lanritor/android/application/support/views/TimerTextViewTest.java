/*
 * Checks the countdown text view. As the shown text bears out, setTimes takes days, hours, minutes
 * and seconds, and run starts a countdown that ticks once a second on the main looper. The default
 * text returns when the count reaches zero.
 */
package com.lanritor.android.application.support.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lanritor.android.application.support.views.textview.TimerTextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimerTextViewTest {
	private TimerTextView timer;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		timer = new TimerTextView(activity, null);
		activity.setContentView(timer);
		timer.setDefaultText("获取验证码");
	}

	/**
	 * Advances the main looper clock by whole seconds; because the parameter is int, wait(1)
	 * resolves here rather than to the inherited Object.wait(long).
	 */
	private void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private String text() {
		return timer.getText().toString();
	}

	@Test
	public void countsDownEachSecondAndReturnsToDefaultText() {
		assertEquals("获取验证码", text());
		timer.setTimes(new long[]{0, 0, 0, 3});
		timer.run();
		assertTrue(timer.isRun());
		assertEquals("3秒后重新获取", text());
		wait(1);
		assertEquals("2秒后重新获取", text());
		wait(1);
		assertEquals("1秒后重新获取", text());
		wait(1);
		assertEquals("获取验证码", text());
		assertFalse(timer.isRun());
		// Once finished, more time passing leaves the default text unchanged.
		wait(5);
		assertEquals("获取验证码", text());

		// 再次开始
		timer.setTimes(new long[]{0, 0, 0, 60});
		timer.run();
		wait(59);
		assertEquals("1秒后重新获取", text());
		wait(1);
		assertEquals("获取验证码", text());
	}

	@Test
	public void borrowsFromMinutesHoursAndDays() {
		timer.setTimes(new long[]{1, 0, 0, 1});
		timer.run();
		assertEquals("1天0小时0分1秒后重新获取", text());
		wait(1);
		assertEquals("1天0小时0分0秒后重新获取", text());
		wait(1);
		// From 1 day 0 h 0 m 0 s, one more second borrows across every unit, giving 23 h 59 m 59 s
		// with the day part dropped.
		assertEquals("23小时59分59秒后重新获取", text());
		assertTrue(timer.isRun());
	}
}
