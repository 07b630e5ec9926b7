/*
 * Default CommunicateBackListener that reports request outcomes to the user: success does nothing,
 * a server failure shows the returned message, parse and data errors show fixed toasts, a lost
 * session opens Login, and timeouts or link failures open a retry dialog. The constructor derives
 * a Context from the NetworkAccess, which the toasts and dialogs need, and keeps the NetworkAccess
 * so a retry can resend the same Communication.
 */
package com.dalberel.yunmei.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.CommunicateBackListener;
import com.lanritor.android.application.support.model.Communication;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.init.login.Login;

/**
 * 封装部分回调接口
 */
public abstract class CommunicateBackDefault implements CommunicateBackListener
{
	protected Context con;
	protected NetworkAccess na;
	
	/**
	 * Only the two known NetworkAccess kinds yield a Context; for any other implementation con
	 * stays null.
	 */
	public CommunicateBackDefault(NetworkAccess na)
	{
		if(na instanceof NetworkAccessActivity) {
			con = (NetworkAccessActivity) na;
		} else if(na instanceof NetworkAccessFragment) {
			con = (Context) ((NetworkAccessFragment) na).getActivity();
		}
		this.na = na;
	}
	
	@Override
	public void succeedEnshrine(final Communication ci){}
	
	@Override
	public void failureEnshrine(final Communication ci){
		// Shows the "message" field of the result JSON; optString gives an empty string when the
		// field is absent.
		Toast.makeText(con, ci.getResultData().optString("message"), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void timeOutEnshrine(final Communication ci) {
		communicateExceptionDialog(ci);
	}
	
	@Override
	public void linkFailureEnshrine(final Communication ci) {
		communicateExceptionDialog(ci);
	}

	@Override
	public void JSONExceptionEnshrine(final Communication ci)
	{
		Toast.makeText(con, "数据解析错误", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void dataExceptionEnshrine(final Communication ci)
	{
		Toast.makeText(con, "数据加载错误", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void sessionLostEnshrine(final Communication ci)
	{
		Intent intent = new Intent(con, Login.class);
		Toast.makeText(con, "会话超时，需要重新登录！", Toast.LENGTH_SHORT).show();
		con.startActivity(intent);
	}
	
	/**
	 * The retry button cancels the dialog and passes the same Communication back to httpRequest,
	 * so connectivity is checked again before resending.
	 */
	private void communicateExceptionDialog(final Communication ci) {
		final Dialog dialog = new Dialog(con, R.style.dialog);
		dialog.setContentView(R.layout.communicate_exception_dialog);
		final Button again = (Button) dialog.findViewById(R.id.communicate_exception_dialog_again);
		TextView message = (TextView) dialog.findViewById(R.id.communicate_exception_dialog_content);
		message.setText("数据传输失败，网络不通畅...");
		again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				na.httpRequest(ci);
			}
		});
		
		dialog.show();
		
	}
}
