/*
 * Subclass of CommunicateThread that adds nothing: it passes the context, the Communication and
 * the result handler straight to the parent constructor.
 */
package com.dalberel.yunmei.base;

import android.content.Context;
import android.os.Handler;

import com.lanritor.android.application.support.model.CommunicateThread;
import com.lanritor.android.application.support.model.Communication;

public class NetworkThread extends CommunicateThread {

	public NetworkThread(Context con, Communication communication,
			Handler myHandler) {
		super(con, communication, myHandler);
	}

}
