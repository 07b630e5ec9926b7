/*
 * Process-wide cache of SharedPreferences handles keyed by file name, with string get, put and
 * remove. Every public method holds lockForValue while it looks up or creates a handle in the
 * plain HashMap and uses it, so two threads never touch the map at once.
 */
package com.lanritor.android.application.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesAccessor {
	private static SharedPreferencesAccessor instance;
	private Context con;
	private final Object lockForValue = new Object();
	/**
	 * Accessed only under lockForValue, because HashMap is not synchronized.
	 */
	private Map<String, SharedPreferences> sps;
	
	private SharedPreferencesAccessor(Context con){
		this.con = con;
		sps = new HashMap<String, SharedPreferences>();
	}
	
	public static SharedPreferencesAccessor summonSharedPreferencesAccessor(Context con){
		if(instance==null){
			synchronized(SharedPreferencesAccessor.class){
				if(instance==null){
					// Stores the application context, so the singleton does not keep the caller's
					// Context.
					instance = new SharedPreferencesAccessor(con.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Reads a string value from the given preferences file.
	 * @param fileName
	 * @param key
	 * @param defaultString
	 * @return
	 */
	public String getValue(String fileName,String key,String defaultString){
		synchronized(lockForValue){
			SharedPreferences sp = getSharedPreferences(fileName);
			if(sp==null){
				sp = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
				sps.put(fileName, sp);
			}
			// Returns defaultString when the key is absent from the file.
			String val = sp.getString(key, defaultString);
			return val;
		}
	}

	public void putValue(String fileName,String key,String value){
		synchronized(lockForValue){
			SharedPreferences sp = getSharedPreferences(fileName);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(key, value);
			// commit writes to disk synchronously before returning; its success flag is not
			// checked.
			edit.commit();
		}
	}

	public void removeValue(String fileName,String key){
		synchronized(lockForValue){
			SharedPreferences sp = getSharedPreferences(fileName);
			// An absent key leaves the file untouched, so no write happens.
			if(sp.contains(key)){
				SharedPreferences.Editor edit = sp.edit();
				edit.remove(key);
				edit.commit();
			}
		}
	}

	private SharedPreferences getSharedPreferences(String fileName){
		SharedPreferences sp = sps.get(fileName);
		if(sp==null){
			sp = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			sps.put(fileName, sp);
		}
		return sp;
	}
	


}
