/*
 * A full-screen popup with year, month and day pickers that starts at today's date. It passes the
 * chosen date to a listener as a yyyy-MM-dd string. The day picker's upper bound is recomputed
 * whenever the year or month changes. Confirm only reports the date and leaves closing to the
 * listener, while cancel dismisses the popup.
 */
package com.dalberel.yunmei.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.dalberel.yunmei.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 选择生日的弹出框：年、月、日三个选择器，确定时以yyyy-MM-dd格式交给监听器
 */
public class SelectBirthday extends PopupWindow implements View.OnClickListener {
	public interface SelectListener {
		public void select(String date);
	}

	private NumberPicker year;
	private NumberPicker month;
	private NumberPicker day;
	private SelectListener listener;

	public SelectBirthday(Activity context) {
		super(context);
		View rootView = LayoutInflater.from(context).inflate(R.layout.birthday, null);
		year = (NumberPicker) rootView.findViewById(R.id.year);
		month = (NumberPicker) rootView.findViewById(R.id.month);
		day = (NumberPicker) rootView.findViewById(R.id.day);
		Calendar today = Calendar.getInstance();
		year.setMinValue(1900);
		// Years run from 1900 to the current year. A later month or day within the current year is
		// not blocked.
		year.setMaxValue(today.get(Calendar.YEAR));
		year.setValue(today.get(Calendar.YEAR));
		month.setMinValue(1);
		month.setMaxValue(12);
		month.setValue(today.get(Calendar.MONTH) + 1);
		day.setMinValue(1);
		// The day range must be set before today's day is applied, because setValue clamps to the
		// picker's maximum.
		updateDays();
		day.setValue(today.get(Calendar.DAY_OF_MONTH));
		// 年或月改变时，日的范围随当月天数改变
		NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		year.setOnValueChangedListener(changed);
		month.setOnValueChangedListener(changed);
		rootView.findViewById(R.id.submit).setOnClickListener(this);
		rootView.findViewById(R.id.cancel).setOnClickListener(this);

		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// 必须设置背景，点击外面区域才能退出
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setSelectListener(SelectListener listener) {
		this.listener = listener;
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() removes the time fields so only the chosen year and month count: February 2000
		// gives 29 and February 1900 gives 28. If the selected day is above the new maximum,
		// setMaxValue lowers it.
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// 提交后由监听器决定是否关闭
			if (listener != null) {
				// Locale.US keeps the digits ASCII, so 1990, 3, 7 becomes "1990-03-07".
				listener.select(String.format(Locale.US, "%04d-%02d-%02d", year.getValue(),
						month.getValue(), day.getValue()));
			}
			break;
		case R.id.cancel:
			dismiss();
			break;
		}
	}
}
