/*
 * make returns null for every input; for a non-null describe it first splits the text on ';'.
 */
package com.dalberel.yunmei.form;

import android.app.Activity;

import com.dalberel.yunmei.form.item.Item;

import java.util.List;

/**
 * 创造表单对象
 *
 */
public class FormMaker {

	public static List<Item> make(Activity activity,String describe) {
		
		if(describe != null){
		
			describe.replaceAll("\\s", "");
			String[] describes = describe.split(";");
			for(int i = 0 ; i < describes.length ; i++){
				
			}
		}
		return null;
	}

}
