/*
 * Wheel adapter over a list of dom4j elements, where each row is a single-line centred TextView.
 * Rows are built only when no recycled view is passed in, and any index outside the list yields
 * null rather than throwing.
 */
package com.dalberel.yunmei.base.area;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritor.android.application.support.views.wheel.AbstractWheelAdapter;

import java.util.LinkedList;
import java.util.List;

import org.dom4j.Element;

/**
 * Wheel adapter showing the "name" attribute of area elements
 * 
 */
public class AreaAdapter extends AbstractWheelAdapter {

	// items
	private List<Element> data;
	// context
	private Context context;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context
	 * @param data
	 *            the items, an empty list is used when null
	 */
	public AreaAdapter(Context context,List<Element> data) {
		this.context = context;
		if(data == null){
			this.data = new LinkedList<Element>();
		}else{
			// The caller's list is kept by reference rather than copied, so later changes to it
			// show in the wheel.
			this.data = data;
		}
	}

	@Override
	public int getItemsCount() {
		return data.size();
	}
	
	public Element getIndexData(int index){
		if (index >= 0 && index < getItemsCount()) {
			return data.get(index);
		}
		return null;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index >= 0 && index < getItemsCount()) {
			// A recycled view is reused as is and cast below, so it must be a TextView such as one
			// built by configureTextView.
			if (convertView == null) {
				convertView = configureTextView(new TextView(context));
			}

			TextView textView = (TextView) convertView;
			if (textView != null) {
				String itemText = data.get(index).attributeValue("name");
				// An element without a name attribute shows as an empty row.
				if (itemText == null) {
					itemText = "";
				}
				textView.setText(itemText);
			}
			return convertView;
		}
		return null;
	}
	
	private TextView configureTextView(TextView view){
		view.setTextColor(0xFF585858);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(18);
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setLines(1);
		view.setText(""+view.getText());
		return view;
	}
}
