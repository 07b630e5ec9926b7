/*
 * Application class that keeps per-module refresh flags in memory for the process lifetime and
 * initialises ExceptionSaver with the application context at startup.
 */
package com.dalberel.yunmei.base;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class Shadow extends Application {
	private Map<String, Boolean> refreshFlags;
	private ExceptionSaver es;
	
	@Override
	public void onCreate() {
		super.onCreate();
		refreshFlags = new HashMap<String, Boolean>();
		
		es = ExceptionSaver.getInstance();
		es.init(getApplicationContext());
	}
	
	public void putFlag(String moduleName, boolean needRefresh){
		refreshFlags.put(moduleName, needRefresh);
	}
	
	public boolean getFlag(String modelName){
		Boolean flag = refreshFlags.get(modelName);
		// Modules never flagged read as false.
		return flag == null ? false : flag;
	}
}
