/*
 * Base activity that, in onCreate, obtains the Sculptor and SharedPreferencesAccessor objects,
 * reads two configured file names and then makes sure an account value is stored. Stored data is
 * split across three preference files: application data, function data, and a per-user file named
 * by the current "account" value, so user data follows whichever account is recorded. A
 * main-looper Handler resets the loading indicators and root focus, then passes each message to
 * transmit, which subclasses override. Small itis helpers cast findViewById results, and goBack
 * and goSearch serve as click handlers.
 */
package com.dalberel.yunmei.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanritor.android.application.support.utils.SharedPreferencesAccessor;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.other.Search;

/**
 * 作为Activity对象的基类
 */
public abstract class BaseActivity extends FragmentActivity
{
	/**
	 * sculptor为工具对象，用于加载配置数据并做资源管理
	 */
	protected Sculptor sculptor;
	/**
	 * spa用于加载和存储用户数据
	 */
	protected SharedPreferencesAccessor spa;
	
	/**
	 * 收到主线程消息时，若该成员不可获取焦点，则恢复为可获取焦点
	 */
	protected View root;
	/**
	 * 指示界面正在读取数据，收到主线程消息时隐藏
	 */
	protected ProgressBar pb;
	/**
	 * 指示界面正在读取数据，收到主线程消息时关闭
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
	 * 主界面消息处理器
	 */
	protected final Handler myHandler = new Handler(Looper.getMainLooper())
	{
		// Every message, whatever its what value, first hides pb, dismisses pd if it is showing
		// and makes root focusable again; the null checks let a subclass leave any of these unset.
		@Override
		public void handleMessage(final Message msg)
		{
			if(pb != null) {
				pb.setVisibility(View.GONE);
			}
			if(null != pd && pd.isShowing()) {
				pd.dismiss();
			}
			if(null != root && !root.isFocusable()) {
				root.setFocusable(true);
			}
			transmit(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: sculptor and spa must exist before the file names are read, and
		// isVisitor needs applicationDataFileName because it calls loadApplicationData.
		sculptor = Sculptor.summonSculptor(getApplicationContext());
		spa = SharedPreferencesAccessor.summonSharedPreferencesAccessor(getApplicationContext());
		applicationDataFileName = sculptor.getItemValueByName("application_data_file");
		functionDataFileName = sculptor.getItemValueByName("function_data_file");
		// Called for its side effect: on first run it writes the visitor id as the account, so the
		// user-data methods have a file name to use.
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
		// returns true; any other stored account returns false.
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
		// The account value doubles as the preferences file name, so a visitor's data goes to the
		// file named by the visitor id; with no stored account the write is silently dropped.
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
	public String loadUserData(final String key, final String defaultValue) {
		String fileName = loadApplicationData("account", null);
		// With no stored account the default is returned without touching spa.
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
		// As with saving, removal happens only in the current account's file and does nothing when
		// no account is stored.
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
	 * The itis helpers look up views in the activity's content; an id that is missing gives null,
	 * and a view of a different widget type throws ClassCastException at the cast.
	 */
	protected Button itisButton(int id){
		return (Button) findViewById(id);
	}
	
	protected EditText itisEditText(int id){
		return (EditText) findViewById(id);
	}
	
	protected TextView itisTextView(final int id){
		return (TextView) findViewById(id);
	}
	
	protected ImageView itisImageView(final int id){
		return (ImageView) findViewById(id);
	}
	
	protected ListView itisListView(final int id){
		return (ListView) findViewById(id);
	}
	
	protected ProgressBar itisProgressBar(final int id){
		return (ProgressBar) findViewById(id);
	}
	
	/**
	 * 主线程消息处理器调用的方法
	 * 
	 * 处理当前Activity需要处理的消息
	 * @param msg 主线程消息
	 */
	protected void transmit(Message msg)
	{
	}
	
	/**
	 * 设置标题栏的“title”标签的内容为Intent对象传递过来的“title”属性
	 */
	protected void setTitle()
	{
		// A null or empty "title" extra leaves the title bar unchanged; the layout must contain
		// R.id.modle_title for setText to have a target.
		String name = getIntent().getStringExtra("title");
		if(!"".equals(name) && null != name)
		{
			TextView title = (TextView) findViewById(R.id.modle_title);	
			title.setText(name);
		}
	}
	
	/**
	 * 设置标题栏的“title”标签的内容
	 * 
	 * @param name 对应的字符串
	 */
	protected void setTitle(final String name)
	{
		// Same check as the no-argument version, but the text comes from the caller instead of the
		// Intent.
		if(!"".equals(name) && null != name)
		{
			TextView title = (TextView) findViewById(R.id.modle_title);	
			title.setText(name);
		}
	}
	
	/**
	 * 通用的返回事件监听器
	 * 
	 * @param view 触发监听器的控件
	 */
	public final void goBack(final View view)
	{
		// Public, void and taking one View, so it can be named as an android:onClick handler in a
		// layout.
		finish();
	}

	/**
	 * 通用的搜索事件监听器
	 * 
	 * @param view
	 */
	public final void goSearch(final View view)
	{
		// Search is started for a result with request code 4451, so its result reaches
		// onActivityResult under that code.
		startActivityForResult(new Intent(this, Search.class), 4451);
	}
}
