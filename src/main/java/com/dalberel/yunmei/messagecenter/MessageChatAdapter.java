/*
 * Binds a deque of chat messages, held as JSON objects, to list rows: each row shows the message
 * on the left when its sender id differs from the current user's id and on the right otherwise,
 * with text, image or voice content. Avatars, images and voice files are fetched through Loder
 * using "loadImageByUrl" Communication requests built by Sculptor, and remote images pass through
 * callbacks that wrap the bitmap in a side-specific bubble. New messages are appended at the tail
 * by addData and updateDataLast, older history is pushed at the head by updateDataFirst, and
 * endTime follows the time of the oldest loaded message so a caller can page further back from it.
 * Messages created on this device carry an "isEasy" key and a "sendStatus" that changeEasyData
 * updates, and tapping a voice icon plays it through the shared VoiceListener.
 */
package com.dalberel.yunmei.messagecenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.BubbleImageHelper;
import com.lanritor.android.application.support.utils.Loder;
import com.lanritor.android.application.support.utils.Reporter;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.lanritor.android.application.support.views.imageview.RoundedImageView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.PagingListAdapter;
import com.dalberel.yunmei.base.Sculptor;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageChatAdapter extends PagingListAdapter {
	
	/**
	 * userId is compared against each message's senderid; aloneUrl is loaded into the right-side
	 * avatar and anotherUrl into the left-side avatar.
	 */
	private String aloneUrl,anotherUrl,userId;
	
	/**
	 * Display order, top row first; the list passed to the constructor is used directly and stays
	 * shared until replaceData swaps in a new list.
	 */
	private LinkedList<JSONObject> data;
	private Context con;
	private LayoutInflater mInflater;
	private int type,width,hight;
	/**
	 * Send or create time of the oldest loaded message, in milliseconds; it starts at construction
	 * time, so the first history request asks for everything before now.
	 */
	private long endTime;
	
	private VoiceListener vl;
	private Loder pl;
	
	private BitmapLoadCallBack<View> callBackRight,callBackLeft;
	/**
	 * Holds the player created by the most recent voice click; each click replaces it.
	 */
	private MediaPlayer mp;
	
	/**
	 * 获取最旧数据的创建时间
	 * @return
	 */
	public long getEndTime() {
		return endTime;
	}

	/**
	 * 设置当前最旧数据创建时间
	 * @param endTime
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	

	public MessageChatAdapter(final Context context,String userId,String aloneUrl,String anotherUrl,LinkedList<JSONObject> data,int type) {
		this.aloneUrl = aloneUrl;
		this.anotherUrl = anotherUrl;
		this.userId = userId;
		this.data = data;
		this.type = type;
		con = context;
		endTime = System.currentTimeMillis();
		mInflater = LayoutInflater.from(context);
		vl = new VoiceListener();
		// Integer division runs left to right, so a 1080-pixel-wide screen gives width 270 and
		// hight 270/12*7 = 22*7 = 154.
		width = ScreenHelper.getScreenWidth(context)/4;
		hight = width/12*7;
		pl = Loder.summonLoder(con);
		// Used for the user's own remote images: the loaded bitmap is drawn inside the "mine"
		// bubble background before it is set on the view.
		callBackRight = new BitmapLoadCallBack<View>() {
	        @Override
	        public void onLoadCompleted(View container, String uri, Bitmap bitmap,
	                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
	        	setBitmap(container, BubbleImageHelper.getInstance(con).getBubbleImageBitmap(bitmap,R.drawable.zf_mine_image_default_bk));
	            final Animation animation = config.getAnimation();
	            if (animation != null) {
	                animationDisplay(container, animation);
	            }
	        }

	        @Override
	        public void onLoadFailed(View container, String uri, Drawable drawable) {
	        	// A failed load shows the supplied drawable as is, without the bubble wrapping.
	        	setDrawable(container, drawable);
	        }

	        /**
	         * 通过反射克隆动画后播放，克隆失败时直接播放原动画
	         * @param container
	         * @param animation
	         */
	        private void animationDisplay(View container, Animation animation) {
	            try {
	                // Animation.clone is protected, hence the reflective call; a cloned instance
	                // lets each row run its own copy of the config's animation, and any failure
	                // falls back to the shared original.
	                Method cloneMethod = Animation.class.getDeclaredMethod("clone");
	                cloneMethod.setAccessible(true);
	                Animation cloneAnimation = (Animation) cloneMethod.invoke(animation);
	                container.startAnimation(cloneAnimation);
	            } catch (Throwable e) {
	                container.startAnimation(animation);
	            }
	        }
	    };
	    // Same as callBackRight except that the bitmap is wrapped in the other party's bubble
	    // background; it is used for images the other side sent.
	    callBackLeft = new BitmapLoadCallBack<View>() {
	        @Override
	        public void onLoadCompleted(View container, String uri, Bitmap bitmap,
	                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
	        	setBitmap(container, BubbleImageHelper.getInstance(con).getBubbleImageBitmap(bitmap,R.drawable.zf_other_image_default_bk));
	            final Animation animation = config.getAnimation();
	            if (animation != null) {
	                animationDisplay(container, animation);
	            }
	        }

	        @Override
	        public void onLoadFailed(View container, String uri, Drawable drawable) {
	        	setDrawable(container, drawable);
	        }

	        /**
	         * 通过反射克隆动画后播放，克隆失败时直接播放原动画
	         * @param container
	         * @param animation
	         */
	        private void animationDisplay(View container, Animation animation) {
	            try {
	                Method cloneMethod = Animation.class.getDeclaredMethod("clone");
	                cloneMethod.setAccessible(true);
	                Animation cloneAnimation = (Animation) cloneMethod.invoke(animation);
	                container.startAnimation(cloneAnimation);
	            } catch (Throwable e) {
	                container.startAnimation(animation);
	            }
	        }
	    };
	}

	
	
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject json = data.get(position);
		ViewHolder viewHolder;
		// A new row inflates chat_item and looks up every child view once; the holder is attached
		// as the tag at the end of getView, so a recycled row reads it back here.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chat_item,null);
			viewHolder.chatLeft = (LinearLayout) convertView
					.findViewById(R.id.tc_left_layout);
			viewHolder.leftHead = (RoundedImageView) convertView.findViewById(R.id.tc_left_userhead);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tc_left_username);
			viewHolder.leftContent = (LinearLayout) convertView
					.findViewById(R.id.tc_left_chatcontent);
			viewHolder.leftText = (TextView) convertView.findViewById(R.id.tc_left_chattext);
			viewHolder.leftImage = (ImageView) convertView.findViewById(R.id.tc_left_image);
			viewHolder.leftImageContent = (ImageView) convertView.findViewById(R.id.tc_left_chatimage);
			viewHolder.chatRight = (LinearLayout) convertView
					.findViewById(R.id.tc_right_layout);
			viewHolder.rightHead = (RoundedImageView) convertView.findViewById(R.id.tc_right_userhead);
			viewHolder.rightContent = (LinearLayout) convertView
					.findViewById(R.id.tc_right_chatcontent);
			viewHolder.rightText = (TextView) convertView.findViewById(R.id.tc_right_chattext);
			viewHolder.rightImage = (ImageView) convertView.findViewById(R.id.tc_right_image);
			viewHolder.rightImageContent = (ImageView) convertView.findViewById(R.id.tc_right_chatimage);
			viewHolder.sendPb = (ProgressBar) convertView
					.findViewById(R.id.tc_progressbar);
			viewHolder.sendStatus = (TextView) convertView.findViewById(R.id.tc_send_status);
			viewHolder.lastTime = (TextView) convertView.findViewById(R.id.tc_sendtime);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// senderid is read as a long and turned back into text, so userId must be the plain
		// decimal form: senderid 1024 becomes "1024", and a missing senderid becomes "0".
		boolean isComMsg = isComeMessage(String.valueOf(json.optLong("senderid")));
		if (isComMsg) {
			viewHolder.chatLeft.setVisibility(View.VISIBLE);
			viewHolder.chatRight.setVisibility(View.GONE);
			viewHolder.name.setText(json.optString(""));
			// An empty avatar URL skips the load, leaving the head view as it is.
			if (!"".equals(anotherUrl)) {
				Communication ci = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
				ci.putValue("url", anotherUrl);
				ci.putValue("uniqueCode", anotherUrl);
				viewHolder.leftHead.setTag(anotherUrl);
				pl.loadImage(ci, viewHolder.leftHead);
			}
			
			// contenttype is used as an index into MessageType.values(): a missing key reads as 0
			// and picks the first constant, and a value outside the array throws
			// ArrayIndexOutOfBoundsException.
			switch (MessageManager.MessageType.values()[json.optInt("contenttype")]) {
			case TEXT:
				viewHolder.leftContent.setVisibility(View.VISIBLE);
				// Rows are recycled between message kinds, so each branch clears and hides the
				// views that belong to the other kinds.
				viewHolder.leftImageContent.setImageResource(0);
				viewHolder.leftImageContent.setVisibility(View.GONE);
				viewHolder.leftImage.setImageResource(0);
				viewHolder.leftImage.setVisibility(View.GONE);
				viewHolder.leftText.setText(json.optString("content"));
				break;

			case IMAGE:
				viewHolder.leftImageContent.setVisibility(View.VISIBLE);
				viewHolder.leftContent.setVisibility(View.GONE);
				
				Communication imageCi = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
				imageCi.putValue("url", json.optString("content"));
				imageCi.putValue("uniqueCode", json.optString("content"));
				viewHolder.leftImageContent.setTag(json.optString("content"));
				pl.loadImage(imageCi, viewHolder.leftImageContent,callBackLeft);
				
				break;
			case AUDIO:
				viewHolder.leftContent.setVisibility(View.VISIBLE);
				viewHolder.leftImageContent.setImageResource(0);
				viewHolder.leftImageContent.setVisibility(View.GONE);
				viewHolder.leftText.setText(json.optString(""));
				viewHolder.leftImage.setVisibility(View.VISIBLE);
				Communication voiceCi = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
				voiceCi.putValue("url", json.optString("content"));
				voiceCi.putValue("uniqueCode", json.optString("content"));
				// The holder starts incomplete; VoiceListener ignores clicks until isComplete is
				// true, and loadVoice is given the loading and the ready icons for the left side.
				Loder.VoiceHolder voiceHolder = new Loder.VoiceHolder();
				voiceHolder.url = json.optString("content");
				voiceHolder.isComplete = false;
				viewHolder.leftImage.setTag(voiceHolder);
				pl.loadVoice(voiceCi, viewHolder.leftImage,R.drawable.voice_loading_l,R.drawable.voice_l );
				viewHolder.leftImage.setOnClickListener(vl);
				break;
			default:
				break;
			}
		} else {
			viewHolder.chatRight.setVisibility(View.VISIBLE);
			viewHolder.chatLeft.setVisibility(View.GONE);
			if (!"".equals(aloneUrl)) {
				Communication ci = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
				ci.putValue("url", aloneUrl);
				ci.putValue("uniqueCode", aloneUrl);
				viewHolder.rightHead.setTag(aloneUrl);
				pl.loadImage(ci, viewHolder.rightHead);
			}
			// The "isEasy" key marks a message created on this device. sendStatus 0 shows the
			// spinner with "sending", 1 clears both, and 2 shows "send failed"; any other value
			// leaves the spinner and text as the recycled row had them.
			if(json.has("isEasy")){
				switch (json.optInt("sendStatus")) {
				case 0:
					viewHolder.sendPb.setVisibility(View.VISIBLE);
					viewHolder.sendStatus.setText("正在发送");
					break;

				case 1:
					viewHolder.sendPb.setVisibility(View.GONE);
					viewHolder.sendStatus.setText("");
					break;
				case 2:
					viewHolder.sendPb.setVisibility(View.GONE);
					viewHolder.sendStatus.setText("发送失败");
					break;
				default:
					break;
				}
			}else{
				viewHolder.sendPb.setVisibility(View.GONE);
				viewHolder.sendStatus.setText("");
			}
			switch (MessageManager.MessageType.values()[json.optInt("contenttype")]) {
			case TEXT:
				viewHolder.rightContent.setVisibility(View.VISIBLE);
				viewHolder.rightImageContent.setImageResource(0);
				viewHolder.rightImageContent.setVisibility(View.GONE);
				viewHolder.rightImage.setImageResource(0);
				viewHolder.rightImage.setVisibility(View.GONE);
				viewHolder.rightText.setText(json.optString("content"));
				break;

			case IMAGE:
				viewHolder.rightImageContent.setVisibility(View.VISIBLE);
				viewHolder.rightContent.setVisibility(View.GONE);
				
				// An image sent from this device is read from its local path and wrapped in the
				// bubble straight away, instead of going through the asynchronous loader with
				// callBackRight.
				if (json.has("isEasy")) {
					viewHolder.rightImageContent.setImageBitmap(BubbleImageHelper.getInstance(con).getBubbleImageBitmap(pl.loadImageFromLocal(json.optString("content"), viewHolder.rightImageContent),R.drawable.zf_mine_image_default_bk));
				}else{
					Communication imageCi = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
					imageCi.putValue("url", json.optString("content"));
					imageCi.putValue("uniqueCode", json.optString("content"));
					viewHolder.rightImageContent.setTag(json.optString("content"));
					pl.loadImage(imageCi, viewHolder.rightImageContent,callBackRight);
				}
				
				break;
			case AUDIO:
				viewHolder.rightContent.setVisibility(View.VISIBLE);
				viewHolder.rightImageContent.setImageResource(0);
				viewHolder.rightImageContent.setVisibility(View.GONE);
				viewHolder.rightText.setText(json.optString(""));
				viewHolder.rightImage.setVisibility(View.VISIBLE);
				Loder.VoiceHolder voiceHolder;
				if (json.has("isEasy")) {//本地发送的语音，直接使用本地路径
					
					voiceHolder = new Loder.VoiceHolder();
					// Marked complete with the local path already set, so a click plays it at once
					// with no download step.
					voiceHolder.isComplete = true;
					voiceHolder.voicePath = json.optString("content");
					viewHolder.rightImage.setTag(voiceHolder);
					viewHolder.rightImage.setImageResource(R.drawable.voice );
				}else{
					Communication voiceCi2 = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
					voiceCi2.putValue("url", json.optString("content"));
					voiceCi2.putValue("uniqueCode", json.optString("content"));
					voiceHolder = new Loder.VoiceHolder();
					voiceHolder.url = json.optString("content");
					voiceHolder.isComplete = false;
					viewHolder.rightImage.setTag(voiceHolder);
					// Remote voice messages on the right side use the plain loading and ready
					// icons rather than the left-side variants.
					pl.loadVoice(voiceCi2, viewHolder.rightImage,R.drawable.voice_loading,R.drawable.voice );
				}
				
				viewHolder.rightImage.setOnClickListener(vl);
				break;
			default:
				break;
			}
		}
		
		// The time shown follows the same rule the update methods use for endTime: sendtime when
		// issent is true, otherwise createtime.
		if(json.optBoolean("issent")){
			viewHolder.lastTime.setText(TimeTurner.longPaseTime(json.optLong("sendtime")));
		}else{
			viewHolder.lastTime.setText(TimeTurner.longPaseTime(json.optLong("createtime")));
		}
		
		// Set after binding so that getView can reuse the holder when this row is recycled.
		convertView.setTag(viewHolder);
		
		return convertView;
	}

	/**
	 * 是否为对方发来的消息
	 * @param senderId
	 * @return
	 */
	private boolean isComeMessage(String senderId) {
		// Every id that differs from userId counts as incoming, including "0" from a message with
		// no senderid.
		return !userId.equals(senderId);
	}

	@Override
	public int replaceData(JSONArray jlist) {
		LinkedList<JSONObject> list = new LinkedList<JSONObject>();
		for(int i =0;i<jlist.length();i++){
			list.add(jlist.optJSONObject(i));
		}
		data = list;
		notifyDataSetChanged();
		return data.size();
	}
	
	/**
	 * 获取最新几条
	 * @param size
	 * @return
	 */
	public JSONArray getNewestData(int size){
		// Returns up to size messages, newest first, read backwards from the tail. With 10 items
		// and size 3 the loop visits indexes 9, 8 and 7; with 3 items and size 5 it returns
		// indexes 2, 1 and 0.
		JSONArray ja = new JSONArray();
		if(data.size()>size){
			for(int i = data.size()-1;i>data.size()-size-1;i--){
				ja.put(data.get(i));
			}
			return ja;
		}else{
			for(int i = data.size()-1;i>=0;i--){
				ja.put(data.get(i));
			}
			return ja;
		}
		
	}

	@Override
	public int updateData(JSONArray jlist) {
		// Changes nothing and always reports 0 items.
		return 0;
	}
	
	/**
	 * 队尾插入
	 * @param jlist
	 * @return
	 */
	public int updateDataLast(JSONArray jlist) {
		// An empty array changes nothing and returns 0; otherwise the return value is the number
		// of items appended.
		if(jlist.length()>0){
			// An empty list has no older cursor yet: the oldest message appended becomes it, so
			// the first history request does not fetch these again.
			if(data.isEmpty()){
				JSONObject json = jlist.optJSONObject(jlist.length()-1);
				setEndTime(json.optBoolean("issent") ? json.optLong("sendtime") : json.optLong("createtime"));
			}
			// The array is walked backwards, so [a,b,c] is appended as c,b,a.
			for(int i = jlist.length()-1;i>=0;i--){
				data.addLast(jlist.optJSONObject(i));
			}
			notifyDataSetChanged();
		}
		return jlist.length();
	}

	/**
	 * 队首插入
	 * @param jlist
	 * @return
	 */
	public int updateDataFirst(JSONArray jlist) {
		if(jlist.length()>0){
			// Each element is pushed onto the head in turn, so [a,b,c] ends up at the front as
			// c,b,a. The caller's array is therefore expected newest first, and its last element
			// becomes the oldest message shown.
			for(int i = 0;i<jlist.length();i++){
				data.addFirst(jlist.optJSONObject(i));
			}
			notifyDataSetChanged();
			// The array's last element is now the first row of the list, so its time becomes the
			// new paging cursor.
			JSONObject json = jlist.optJSONObject(jlist.length()-1);
			if(json.optBoolean("issent")){
				setEndTime(json.optLong("sendtime"));
			}else{
				setEndTime(json.optLong("createtime"));
			}
			
		}
		
		return jlist.length();
	}
	
	/**
	 * 在尾部添加新信息
	 * @param json
	 */
	public int addData(JSONObject json){
		// The returned value is the new message's index, which is the position changeEasyData
		// expects while no rows are inserted ahead of it.
		data.addLast(json);
		notifyDataSetChanged();
		return data.size()-1;
	}
	
	/**
	 * 替换指定位置的消息
	 * @param position
	 * @param json
	 */
	public void changeEasyData(int position,JSONObject json) {
		// position must be inside the list, or LinkedList.set throws IndexOutOfBoundsException.
		data.set(position, json);
		notifyDataSetChanged();
	}
	
	/**
	 * 更新指定位置消息的发送状态
	 * @param position
	 * @param status
	 */
	public void changeEasyData(int position,int status) {
		try {
			// The stored JSONObject is modified in place, so the next getView pass reads the new
			// sendStatus; a JSONException is reported through Reporter and no refresh happens.
			data.get(position).put("sendStatus", status);
			notifyDataSetChanged();
		} catch (JSONException e) {
			Reporter.e("changeEasyData()", e);
		}
	}
	
	
	
	/**
	 * Every row keeps both the left and the right views; getView shows one side and hides the
	 * other.
	 */
	public static class ViewHolder {
		public LinearLayout chatLeft,rightContent,chatRight,leftContent;
		public RoundedImageView leftHead,rightHead;
		public TextView name,lastTime,leftText,rightText,sendStatus;
		public ImageView leftImage,rightImage,leftImageContent,rightImageContent;
		public ProgressBar sendPb;
	}
	
	/**
	 * A single instance is shared by all voice icons; it finds which message was tapped through
	 * the VoiceHolder kept as the view's tag.
	 */
	public class VoiceListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Loder.VoiceHolder vh = (Loder.VoiceHolder) v.getTag();
			// Holders that are not yet complete are ignored, so tapping a voice that is still
			// loading does nothing.
			if (vh.isComplete) {
				
				try {
					Log.i("播放路径", vh.voicePath);
					// A new player is created and prepared synchronously from voicePath on each
					// click, and the mp field is pointed at it.
					mp = new MediaPlayer();
					mp.setDataSource(vh.voicePath);
					mp.prepare();
					mp.start();
				} catch (IllegalArgumentException e) {
					mp.release();
					e.printStackTrace();
					ToastMaker.showLong(con, "无法播放！");
				} catch (SecurityException e) {
					mp.release();
					e.printStackTrace();
					ToastMaker.showLong(con, "无法播放！");
				} catch (IllegalStateException e) {
					mp.release();
					e.printStackTrace();
					ToastMaker.showLong(con, "无法播放！");
				} catch (IOException e) {
					mp.release();
					e.printStackTrace();
					ToastMaker.showLong(con, "无法播放！");
				}
				// Once playback finishes, the player handed to the callback is stopped and
				// released.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.stop(); 
							mp.release();
						}
						
					});
			}
			
		}
		
	}

}
