package com.lanritor.android.application.support.views.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时按钮：run()开始后每秒显示一次剩余时间，到0时恢复默认文字并停止
 */
public class TimerTextView extends TextView implements Runnable {
	private long mDay, mHour, mMin, mSecond;
	private boolean run = false;
	private String defaultText;

	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 不在倒计时时立即显示
	 */
	public void setDefaultText(String text) {
		defaultText = text;
		if (!run) {
			setText(text);
		}
	}

	/**
	 * @param times {天, 时, 分, 秒}
	 */
	public void setTimes(long[] times) {
		mDay = times[0];
		mHour = times[1];
		mMin = times[2];
		mSecond = times[3];
	}

	public boolean isRun() {
		return run;
	}

	@Override
	public void run() {
		if (mDay <= 0 && mHour <= 0 && mMin <= 0 && mSecond <= 0) {
			run = false;
			setText(defaultText);
			return;
		}
		// 先显示剩余时间再减一秒，{0,0,0,60}显示60秒到1秒，第60秒恢复默认文字
		run = true;
		setText(timeText() + "后重新获取");
		computeTime();
		postDelayed(this, 1000);
	}

	private String timeText() {
		StringBuilder sb = new StringBuilder();
		if (mDay > 0) {
			sb.append(mDay).append("天");
		}
		if (sb.length() > 0 || mHour > 0) {
			sb.append(mHour).append("小时");
		}
		if (sb.length() > 0 || mMin > 0) {
			sb.append(mMin).append("分");
		}
		return sb.append(mSecond).append("秒").toString();
	}

	private void computeTime() {
		mSecond--;
		if (mSecond < 0) {
			mSecond = 59;
			mMin--;
			if (mMin < 0) {
				mMin = 59;
				mHour--;
				if (mHour < 0) {
					mHour = 23;
					mDay--;
				}
			}
		}
	}
}
