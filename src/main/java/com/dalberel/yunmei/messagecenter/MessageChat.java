/*
 * Runs a one-to-one chat screen. Stored rows and server messages come into a MessageChatAdapter
 * through MessageManager, and the screen sends text, image and voice messages. Each outgoing
 * message is first added as an "isEasy" placeholder row, and its adapter index goes to sendMessage
 * so the listener can later mark that row sent (1) or failed (2). Holding the press-and-say button
 * records voice: a long press shows the popup and starts recording, amplitude is polled every 300
 * ms with a two-minute cap, and lifting the finger stops and sends. The listener is registered in
 * onResume and cleared in onPause, and the newest ten rows are stored per contact on pause and
 * finish.
 */
package com.dalberel.yunmei.messagecenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.SDCardUtils;
import com.lanritor.android.application.support.utils.SoundUtil;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.lanritor.android.application.support.views.dialog.CustomProgressDialog;
import com.lidroid.xutils.BitmapUtils;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.TalkingListView;
import com.dalberel.yunmei.base.TalkingListView.CustomListViewListener;
import com.dalberel.yunmei.messagecenter.MessageManager.MessageListener;
import com.dalberel.yunmei.messagecenter.MessageManager.MessageType;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageChat extends NetworkAccessActivity {
	protected TalkingListView list;
	protected MessageChatAdapter adapter;
	/**
	 * Number of older messages asked for on each pull-to-refresh.
	 */
	protected int maxLoding = 20;
	private BitmapUtils bu;
	private MessageManager mm;
	private Communication getImageCommunication;

	private String anotherUrl;//另一方头像
	private String aloneUrl;//自己头像

	private ImageView addFile;
	private Button send;
	private EditText content;
	private String aloneId;
	private String anotherId;
	private int type;

	/**
	 * Crop output size in pixels, used with a 1:1 aspect so images end up 500x500.
	 */
	private int cropX = 500;
	private int cropY = 500;

	/**
	 * The camera result comes back under imageRequest and is then cropped under
	 * imageRequestCroped; a gallery pick crops itself and returns imageRequestCroped directly.
	 */
	public static final int imageRequestCroped = 1150;
	public static final int imageRequest = 1250;

	private AlertDialog dialog;

	private Button voice;
	private Button say;
	private PopupWindow pop;
	private ImageView volume;
	private TextView voiceTime;
	private TextView voiceText;
	private ProgressBar pb;
	private SoundUtil mSoundUtil;
	private String voiceFilePath;

	private VoiceRcdTimeTask mVoiceRcdTimeTask;
	/**
	 * Start value of the seconds counter, its tick period in ms and the delay before the first
	 * tick.
	 */
	private int mRcdStartTime = 0;
	private int mRcdVoiceDelayTime = 1 * 1000;
	private int mRcdVoiceStartDelayTime = 300;

	/**
	 * Set only while a recording runs; stopRecord shuts it down and nulls it so the next
	 * startRecord builds a fresh one.
	 */
	private ScheduledExecutorService mExecutor;

	/**
	 * The timer task runs on the executor thread, so the label update is posted to the UI thread.
	 */
	public void updateTimes(final int time) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				voiceTime.setText(getVoiceRecorderTime(time));
			}
		});

	}

	/**
	 * Splits seconds into minutes and seconds: 45 gives "45", 75 gives "1:15" and 65 gives "1:5".
	 */
	public static String getVoiceRecorderTime(int time) {
		int minute = time / 60;
		int second = time % 60;
		return minute == 0 ? String.valueOf(second) : minute + ":" + second;
	}

	/**
	 * Counts elapsed seconds; with start 0 the first tick, 300 ms after recording starts, shows 1.
	 */
	private class VoiceRcdTimeTask implements Runnable {

		int time = 0;

		public VoiceRcdTimeTask(int startTime) {
			time = startTime;
		}

		@Override
		public void run() {
			time++;
			updateTimes(time);

		}

	}

	/**
	 * Records to a file path that SoundUtil derives from aloneId, arms the two-minute cap (120000
	 * ms) and starts amplitude polling. The timer is only scheduled when no executor exists, so a
	 * second call cannot stack timers.
	 */
	private void startRecord() {
		if (mSoundUtil != null) {
			voiceFilePath = mSoundUtil.getFilePath(MessageChat.this, aloneId);
			mSoundUtil.startRecord(MessageChat.this, voiceFilePath);

			myHandler.postDelayed(mSleepTask, 120000);
			myHandler.postDelayed(mPollTask, 300);
			mVoiceRcdTimeTask = new VoiceRcdTimeTask(mRcdStartTime);
			if (mExecutor == null) {
				mExecutor = Executors.newSingleThreadScheduledExecutor();
				mExecutor.scheduleAtFixedRate(mVoiceRcdTimeTask,
						mRcdVoiceStartDelayTime, mRcdVoiceDelayTime,
						TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * Fires when the two-minute cap is reached; it closes the popup and stops without sending.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			if (pop.isShowing()) {
				pop.dismiss();
			}
			stopRecord(false);
			ToastMaker.showShort(MessageChat.this, "录音时间超过两分钟！");
		}
	};
	/**
	 * Re-posts itself every 300 ms until stopRecord removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSoundUtil.getAmplitude();
			updateDisplay(amp);
			myHandler.postDelayed(mPollTask, 300);
		}
	};

	/**
	 * Removes both handler callbacks first so neither can fire after the recorder stops, then
	 * resets the volume image and stops the timer and the recorder. Only when isSend is true is
	 * the file added as an AUDIO placeholder and sent.
	 */
	private void stopRecord(boolean isSend) throws IllegalStateException {
		myHandler.removeCallbacks(mSleepTask);
		myHandler.removeCallbacks(mPollTask);
		volume.setImageResource(R.drawable.amp1);
		if ((mExecutor != null) && !mExecutor.isShutdown()) {
			mExecutor.shutdown();
			mExecutor = null;
		}
		if (mSoundUtil != null) {
			mSoundUtil.stopRecord();
		}
		if (isSend) {

			// The index returned by addData is the id that sendMessageSucceed and
			// sendMessageFailed use to find this row.
			int i = adapter.addData(getEasyData(type, MessageType.AUDIO, voiceFilePath, anotherId));
			mm.sendMessage(i, type, MessageType.AUDIO, voiceFilePath, anotherId);
			list.setSelection(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_chat);
		// Order matters: the manager, the image cache and the "loadImageByUrl" communication must
		// exist before initView wires listeners that use them. initVoice builds the popup and
		// volume view that recording needs.
		mm = MessageManager.summonMessageManager(this);
		bu = new BitmapUtils(this, SDCardUtils.getSaveLongPath(this));
		getImageCommunication = getCommunication("loadImageByUrl");
		mSoundUtil = SoundUtil.getInstance();
		initView();
		initVoice();
	}

	private void initVoice() {

		View view = LayoutInflater.from(this).inflate(R.layout.voice_layout,
				null);
		volume = (ImageView) view.findViewById(R.id.voice_volume);
		voiceTime = (TextView) view.findViewById(R.id.voice_rcd_time);
		voiceText = (TextView) view.findViewById(R.id.voice_rcd_text);
		pb = (ProgressBar) view.findViewById(R.id.voice_rcd_pb);
		// Full-screen focusable popup shown while recording.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pop.setFocusable(true);

	}

	@Override
	protected void onResume() {
		// Receives messages for this contact only while the screen is in the foreground.
		mm.setMlistener(anotherId, mListener);
		super.onResume();
	}

	@Override
	protected void onPause() {
		saveLastData();
		// Clears the listener so callbacks stop reaching a paused screen.
		mm.setMlistener(null, null);
		super.onPause();
	}

	private void initView() {
		setTitle("消息中心");
		try {
			// type defaults to 1; 1 reads the ordinary user profile and 2 the commercial one, and
			// any other value leaves aloneId and aloneUrl unset.
			type = getIntent().getIntExtra("type", 1);
			switch (type) {
			case 1:
				JSONObject user = new JSONObject(loadUserData(
						"ordinaryUserInfo", null));
				aloneUrl = user.optString("portraitUrl");// 自己头像
				aloneId = user.optString("id");
				break;
			case 2:
				JSONObject userCommerce = new JSONObject(loadUserData(
						"commercialUserInfo", null));
				aloneUrl = userCommerce.optString("logoUrl");
				aloneId = userCommerce.optString("id");
				break;
			default:
				break;
			}
			anotherId = getIntent().getStringExtra("anotherId");
			anotherUrl = getIntent().getStringExtra("anotherUrl");
		} catch (JSONException e) {
			Reporter.e("initView()", e);
		}
		list = (TalkingListView) findViewById(R.id.message_listview);
		// The adapter starts empty and is filled by load() and the listener callbacks.
		adapter = new MessageChatAdapter(this, aloneId, aloneUrl, anotherUrl,
				new LinkedList<JSONObject>(), type);
		// Loading at the bottom is off; only pull-to-refresh at the top fetches older messages.
		list.setPullLoadEnable(false);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List position 1 maps to adapter item 0, and positions outside the adapter are
				// ignored.
				int p = position - 1;
				if (p >= 0 && p < adapter.getCount()) {
					JSONObject data = (JSONObject) adapter.getItem(p);
					// senderid is read as a long and compared as text with aloneId to tell the
					// other party's messages from our own.
					if (!aloneId.equals(String.valueOf(data.optLong("senderid")))) {
						switch (MessageType.values()[data.optInt("contenttype")]) {
						case IMAGE:
							// The disk cache key is the loadImageByUrl address plus "?url=" plus
							// the message content.
							File f = bu.getBitmapFileFromDiskCache(getImageCommunication
									.getUrl() + "?url=" + data.optString("content"));
							if (f != null) {
								Intent it = new Intent(Intent.ACTION_VIEW);
								it.setDataAndType(Uri.fromFile(f), "image/*");
								startActivity(it);
							}
							break;
						default:
							break;
						}
					} else {
						switch (MessageType.values()[data.optInt("contenttype")]) {
						case IMAGE:
							Intent it = new Intent(Intent.ACTION_VIEW);
							// Our own unconfirmed placeholders hold a local file path in content,
							// so the file is opened directly; server rows go through the image
							// cache.
							if (data.has("isEasy")) {
								File f = new File(data.optString("content"));
								if (f != null) {
									it.setDataAndType(Uri.fromFile(f), "image/*");
								}
							} else {
								File f = bu.getBitmapFileFromDiskCache(getImageCommunication.getUrl() + "?url="
										+ data.optString("content"));
								if (f != null) {
									it.setDataAndType(Uri.fromFile(f), "image/*");
								}
							}
							// The viewer starts only if a file was found.
							if (it.getData() != null) {
								startActivity(it);
							}
							break;
						default:
							break;
						}
					}
				}
			}
		});
		list.setCustomListViewListener(new CustomListViewListener() {
			@Override
			public void onRefresh() {
				// The adapter's end time is the cursor for older messages, and the reply arrives
				// in messageList.
				mm.getManyMessages(maxLoding, anotherId, adapter.getEndTime(), type);
			}

			@Override
			public void onLoadMore() {
			}
		});

		addFile = itisImageView(R.id.add_file);
		addFile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDailog(imageRequest, imageRequestCroped);
			}
		});
		send = itisButton(R.id.send);
		voice = itisButton(R.id.talking_voice);
		say = itisButton(R.id.press_and_say);
		// The tag holds the current mode: false means the text field shows and true means the
		// press-and-say button shows; each click flips it.
		voice.setTag(false);
		content = itisEditText(R.id.et_sendmessage);
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				Log.i("输入框", arg1 + ":" + arg2 + ":" + arg3);
				// An empty field brings back the attach button; any text shows send.
				if (arg0.length() <= 0) {
					addFile.setVisibility(View.VISIBLE);
					send.setVisibility(View.GONE);
				} else {
					addFile.setVisibility(View.GONE);
					send.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = content.getText().toString();
				// Empty input is ignored.
				if (value != null && !"".equals(value)) {
					int i = adapter.addData(getEasyData(type, MessageType.TEXT, value, anotherId));
					mm.sendMessage(i, type, MessageType.TEXT, value, anotherId);
					list.setSelection(i);
					// Clearing the field makes the text watcher bring the attach button back.
					content.setText("");
				}
			}
		});
		voice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isVoice = (Boolean) v.getTag();
				if (isVoice) {
					voice.setBackgroundResource(R.drawable.make_voice);
					content.setVisibility(View.VISIBLE);
					say.setVisibility(View.GONE);
				} else {
					voice.setBackgroundResource(R.drawable.make_text);
					say.setVisibility(View.VISIBLE);
					content.setVisibility(View.GONE);
				}
				v.setTag(!isVoice);
			}
		});
		say.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				try {
					// Any exception while setting up the recorder closes the popup and shows the
					// microphone-unavailable toast.
					SoundUtil.initMedia();
					if (pop != null) {
						if (!pop.isShowing()) {
							pop.showAtLocation(list, Gravity.CENTER, 0, 0);
						}
						startRecord();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					if (pop != null && pop.isShowing()) {
						pop.dismiss();
					}
					ToastMaker.showShort(MessageChat.this, "麦克风不可用");
				}
				return false;
			}
		});
		say.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs on every touch event and returns false, so the long-click detection still
				// gets the events.
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(MessageChat.this, "SD卡无法使用！", Toast.LENGTH_LONG)
							.show();
				} else {
					switch (event.getAction()) {
					// Only sends if the popup is showing, that is if a long press actually started
					// recording; a short tap does nothing.
					case MotionEvent.ACTION_UP:
						if (pop.isShowing()) {
							pop.dismiss();
							stopRecord(true);
						}
						break;
					// A cancelled gesture stops without sending.
					case MotionEvent.ACTION_CANCEL:
						if (pop.isShowing()) {
							pop.dismiss();
							stopRecord(false);
						}
						break;
					}
				}
				return false;
			}
		});
		list.setAdapter(adapter);
	}

	/**
	 * Builds the local placeholder row: sendStatus 0 is pending, isEasy marks it as local, and
	 * createtime is the current time.
	 */
	private JSONObject getEasyData(int t, MessageType mt, String value, String another) {
		JSONObject sto = null;
		try {
			sto = new JSONObject();
			sto.put("isEasy", true);
			sto.put("sendStatus", 0);
			sto.put("createtime", System.currentTimeMillis());
			sto.put("content", value);
			sto.put("senderid", aloneId);
			sto.put("receiverid", another);
			sto.put("type", t);
			// The ordinal is read back through MessageType.values()[...] in onItemClick, so the
			// enum order must stay stable.
			sto.put("contenttype", mt.ordinal());
		} catch (JSONException e) {
			Reporter.e("getEasyData()", e);
		}
		return sto;
	}

	@Override
	protected void load() {
		// Stored rows appear first; the progress dialog then stays up until allNewMessage
		// dismisses it.
		loadLastData();
		pd = CustomProgressDialog.show(this, "正在加载消息...", true, null);
		// 请求获得所有服务器新消息
		mm.getAllNewMessage(anotherId, type);
	}

	@Override
	public void finish() {
		saveLastData();
		super.finish();
	}

	private void loadLastData() {
		// Per-contact key; it must match the one saveLastData writes.
		String value = loadUserData("user_message_chat_" + anotherId, null);
		if (value != null) {
			try {
				JSONArray ja = new JSONArray(value);
				adapter.updateDataFirst(ja);
			} catch (JSONException e) {
				Reporter.e("loadLastData()", e);
			}
		}
	}

	private void saveLastData() {
		// Only the newest 10 rows are kept between visits.
		saveUserData("user_message_chat_" + anotherId, adapter.getNewestData(10).toString());
	}

	/**
	 * Ends the refresh state and stamps the refresh time after a history reply.
	 */
	private void onLoad() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime(TimeTurner.getCreateTime());
	}

	private void showDailog(final int cameraRequestCode, final int pickRequestCode) {
		String sdPath = SDCardUtils.getSaveForeverPath("advimage");
		// A null path means storage is unavailable, so no dialog is shown.
		if (sdPath == null) {
			Toast.makeText(getApplicationContext(), "sd卡不能使用", Toast.LENGTH_SHORT).show();
		} else {
			// The file is named by the current time in ms. Its path is stored under "chooseImage"
			// so onActivityResult can find it even if the screen is rebuilt while the camera runs.
			final File file = new File(sdPath, System.currentTimeMillis() + ".jpg");
			saveUserData("chooseImage", file.getPath());
			dialog = new AlertDialog.Builder(this).setItems(new String[] { "相机", "相册" }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 is the camera; any other item is the gallery with cropping.
					if (which == 0) {
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						// 指定调用相机拍照后照片的储存路径
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(intent, cameraRequestCode);
					} else {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						intent.putExtra("crop", "true");
						// aspectX aspectY 是宽高的比例
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						// outputX,outputY 是裁剪图片宽高
						intent.putExtra("outputX", cropX);
						intent.putExtra("outputY", cropY);
						startActivityForResult(intent, pickRequestCode);
					}
				}
			}).create();

			if (!dialog.isShowing())
				dialog.show();
		}
	}

	// 裁剪图片
	private void cropImageUri(String str, int REQUESTCODE) {
		// The crop output is written back over the same file, so the stored path stays valid for
		// sending.
		Uri uri = Uri.fromFile(new File(str));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是裁剪图片宽高
		intent.putExtra("outputX", cropX);
		intent.putExtra("outputY", cropY);
		startActivityForResult(intent, REQUESTCODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Registers the listener again before handling the result so the send callbacks reach this
		// screen.
		mm.setMlistener(anotherId, mListener);
		if (resultCode == RESULT_OK) {
			// The path stored by showDailog; with no stored path there is nothing to send.
			String uri = loadUserData("chooseImage", null);// 恢复数据

			if (uri == null) {
				return;
			}
			switch (requestCode) {
			// 图片裁剪
			case imageRequestCroped: {
				// The cropped image is sent as an IMAGE placeholder and the stored path is then
				// cleared.
				int i = adapter.addData(getEasyData(type, MessageType.IMAGE, uri, anotherId));
				mm.sendMessage(i, type, MessageType.IMAGE, uri, anotherId);
				list.setSelection(i);
				saveUserData("chooseImage", null);
				break;
			}
			case imageRequest:
				// A camera photo goes to the crop step next; the stored path is kept for that
				// result.
				cropImageUri(uri, imageRequestCroped);
				break;
			default:
				saveUserData("chooseImage", null);
				break;
			}
		} else {
			// A cancelled or failed result drops the pending path.
			saveUserData("chooseImage", null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private MessageListener mListener = new MessageListener() {

		@Override
		public void serviceResponse(JSONObject jo) {
		}

		@Override
		public void sendMessageSucceed(int i, JSONObject sot) {
			// 更新对应消息的发送状态
			adapter.changeEasyData(i, 1);
		}

		@Override
		public void sendMessageFailed(int i, JSONObject sot) {
			// 更新对应消息的发送状态
			adapter.changeEasyData(i, 2);

		}

		@Override
		public void messageList(JSONArray jay) {
			if (jay != null) {
				if (jay.length() > 0) {
					// updateDataFirst returns the position to keep in view after older rows are
					// put on top.
					list.setSelection(adapter.updateDataFirst(jay));
				} else {
					list.noNew("没有历史记录");
				}
			} else {
				// A null array means the history request failed, while an empty array means there
				// is no more history.
				list.noNew("历史数据获取失败");
			}
			onLoad();
		}

		@Override
		public void hasNewMessage(JSONObject jo) {
			// The message sits under "data". The list only jumps to it when the reader is near the
			// end: with 50 rows and first visible 45, 5 < 10 so it scrolls; with first visible 30
			// it does not.
			if (jo != null) {
				JSONObject so = jo.optJSONObject("data");
				int i = adapter.addData(so);
				if (adapter.getCount() - list.getFirstVisiblePosition() < 10) {
					list.setSelection(i);
				}
			}
		}

		@Override
		public void allNewMessage(JSONArray jay) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// 需要更新联系人列表
			needReload(MessageCenter.class);

			if (jay != null && jay.length() > 0) {
				// New server messages are added at the end, and the returned position is selected.
				list.setSelection(adapter.updateDataLast(jay));
			}
		}
	};

	/**
	 * 根据音量显示对应的图片
	 */
	private void updateDisplay(double signalEMA) {

		// The amplitude is truncated to an int and paired into steps: 0–1 gives amp1, 10–11 gives
		// amp6, and 12 or more gives amp7. For example 5.8 becomes 5 and shows amp3.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

}
