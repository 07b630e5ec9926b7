package com.lanritor.android.application.support.views.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.lanritor.android.application.support.R;

import java.util.Calendar;

/**
 * 年、月、日三个NumberPicker，初始为今天；日的上限随年月变化
 */
public class DatePicker extends FrameLayout {
	private final NumberPicker mYear;
	private final NumberPicker mMonth;
	private final NumberPicker mDay;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.date_picker, this);
		mYear = (NumberPicker) findViewById(R.id.date_year);
		mMonth = (NumberPicker) findViewById(R.id.date_month);
		mDay = (NumberPicker) findViewById(R.id.date_day);

		Calendar c = Calendar.getInstance();
		mYear.setMinValue(1900);
		mYear.setMaxValue(2100);
		mYear.setValue(c.get(Calendar.YEAR));
		mMonth.setMinValue(1);
		mMonth.setMaxValue(12);
		mMonth.setValue(c.get(Calendar.MONTH) + 1);
		mDay.setMinValue(1);
		updateDays();
		mDay.setValue(c.get(Calendar.DAY_OF_MONTH));

		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		mYear.setOnValueChangedListener(listener);
		mMonth.setOnValueChangedListener(listener);
	}

	/**
	 * 上限变小时NumberPicker自己把日收到上限
	 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(getYear(), getMonth(), 1);
		mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return mYear.getValue();
	}

	/**
	 * @return 0为一月，同Calendar.MONTH
	 */
	public int getMonth() {
		return mMonth.getValue() - 1;
	}

	public int getDay() {
		return mDay.getValue();
	}
}
