/*
 * Activity base that runs network requests and decides when to load data. onCreate sets up a
 * thread pool and a map of per-class next-load times; onResume calls load on the first show, again
 * when the Shadow flag for this class is set, and otherwise, when enabled and due, calls
 * noopsycheLoad. httpRequest checks connectivity, offering network settings or a forced send, then
 * queues a NetworkThread that reports back through myHandler; transmit calls enshrine on the
 * Communication for message 2015. onDestroy stops every pooled thread.
 */
package com.dalberel.yunmei.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanritor.android.application.support.model.CommunicateThread;
import com.lanritor.android.application.support.model.CommunicateThreadPool;
import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.NetworkUtils;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.views.dialog.CustomProgressDialog;
import com.dalberel.yunmei.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于activity调用网络请求 此类也规定了对外需要实现的方法
 */
public abstract class NetworkAccessActivity extends BaseActivity implements NetworkAccess
{
	private CommunicateThreadPool pool;
	
	/**
	 * 是否是首次加载
	 */
	private boolean isFirstLoad;
	
	/**
	 * 是否采取无意识加载
	 */
	private boolean isNoopsycheLoad;
	/**
	 * Maps "<class name>_loadTime" to the earliest time in milliseconds when the next idle load
	 * may run; it is created per instance, so the limit restarts when the activity is recreated.
	 */
	private Map<String, Long> lastTime;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		lastTime = new HashMap<String, Long>();
		pool = new CommunicateThreadPool();
		isNoopsycheLoad = false;
		isFirstLoad = true;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(isFirstLoad){
			isFirstLoad = false;
			load();
		} else {
			// The flag is cleared before load, so one needReload request causes a single reload.
			if(((Shadow) getApplication()).getFlag(getClass().getName())){
				((Shadow) getApplication()).putFlag(getClass().getName(), false);
				load();	
			} else {
				if(needLoad()){
					// 30分钟内不再进行无意识加载
					lastTime.put(getClass().getName() + "_loadTime", System.currentTimeMillis() + 1800000L);
					noopsycheLoad();
				}
			}
		}
	}
	
	/**
	 * 执行加载，首次显示或被标记为需要重新加载时调用
	 */
	abstract protected void load();
	
	private void showData(final JSONObject data) {}
	
	@Override
	protected void onDestroy(){
		pool.stopAll();
		super.onDestroy();
	}
	
	/**
	 * 启用无意识加载
	 */
	protected void enableNoopsycheLoad(){
		isNoopsycheLoad = true;
	}
	
	/**
	 * 禁用无意识加载
	 */
	protected void disableNoopsycheLoad(){
		isNoopsycheLoad = false;
	}

	
	/**
	 * Description: 判断是否需要加载当前数据<br>
	 * <br>
	 * 该方法会根据设定的最小加载时间间隔判断是否可以进行当前数据加载操作。
	 * 
	 * @return 如果未启用无意识加载，返回false；反之，根据上一次加载时间判断是否可以进行加载操作。
	 */
	private boolean needLoad(){
		// With isNoopsycheLoad false, the default set in onCreate, this returns false.
		if(isNoopsycheLoad) {
			Long time = lastTime.get(getClass().getName() + "_loadTime");
			if(time == null || System.currentTimeMillis() > time) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 无意识加载
	 */
	private void noopsycheLoad() {
		
	}

	
	/**
	 * 标记指定页面需要重新加载，下一次显示该页面时进行数据的重新加载
	 * 
	 * @param y 需要重新加载页面的Class对象
	 */
	protected void needReload(Class<?> y){
		((Shadow) getApplication()).putFlag(y.getName(), true);
	}
	
	/**
	 * 发起网络请求
	 * 
	 * 如果没有可用网络，会弹出对话框，用户可选择打开网络设置界面，或直接继续提交请求
	 * @param ci 通信参数对象
	 */
	@Override
	public void httpRequest(final Communication ci)
	{
		Reporter.i(ci.getUrl(), ci.toString());
		if(!NetworkUtils.isConnected(getBaseContext()))
		{
			setNetwork(ci);
			return;
		}
		toRequest(ci);
	}
	
	private void toRequest(Communication ci){
		// A progress dialog is created only when the Communication has none and carries a what
		// text.
		if(ci.getPd() == null && ci.getWhat() != null)
		{
			ci.setPd(CustomProgressDialog.show(this, ci.getWhat(), true, null));
		}
		// Passing myHandler makes results come back on the main thread, where the handler resets
		// the indicators and calls transmit.
		CommunicateThread thread = new NetworkThread(this, ci, myHandler);
		pool.execute(thread);
	}

	public void downLoad(Communication ci, ProgressDialog pd, int planValue)
	{
		ci.setPd(pd);
		// Unlike httpRequest, this queues the request directly with the caller's ProgressDialog
		// and no connectivity check.
		CommunicateThread thread = new NetworkThread(this, ci, myHandler);
		pool.execute(thread);
	}
	
	/**
	 * Description: 主线程消息处理器调用的方法<br>
	 * 
	 * @param msg 主线程消息
	 */
	@Override
	protected void transmit(final Message msg) {
		// Only what 2015 is handled: obj is cast to Communication and its enshrine is called;
		// other values are ignored.
		switch(msg.what)
		{
		case 2015:
			((Communication) msg.obj).enshrine();
			break;
		}
	}
	
	@Override
	public Communication getCommunication(final String command){
		return sculptor.getCommunication(command);
	}
	
	private void setNetwork(final Communication ci) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.set_network_dialog);
		final Button left = (Button) dialog.findViewById(R.id.set_network_left);
		final Button right = (Button) dialog.findViewById(R.id.set_network_right);
		final TextView message = (TextView) dialog.findViewById(R.id.set_network_content);
		message.setText("没有检测到可用网络！是否设置？");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// API levels above 10 use the wireless settings action string; older ones target
				// the WirelessSettings component directly.
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent("android.settings.WIRELESS_SETTINGS");
				} else {
					intent = new Intent();
					ComponentName comp = new ComponentName("com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				// The dialog stays open after settings is launched, so the user can come back and
				// press the other button to send.
				startActivity(intent);
				}
			});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Sends without checking connectivity again.
				toRequest(ci);
				}
			});
		dialog.show();
    }
}
