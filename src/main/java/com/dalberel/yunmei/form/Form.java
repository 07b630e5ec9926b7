/*
 * A LinearLayout that only keeps the describe text given when it is built.
 */
package com.dalberel.yunmei.form;

import android.content.Context;
import android.widget.LinearLayout;

public class Form extends LinearLayout{

	private String describe;
	
	
	public Form(Context context, String describe) {
		super(context);
		this.describe = describe;
		
	}

}
