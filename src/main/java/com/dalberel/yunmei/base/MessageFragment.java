/*
 * Fragment that keeps a list of message-box buttons in step with a shared new-message flag. It
 * registers itself with the MessageManager before initMessage runs, where subclasses fill
 * messageBoxes, and change swaps each button's icon from the "has_new_message" value in the
 * message preferences file. isActivate reports whether the fragment is between onResume and
 * onPause.
 */
package com.dalberel.yunmei.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageButton;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.messagecenter.MessageManager;

import java.util.List;

/**
 * 带有消息中心的Fragment对象
 * 
 * 该类继承了PagingListFragment类。子类通过重写initMessage()
 * 方法获取到按钮，就可设置消息盒子了
 */
public abstract class MessageFragment extends PagingListFragment implements MessageManager.FlagListener
{
	/**
	 * 消息盒子管理器
	 */
	private MessageManager mManager;
	private boolean isActivate;
	/**
	 * 工作栏的消息盒子容器
	 */
	protected List<ImageButton> messageBoxes;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first because it assigns home, which the manager lookup needs.
		super.onCreate(savedInstanceState);
		mManager = MessageManager.summonMessageManager(home);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		mManager.putFlagListener(this);
		initMessage();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Icons are refreshed on every resume, so flag changes made while the fragment was paused
		// show up.
		isActivate = true;
		change();
	}

	@Override
	public void onPause() {
		super.onPause();
		isActivate = false;
	}

	@Override
	public boolean isActivate() {
		return isActivate;
	}

	@Override
	public void change() {
		if(messageBoxes == null || messageBoxes.size() == 0) {
			return;
		}
		String flag = spa.getValue("com_dalberel_yunmei_message_data", "has_new_message", "false");
		// Boolean.valueOf is true only for "true" ignoring case, so a missing or malformed value
		// shows the plain icon.
		if(Boolean.valueOf(flag)) {
			for(ImageButton message : messageBoxes){
				message.setImageResource(R.drawable.message_have);
			}
		} else {
			for(ImageButton message : messageBoxes){
				message.setImageResource(R.drawable.message);
			}
		}
	}
	
	/**
	 * 初始化消息
	 */
	abstract protected void initMessage();
}
