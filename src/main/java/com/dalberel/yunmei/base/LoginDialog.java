/*
 * Shows a login prompt dialog over the given activity. The right button opens Login with isGoMain
 * set to false and raises the Shadow flag keyed by UserCenterFragment's class name, the same kind
 * of flag needReload sets to request a reload; the left button only closes the dialog.
 */
package com.dalberel.yunmei.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalberel.yunmei.R;
import com.dalberel.yunmei.init.login.Login;
import com.dalberel.yunmei.usercenter.UserCenterFragment;

public class LoginDialog {
	
	public static void ShowDialog(final Activity context)
    {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.to_register_dialog);
		final Button left = (Button) dialog.findViewById(R.id.to_register_dialog_left);
		final Button right = (Button) dialog.findViewById(R.id.to_register_dialog_right);
		final TextView message = (TextView) dialog.findViewById(R.id.to_register_dialog_content);
		message.setText("检测到你还未登录，是否登录？");
		
		right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity's application must be a Shadow, or the cast on the next line
					// throws ClassCastException.
					context.startActivity(((new Intent(context, Login.class).putExtra("isGoMain", false))));
					((Shadow) context.getApplication()).putFlag(UserCenterFragment.class.getName(), true);//设置Flag
					dialog.cancel();
				}
			});
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				}
			});
		dialog.show();
    }
}
