/*
 * Fragment counterpart of the base activity: in onCreate it takes the host activity, obtains the
 * same Sculptor and SharedPreferencesAccessor objects from the application context, reads the two
 * configured file names and ensures an account is stored. Data is kept in application, function
 * and per-account preference files, the last named by the stored account. A main-looper Handler
 * hides pb and dismisses pd before handing each message to transmit. Subclasses must supply icon
 * and name resources and must set root before using the itis lookups.
 */
package com.dalberel.yunmei.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanritor.android.application.support.utils.SharedPreferencesAccessor;

public abstract class BaseFragment extends Fragment
{
	/**
	 * Assigned in onCreate from getActivity, so it is null before onCreate; subclasses use it
	 * wherever a Context is needed.
	 */
	protected Activity home;
	/**
	 * sculptor为工具对象，用于加载配置数据并做资源管理
	 */
	protected Sculptor sculptor;
	/**
	 * spa用于加载和存储用户数据
	 */
	protected SharedPreferencesAccessor spa;
	
	/**
	 * Fragment的根视图，itis系列方法从中查找控件
	 */
	protected View root;
	/**
	 * 指示Fragment正在读取数据，收到主线程消息时隐藏
	 */
	protected ProgressBar pb;
	/**
	 * 指示Fragment正在读取数据，收到主线程消息时关闭
	 */
	protected Dialog pd;
	
	/**
	 * 当前应用程序数据的默认文件名
	 */
	private String applicationDataFileName;
	/**
	 * 功能数据文件名
	 */
	private String functionDataFileName;
	
	/**
	 * 主线程消息处理器
	 */
	protected final Handler myHandler = new Handler(Looper.getMainLooper())
	{
		// Unlike the activity's handler, this one does not restore root focus; only the two
		// loading indicators are reset before transmit.
		@Override
		public void handleMessage(Message msg)
		{
			if(pb != null) {
				pb.setVisibility(View.GONE);
			}
			if(null != pd && pd.isShowing()) {
				pd.dismiss();
			}
			transmit(msg);
		}
	};
	
	/**
	 * 传递主线程消息
	 * 
	 * 通过重载该方法，实现Fragment必要的功能：消息分发
	 * 
	 * @param msg 消息
	 */
	protected void transmit(Message msg) {}
	
	/**
	 * 返回Fragment的Pass图标资源
	 */
	public abstract int getFragmentPassIco();
	
	/**
	 * 返回Fragment的Active图标资源
	 */
	public abstract int getFragmentIco();
	
	/**
	 * 返回Fragment的标记标签资源
	 */
	public abstract int getFragmentName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// home must be assigned before the next lines, which take the application context from it.
		home = getActivity();
		sculptor = Sculptor.summonSculptor(home.getApplicationContext());
		spa = SharedPreferencesAccessor.summonSharedPreferencesAccessor(home.getApplicationContext());
		applicationDataFileName = sculptor.getItemValueByName("application_data_file");
		functionDataFileName = sculptor.getItemValueByName("function_data_file");
		// Called for its side effect of writing the visitor id as the account on first run.
		isVisitor();
	}
	
	/**
	 * 指示当前用户是否是访客
	 * 
	 * 这是一个懒判定，如果判断出当前还没有登录过任何账号，系统会自动设置为访客身份，此时
	 * 返回true；否则，判断应用程序数据中的当前账号是否为访客
	 * @return 没有在应用程序数据中找到对应账号或者该账号是访客，返回true，否则返回false
	 */
	protected boolean isVisitor()
	{
		// Example: no stored account writes the visitor id and returns true; a stored visitor id
		// returns true; any other account returns false.
		boolean flag = true;
		String account = loadApplicationData("account", null);
		if (null == account) {	
			saveApplicationData("account", "com.dalberel.yunmei.visitor");
		} else if (!"com.dalberel.yunmei.visitor".equals(account))
		{
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 保存应用程序数据
	 * 
	 * @param key 键值
	 * @param value 对应的值
	 */
	protected void saveApplicationData(final String key, final String value) {
		spa.putValue(applicationDataFileName, key, value);
	}
	
	/**
	 * 加载应用程序数据
	 * 
	 * @param key 键值
	 * @param defaultValue 默认值
	 * @return 如果没有找到该键值，返回默认值
	 */
	protected String loadApplicationData(final String key, final String defaultValue) {
		return spa.getValue(applicationDataFileName, key, defaultValue);
	}
	
	/**
	 * 删除应用程序数据
	 * @param key 键值
	 */
	protected void deleteApplicationData(final String key) {
		spa.removeValue(applicationDataFileName, key);
	}
	
	/**
	 * 保存用户数据
	 * 
	 * @param key 键值
	 * @param value 对应的值
	 */
	protected void saveUserData(final String key, final String value) {
		// The stored account value is used as the preferences file name; with no account stored
		// the value is not saved.
		String fileName = loadApplicationData("account", null);
		if(null != fileName) {
			spa.putValue(fileName, key, value);
		}
	}
	
	/**
	 * 加载用户数据
	 * 
	 * @param key 键值
	 * @param defaultValue 默认值
	 * @return 如果没有找到该键值，返回默认值
	 */
	protected String loadUserData(final String key, final String defaultValue) {
		String fileName = loadApplicationData("account", null);
		// With no stored account the default is returned without reading any file.
		if(null == fileName) {
			return defaultValue;
		}
		return spa.getValue(fileName, key, defaultValue);
	}
	
	/**
	 * 删除用户数据
	 * @param key 键值
	 */
	protected void deleteUserData(final String key) {
		// Removes the key only from the current account's file, and does nothing when no account
		// is stored.
		String fileName = loadApplicationData("account", null);
		if(null != fileName) {
			spa.removeValue(fileName, key);
		}
		
	}
	
	/**
	 * 保存功能数据
	 * 
	 * @param key 键值
	 * @param value 对应的值
	 */
	protected void saveFunctionData(final String key, final String value) {
		spa.putValue(functionDataFileName, key, value);
	}
	
	/**
	 * 加载功能数据
	 * 
	 * @param key 键值
	 * @param defaultValue 默认值
	 * @return 如果没有找到该键值，返回默认值
	 */
	protected String loadFunctionData(final String key, final String defaultValue) {
		return spa.getValue(functionDataFileName, key, defaultValue);
	}
	
	/**
	 * 删除功能数据
	 * @param key 键值
	 */
	protected void deleteFunctionData(final String key) {
		spa.removeValue(functionDataFileName, key);
	}
	
	/**
	 * Lookups search only inside root, so root must be assigned first; a null root makes every
	 * itis call throw NullPointerException.
	 */
	protected Button itisButton(int id){
		return (Button) root.findViewById(id);
	}
	
	protected EditText itisEditText(int id){
		return (EditText) root.findViewById(id);
	}
	
	protected TextView itisTextView(final int id){
		return (TextView) root.findViewById(id);
	}
	
	protected ImageView itisImageView(final int id){
		return (ImageView) root.findViewById(id);
	}
	
	protected ListView itisListView(final int id){
		return (ListView) root.findViewById(id);
	}
	
	protected ProgressBar itisProgressBar(final int id){
		return (ProgressBar) root.findViewById(id);
	}
}
