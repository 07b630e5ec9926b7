package com.lanritor.android.application.support.views.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.lanritor.android.application.support.R;

import java.util.Calendar;

/**
 * 24小时制的时、分两个NumberPicker，初始为现在
 */
public class TimePicker extends FrameLayout {
	private final NumberPicker mHours;
	private final NumberPicker mMinutes;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.time_picker, this);
		mHours = (NumberPicker) findViewById(R.id.time_hours);
		mMinutes = (NumberPicker) findViewById(R.id.time_minutes);

		Calendar c = Calendar.getInstance();
		mHours.setMinValue(0);
		mHours.setMaxValue(23);
		mHours.setValue(c.get(Calendar.HOUR_OF_DAY));
		mMinutes.setMinValue(0);
		mMinutes.setMaxValue(59);
		mMinutes.setValue(c.get(Calendar.MINUTE));
	}

	public int getHourOfDay() {
		return mHours.getValue();
	}

	public int getMinute() {
		return mMinutes.getValue();
	}
}
