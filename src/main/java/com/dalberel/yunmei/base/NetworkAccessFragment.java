/*
 * Base fragment that runs network requests through its own CommunicateThreadPool and decides on
 * each resume whether the subclass must load again. The first onResume always calls load(). Later
 * resumes call load() when another page has set this class's flag on the Shadow application
 * through needReload. Otherwise they take the timed path, which is enabled with
 * enableNoopsycheLoad. httpRequest checks connectivity first and ends in toRequest, which queues a
 * NetworkThread bound to myHandler. Results come back through transmit.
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

public abstract class NetworkAccessFragment extends BaseFragment
		implements NetworkAccess {

	/**
	 * Set true in onCreate and cleared on the first onResume, so the first load runs once per
	 * fragment instance.
	 */
	private boolean isFirstLoad;
	private boolean isNoopsycheLoad;
	/**
	 * Keyed by class name plus "_loadTime"; holds the earliest time in milliseconds at which the
	 * timed load may run again.
	 */
	private Map<String, Long> lastTime;
	private CommunicateThreadPool pool;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastTime = new HashMap<String, Long>();
		pool = new CommunicateThreadPool();
		isNoopsycheLoad = false;
		isFirstLoad = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (isFirstLoad) {
			isFirstLoad = false;
			load();
		} else {
			// The flag is keyed by this runtime subclass's name, matching what needReload(clazz)
			// writes with clazz.getName(); it is reset to false before load() so one request gives
			// one reload.
			if (((Shadow) home.getApplication()).getFlag(getClass().getName())) {
				// 被别处页面强制加载数据时
				((Shadow) home.getApplication()).putFlag(getClass().getName(),
						false);
				load();
			} else if (needLoad()) {
				// 如果子类设定了征听模式则监测时间后判定是否需要征听加载
				lastTime.put(getClass().getName() + "_loadTime",
						System.currentTimeMillis() + 1000 * 30 * 60);
				// The deadline stored just above is now plus 30 minutes (1000 * 30 * 60 =
				// 1,800,000 ms), so needLoad returns false on resumes within that window.
				noopsycheLoad();
			}
		}
	}

	@Override
	public void onDestroy() {
		// The pool is created per fragment in onCreate, so its threads are handed to stopAll
		// before the fragment goes away.
		pool.stopAll();
		super.onDestroy();
	}

	/**
	 * 允许征听加载数据
	 */
	protected void enableNoopsycheLoad() {
		isNoopsycheLoad = true;
	}

	/**
	 * 禁止征听加载数据
	 */
	protected void disableNoopsycheLoad() {
		isNoopsycheLoad = false;
	}

	/**
	 * 判断是否在需要征听加载
	 */
	private boolean needLoad() {
		// True only when the timed mode is enabled and either no deadline is stored yet or the
		// current time has passed it.
		if (isNoopsycheLoad) {
			Long time = lastTime.get(getClass().getName() + "_loadTime");
			if (time != null) {
				if (System.currentTimeMillis() > time) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}

		} else {
			return false;
		}
	}

	/**
	 * 征听处理方法
	 */
	private void noopsycheLoad() {
	};

	/**
	 * 强制加载数据
	 */
	protected void needReload(Class<?> clazz) {
		((Shadow) home.getApplication()).putFlag(clazz.getName(), true);
	}

	/**
	 * 重写父类方法
	 */
	@Override
	public void httpRequest(final Communication cf) {
		Reporter.i(cf.getUrl(), cf.toString());
		if (!NetworkUtils.isConnected(home)) {
			// 当没有可用网络链接时激发
			setNetwork(cf);
		} else {
			toRequest(cf);
		}
	}

	private void toRequest(final Communication cf) {

		cf.setModle(0);

		// A progress dialog is created only when the Communication has none and carries a what
		// value; a dialog the caller supplied is kept.
		if (cf.getPd() == null && cf.getWhat() != null) {
			cf.setPd(CustomProgressDialog.show(home, cf.getWhat(), true, null));
		}

		CommunicateThread thread = new NetworkThread(home, cf, myHandler);
		pool.execute(thread);

	}

	public void downLoad(Communication cf, ProgressDialog pd, int planValue) {

		// Unlike toRequest, this skips the connectivity check and setModle and installs the given
		// dialog directly.
		cf.setPd(pd);
		CommunicateThread thread = new NetworkThread(home, cf, myHandler);
		pool.execute(thread);
	}

	@Override
	protected void transmit(Message msg) {
		switch (msg.what) {
		// Only message code 2015 is acted on; every other what value falls through untouched.
		case 2015:
			((Communication) msg.obj).enshrine();
			break;
		default:
			break;
		}

	}

	@Override
	public Communication getCommunication(String interfaceName) {
		return sculptor.getCommunication(interfaceName);
	}

	private void setNetwork(final Communication cf) {
		// The left button opens system wireless settings; the right button closes the dialog and
		// sends the request without checking connectivity again.
		final Dialog dialog = new Dialog(home, R.style.dialog);
		dialog.setContentView(R.layout.set_network_dialog);
		Button left = (Button) dialog.findViewById(R.id.set_network_left);
		Button right = (Button) dialog.findViewById(R.id.set_network_right);
		TextView t = (TextView) dialog.findViewById(R.id.set_network_content);
		t.setText("没有检测到可用网络！是否设置？");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				if (Build.VERSION.SDK_INT > 10) { // 3.0以上
					intent = new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					// Older API levels have no usable settings action here, so the settings
					// component is addressed by package and class name with a VIEW action.
					intent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				toRequest(cf);
			}
		});
		dialog.show();
	}

	/**
	 * Runs from onResume on first display and on forced reloads; subclasses start their requests
	 * here.
	 */
	protected abstract void load();

}
