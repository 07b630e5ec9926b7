/*
 * Collects a courier company name, a waybill number and an optional photo, and submits them with
 * the order id from the launching intent as one "returnGoods" request. The photo path arrives
 * through chooseResult, which stores the file and previews it. The commit button later reads that
 * stored file. Checks stop at the first empty text field with a toast, so no request goes out
 * until both fields hold text.
 */
package com.dalberel.yunmei.usercenter.user.order.sellorder;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.PictureUploadActivity;
import com.dalberel.yunmei.base.Prophet;

import java.io.File;

public class UserSendProduct extends PictureUploadActivity {

	private EditText sendName, sendNo;
	private ImageView sendImage;
	private Button commit;
	/**
	 * Set only by chooseResult, so it stays null until a picture is picked; the commit handler
	 * sends whatever it holds at click time.
	 */
	private File imageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_product);
		initView();
	}

	/**
	 * Left empty because all setup runs from onCreate through initView.
	 */
	@Override
	protected void load() {

	}

	private void initView() {
		sendName = itisEditText(R.id.send_product_name);
		sendNo = itisEditText(R.id.send_product_no);
		sendImage = itisImageView(R.id.send_product_image);

		commit = itisButton(R.id.send_product_commit);
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Prophet.checkIsEmpty(sendName.getText().toString())) {
					Toast.makeText(getBaseContext(), "公司名不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (Prophet.checkIsEmpty(sendNo.getText().toString())) {
					Toast.makeText(getBaseContext(), "运单号不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The keys below (file0, returnId, expressName, waybillNo) form the request, so
				// renaming any of them changes what is sent.
				Communication ci = getCommunication("returnGoods");
				ci.putFile("file0", imageFile);
				ci.putValue("returnId",
						getIntent().getStringExtra("orderId"));
				ci.putValue("expressName", sendName.getText().toString());
				ci.putValue("waybillNo", sendNo.getText().toString());
				ci.setCbl(new CommunicateBackDefault(UserSendProduct.this) {
					@Override
					public void succeedEnshrine(Communication ci) {
						// The base handler runs first, then the server's "message" text from the
						// result data is shown.
						super.succeedEnshrine(ci);
						Toast.makeText(con,
								ci.getResultData().optString("message"),
								Toast.LENGTH_SHORT).show();
					}
				});
				httpRequest(ci);
			}
		});
	}

	@Override
	protected void chooseResult(String picture_path) {

		imageFile = new File(picture_path);
		PictureLoader.loadImageFromLocal(UserSendProduct.this, imageFile,
				sendImage);
	}

}
