/*
 * Runs the startup splash screen and decides where the app goes next. After the SD card and
 * network checks pass, it shows a stored ad image with a one-second tick timer and checks the app
 * version with the server. The version check may offer an APK download. It then either shows the
 * guide or confirms login and fetches two user-info records. Every path ends in prepareGo, which
 * opens MainActivity at once or waits for the timer. The shared flags isTimeRunning, isInitFinish,
 * time and requestCount coordinate the timer with the network callbacks.
 */
package com.dalberel.yunmei.init.welcome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.AppUtils;
import com.lanritor.android.application.support.utils.NetworkUtils;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.SDCardUtils;
import com.baidu.android.pushservice.PushManager;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.init.guide.Guide;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.messagecenter.Utils;

import java.io.File;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class Welcome extends NetworkAccessActivity {

	private ImageView bg; //欢迎界面图片
	private ProgressBar bar;
	private Button skip;
	private ProgressDialog downLoadBar;
	/**
	 * isTimeRunning is true while the ad timer should keep ticking. isInitFinish is set when
	 * startup finished while ad time was left, so that a later tick opens the main screen.
	 */
	private boolean isTimeRunning, isInitFinish;
	/**
	 * requestCount counts finished user-info requests, two at most per getInfo call. time counts
	 * timer ticks.
	 */
	private int requestCount, time;
	private final static int delayTime = 5;
	/**
	 * Each run is one tick. For example, if startup finishes at tick 2, ticks 3 and 4 repost, and
	 * tick 5 (time >= delayTime with isInitFinish set) calls Go.
	 */
	private Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			time++;
			Log.i("欢迎界面定时器", new StringBuilder(String.valueOf(time)).toString());
			if (time >= delayTime && isInitFinish) {//初始化完成并且定时器也完成
				Go();
			} else if (isTimeRunning) {//仅仅定时器没有完成
				// While startup is unfinished, the timer keeps ticking past delayTime as long as
				// it is still running.
				myHandler.postDelayed(timerTask, 1000);
			} else {
				myHandler.removeCallbacks(timerTask);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the launch only brought an existing task to the front, this copy closes at once
		// instead of repeating the startup.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			setContentView(R.layout.welcom);
			isTimeRunning = false;
			isInitFinish=false;
			requestCount = 0;
			time = 0;
			initView();
			PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
		}
	}

	private void initView() {
		bar = (ProgressBar) findViewById(R.id.welcom_pb);
		TextView ver = (TextView) findViewById(R.id.welcome_text);
		ver.setText("版本号：" + AppUtils.getVersion(getBaseContext()));
		bg = (ImageView) findViewById(R.id.precursor_image);
		skip = (Button) findViewById(R.id.welcome_skip);
		// The skip button stays hidden until prepareGo finds startup finished while ad time is
		// left.
		skip.setVisibility(View.GONE);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Go();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Re-runs the startup checks. setIntent is not called here, so goCheckUpdate still reads
		// "needCheck" from the original launching intent.
		if (checkEnvironment()) {
			goOpenAdv();
			goCheckUpdate();
		}
	}

	@Override
	protected void load() {
		if (checkEnvironment()) {
			goOpenAdv();
			goCheckUpdate();
		}
	}

	private void goOpenAdv() {
		// The timer starts only when an ad image path is stored. Without one, isTimeRunning stays
		// false and prepareGo opens the main screen immediately.
		String filePath = loadApplicationData("welcomeAdvImageFilePath", null);
		if (filePath != null) {
			PictureLoader.loadImageFromLocal(this, filePath, bg);
			isTimeRunning = true;
			myHandler.postDelayed(timerTask, 1000);
		}
	}

	private void goCheckUpdate() {
		// Callers can pass "needCheck" false to skip the server version check. Every failure
		// callback below also falls through to the guide check, so a failed check never stops
		// startup.
		if (!getIntent().getBooleanExtra("needCheck", true)) {
			goCheckGudie();
		} else {
			Communication ci = getCommunication("checkVersion");
			ci.putValue("name", "yunmei");
			ci.putValue("type", "0");
			ci.setCbl(new CommunicateBackDefault(Welcome.this) {
				@Override
				public void succeedEnshrine(Communication ci) {
					super.succeedEnshrine(ci);
					JSONObject json = ci.getResultData().optJSONObject("data");
					if (checkVersion(json.optString("version"))) {
						goCheckGudie();
					} else {
						showUpdateDialog(json);
					}
				}

				@Override
				public void failureEnshrine(Communication ci) {
					super.failureEnshrine(ci);
					goCheckGudie();
				}

				@Override
				public void JSONExceptionEnshrine(Communication ci) {
					super.JSONExceptionEnshrine(ci);
					goCheckGudie();
				}

				@Override
				public void dataExceptionEnshrine(Communication ci) {
					super.dataExceptionEnshrine(ci);
					goCheckGudie();
				}

				@Override
				public void sessionLostEnshrine(Communication ci) {
					super.sessionLostEnshrine(ci);
					goCheckGudie();
				}
			});
			httpRequest(ci);
		}
	}

	private void goCheckGudie() {
		Log.i("欢迎界面goCheckVersion", new StringBuilder(String.valueOf(isTimeRunning)).toString());
		// The guide is skipped only when the stored "guide" value equals the current app version.
		// Otherwise Guide opens and this screen closes.
		if (checkVersion(loadApplicationData("guide", ""))) {
			goCheckIsLogin();
		} else {
			startActivity(new Intent(Welcome.this, Guide.class));
			finish();
		}
	}

	private void goCheckIsLogin() {
		Log.i("欢迎界面checkislogin", new StringBuilder(String.valueOf(isTimeRunning)).toString());
		// Visitors skip the login check and the user-info fetches.
		if (isVisitor()) {
			prepareGo();
		} else {
			Communication ifif = getCommunication("isLogin");
			ifif.setCbl(new CommunicateBackDefault(Welcome.this) {
				@Override
				public void succeedEnshrine(Communication ci) {
					super.succeedEnshrine(ci);
					getInfo();
				}

				@Override
				public void failureEnshrine(Communication ci) {
					// When the login check fails, the stored account is removed before the app
					// continues.
					deleteApplicationData("account");
					prepareGo();
				}

				@Override
				public void JSONExceptionEnshrine(Communication ci) {
					super.JSONExceptionEnshrine(ci);
					prepareGo();
				}

				@Override
				public void dataExceptionEnshrine(Communication ci) {
					super.dataExceptionEnshrine(ci);
					prepareGo();
				}

				@Override
				public void sessionLostEnshrine(Communication ci) {
					super.sessionLostEnshrine(ci);
					prepareGo();
				}
			});
			httpRequest(ifif);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isTimeRunning = false;
		myHandler.removeCallbacks(timerTask);
	}

	@Override
	public void finish() {
		super.finish();
		isTimeRunning = false;
		myHandler.removeCallbacks(timerTask);
	}

	/**
	 * Shows a two-button dialog when no network is found: one button opens wireless settings, and
	 * the other retries the startup checks.
	 */
	private void setNetwork() {
		// 自定义布局的Dialog
		final Dialog dialog = new Dialog(Welcome.this, R.style.dialog);
		dialog.setContentView(R.layout.set_network_dialog);
		Button left = (Button) dialog.findViewById(R.id.set_network_left);
		Button right = (Button) dialog.findViewById(R.id.set_network_right);
		TextView content = (TextView) dialog.findViewById(R.id.set_network_content);
		// 设置提示文案
		content.setText("没有检测到可用网络！是否设置？");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = null;
				//判断手机系统的版本 即API大于10 就是3.0或以上版本
				if (android.os.Build.VERSION.SDK_INT > 10) {
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				// Retrying through load() runs checkEnvironment again, so the dialog reappears if
				// there is still no network.
				load();
			}
		});
		dialog.show();
	}

	/**
	 * Sends both user-info requests back to back. Each success or failure callback increments
	 * requestCount and calls goMain, so whichever finishes second triggers prepareGo.
	 */
	private void getInfo() {
		Communication c = getCommunication("getOrdinaryUserInfo");
		c.setCbl(new CommunicateBackDefault(Welcome.this) {
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				saveUserData("ordinaryUserInfo", ci.getResultData().optJSONObject("data").toString());
				requestCount++;
				goMain();
			}

			@Override
			public void failureEnshrine(Communication ci) {
				requestCount++;
				goMain();
			}
		});
		httpRequest(c);
		Communication ci = getCommunication("getCommercialUserInfo");
		ci.setCbl(new CommunicateBackDefault(Welcome.this) {
			@Override
			public void succeedEnshrine(Communication ci) {
				super.succeedEnshrine(ci);
				saveUserData("commercialUserInfo", ci.getResultData().optJSONObject("data").toString());
				requestCount++;
				goMain();
			}

			@Override
			public void failureEnshrine(Communication ci) {
				// A failed commercial-info request removes any previously saved commercial data,
				// so stale info is not kept.
				deleteUserData("commercialUserInfo");
				requestCount++;
				goMain();
			}
		});
		httpRequest(ci);
	}

	/**
	 * Uses exact string equality, so "1.2" and "1.2.0" count as different versions.
	 */
	private boolean checkVersion(String serverVersion) {
		if (AppUtils.getVersion(getBaseContext()).equals(serverVersion)) {
			return true;
		}
		return false;
	}

	private void goMain() {
		Log.i("欢迎界面gomain", new StringBuilder(String.valueOf(isTimeRunning)).toString());
		if (requestCount >= 2) {
			prepareGo();
		}
	}

	private void prepareGo() {
		Log.i("欢迎界面prepargo", new StringBuilder(String.valueOf(isTimeRunning)).toString());
		// Example: with the ad timer running and time at 2, this only shows skip and sets
		// isInitFinish, and the tick at time 5 performs Go. With time at 5 or more, or no timer
		// running, it calls Go immediately.
		if (isTimeRunning && time < delayTime) {
			skip.setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);
			isInitFinish = true;
		} else {
			Log.i("欢迎界面prepareGo()", new StringBuilder(String.valueOf(time)).toString());
			Go();
		}
	}

	private void Go() {
		Log.i("欢迎界面go", new StringBuilder(String.valueOf(isTimeRunning)).toString());
		// Stopping the timer before leaving prevents a pending tick from calling Go a second time.
		isTimeRunning = false;
		myHandler.removeCallbacks(timerTask);
		startActivity(new Intent(Welcome.this, MainActivity.class));
		finish();
	}

	private boolean checkEnvironment() {
		// A missing SD card only toasts, while a missing network opens the settings dialog. Either
		// way startup goes no further until load() runs again.
		if (!SDCardUtils.isSDCardEnable()) {
			Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtils.isConnected(getBaseContext())) {
			setNetwork();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 升级提示
	 *
	 */
	private void showUpdateDialog(final JSONObject json) {
		//进度条对话框
		downLoadBar = new ProgressDialog(this);
		downLoadBar.setMessage("正在下载");
		downLoadBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downLoadBar.setCanceledOnTouchOutside(false);
		new AlertDialog.Builder(this)
				.setTitle("升级提示")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								goCheckGudie();
							}
						})
				.setPositiveButton("升级",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								downLoadBar.show();
								Communication ci = getCommunication("downLoadApk");
								// Only the last name segment of the server's "fileName" is kept,
								// and the file is saved in the app's yunmei/downLoad folder.
								final File file = new File(SDCardUtils
										.getSaveForeverPath("yunmei"
												+ File.separator + "downLoad"),
										new File(json.optString("fileName")).getName());
								ci.setModle(1);
								ci.putFile("save_file", file);
								ci.putValue("id", String.valueOf(json.optLong("id")));
								ci.setCbl(new CommunicateBackDefault(Welcome.this) {
									@Override
									public void succeedEnshrine(
											Communication ci) {
										super.succeedEnshrine(ci);
										downLoadBar.dismiss();
										// The installer is started and the splash closes, so the
										// main screen is not opened on this path.
										installApk(file);
										finish();
									}

									@Override
									public void failureEnshrine(Communication ci) {
										Toast.makeText(Welcome.this, "更新失败！", Toast.LENGTH_SHORT).show();
										goCheckGudie();
									}

									@Override
									public void JSONExceptionEnshrine(Communication ci) {
										Toast.makeText(Welcome.this, "更新失败！", Toast.LENGTH_SHORT).show();
										goCheckGudie();
									}

									@Override
									public void dataExceptionEnshrine(Communication ci) {
										Toast.makeText(Welcome.this, "更新失败！", Toast.LENGTH_SHORT).show();
										goCheckGudie();
									}

									@Override
									public void sessionLostEnshrine(Communication ci) {
										Toast.makeText(Welcome.this, "更新失败！", Toast.LENGTH_SHORT).show();
										goCheckGudie();
									}
								});
								downLoad(ci, downLoadBar, 3);
							}
						}).setCancelable(false).show();
	}

	/**
	 * 安装程序文件
	 *
	 * @param file 程序文件
	 */
	private void installApk(File file) {
		// Nothing is launched if the downloaded file is missing.
		if (file.exists()) {
			Intent intent = new Intent();
			// NEW_TASK lets the installer start even though this screen finishes right after the
			// call.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}
}
