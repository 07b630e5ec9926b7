/*
 * Shows a full-screen popup holding a date picker and a time picker with submit and cancel
 * buttons. On submit it combines the pickers' values into one Calendar, zeroes the seconds and
 * milliseconds, and hands the epoch milliseconds to the registered listener. Cancel dismisses the
 * popup, while submit leaves it open.
 */
package com.dalberel.yunmei.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.lanritor.android.application.support.views.picker.DatePicker;
import com.lanritor.android.application.support.views.picker.TimePicker;
import com.dalberel.yunmei.R;

import java.util.Calendar;

public class SelectDateAndTime extends PopupWindow implements View.OnClickListener{
	public interface SelectDateAndTimeListener{
		public void select(long timeInMillis);
	}
	private ViewFlipper viewfipper;
	private View rootView;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private Button btn_submit;
	private Button btn_cancel;
	private Calendar mCalendar;
	/**
	 * When null, submit does nothing at all.
	 */
	private SelectDateAndTimeListener listener;
	{
		// Created with the object; the seconds and milliseconds are cleared on every submit.
		mCalendar = Calendar.getInstance();
	}
	public void setSelectListener(SelectDateAndTimeListener listener) {
		this.listener = listener;
	}
	public SelectDateAndTime(Activity context) {
		super(context);
		
		//使用本方法获取相关view
		rootView=((LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_date_and_time, null);
		
		//用ViewFlipper包裹布局，作为这个PopupWindow的容器
		viewfipper=new ViewFlipper(context);
		viewfipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		datePicker=(DatePicker) rootView.findViewById(R.id.datePicker);
		timePicker=(TimePicker) rootView.findViewById(R.id.timePicker);
		btn_submit=(Button) rootView.findViewById(R.id.submit);
		btn_cancel=(Button) rootView.findViewById(R.id.cancel);
		
		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		viewfipper.addView(rootView);
		// 60000*100 ms is 100 minutes between flips, and rootView is the only child the flipper
		// holds.
		viewfipper.setFlipInterval(60000*100);
		this.setContentView(viewfipper);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// Focusable so the popup receives key events, including Back to dismiss it.
		this.setFocusable(true);
		//必须设置背景，点击外面区域可以退出才有效，如果不想要背景渲染则可以将颜色参数自由调整。
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		this.update();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		viewfipper.startFlipping();
	}

	@Override
	public void onClick(View clickedView) {
		switch(clickedView.getId()){
		case R.id.submit:
			if(listener != null){
				// The picker month is passed to Calendar unchanged, and Calendar.MONTH counts
				// January as 0.
				mCalendar.set(Calendar.YEAR,datePicker.getYear());
				mCalendar.set(Calendar.MONTH,datePicker.getMonth());
				mCalendar.set(Calendar.DAY_OF_MONTH,datePicker.getDay());
				// Hour 9 and minute 30 give 09:30:00.000 in the default time zone because seconds
				// and milliseconds are zeroed below; without that, the seconds left from when
				// mCalendar was created would change the result.
				mCalendar.set(Calendar.HOUR_OF_DAY,timePicker.getHourOfDay());
				mCalendar.set(Calendar.MINUTE,timePicker.getMinute());
				mCalendar.set(Calendar.SECOND,0);
				mCalendar.set(Calendar.MILLISECOND,0);
				
				listener.select(mCalendar.getTimeInMillis());
			}
			break;
		case R.id.cancel:
			this.dismiss();
			break;
		}
		
	}
	
}
