/*
 * Collects an arbitration request for a return order: a remark, the benefit claimed and up to four
 * photos. Each photo slot opens a camera-or-album chooser. Between showDailog and
 * onActivityResult, the target file path is kept in user data under "chooseImage". A finished
 * photo is shown in its slot and added to the files map. Submitting sends callThrid with the order
 * id and sponsor read in load(), the two texts and the files. On success it shows the server
 * message, flags both return-order managers for reload and closes.
 */
package com.dalberel.yunmei.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.DensityTurner;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.SDCardUtils;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.usercenter.shop.order.returnorder.ShopReturnOrderManager;
import com.dalberel.yunmei.usercenter.user.order.returnorder.UserReturnOrderManager;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//申请仲裁
public class CallThrid extends NetworkAccessActivity implements View.OnClickListener {

	// 输入框
	private EditText remark;
	private EditText benefit;
	// 添加图片
	private LinearLayout imageRoot;
	// 提交
	private Button commit;
	private Button cancel;
	// 交易退单ID
	private String orderId;
	// 发起人
	private String sponsor;
	// 选择图片的请求码
	public static final int imageRequest = 333;
	public static final int imageRequestCroped = 555;
	private AlertDialog dialog;
	// 裁剪图片的宽度和高度，单位为像素
	private int cropX = 800;
	private int cropY = 800;
	// 当前点击的图片
	private ImageView imageAdd;
	// 图片
	private Map<String, File> files = new HashMap<String, File>();
	// 图片数量
	private List<ImageView> images = new LinkedList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_thrid);
		initView();
	}

	// 初始化界面
	private void initView() {
		setTitle("申请介入");
		// 输入框
		remark = (EditText) findViewById(R.id.call_thrid_remark);
		benefit = (EditText) findViewById(R.id.call_thrid_benefit);
		// 添加图片
		imageRoot = (LinearLayout) findViewById(R.id.call_thrid_images);
		// 提交
		commit = (Button) findViewById(R.id.call_thrid_commit);
		cancel = (Button) findViewById(R.id.call_thrid_cancel);
		commit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		addImage();
	}

	// 加载数据
	@Override
	protected void load() {
		orderId = getIntent().getStringExtra("orderId");
		sponsor = getIntent().getStringExtra("sponsor");
	}

	private void addImage() {
		// At most four slots. A new empty slot is appended when an image fills the last one, until
		// the cap is reached.
		if (images.size() < 4) {
			ImageView image = new ImageView(CallThrid.this);
			// Each slot is a 60dp square with a 10dp gap on its right, converted to pixels for
			// this screen.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityTurner.dp2px(CallThrid.this, 60), DensityTurner
							.dp2px(CallThrid.this, 60));
			params.rightMargin = DensityTurner.dp2px(CallThrid.this, 10);
			image.setLayoutParams(params);
			image.setImageResource(R.drawable.space_add_photo);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The slot is remembered so the later result in onActivityResult fills the
					// slot that was tapped.
					imageAdd = (ImageView) arg0;
					showDailog(imageRequest, imageRequestCroped);
				}
			});
			images.add(image);
			imageRoot.addView(image);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.call_thrid_cancel:
			finish();
			break;
		case R.id.call_thrid_commit:
			// The button is disabled only while this handler runs. It is re-enabled right after
			// httpRequest returns, whether or not the check passed.
			arg0.setClickable(false);
			if (check()) {
				Communication cf = getCommunication("callThrid");
				cf.setWhat("正在提交...");
				cf.putValue("returnId", orderId);
				cf.putValue("sponsor", sponsor);
				cf.putValue("remark", remark.getText().toString());
				cf.putValue("benefit", benefit.getText().toString());
				cf.setCbl(new CommunicateBackDefault(CallThrid.this) {
					
					@Override
					public void succeedEnshrine(Communication ci) {
						super.succeedEnshrine(ci);
						JSONObject json = ci.getResultData();
						Toast.makeText(
								getApplicationContext(),
								json.optString("message"), Toast.LENGTH_SHORT).show();
						//刷新退货界面数据
						needReload(UserReturnOrderManager.class);
						needReload(ShopReturnOrderManager.class);
						finish();
					}
				});
				cf.setFiles(files);
				httpRequest(cf);
			}
			arg0.setClickable(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 检查用户输入的数据是否合法
	 * 
	 * @return
	 */
	private boolean check() {

		boolean result = true;
		// Only the benefit text is checked; the remark is sent as typed.
		if (!Prophet.checkIsLegal(benefit.getText().toString())) {
			result = false;
			Toast.makeText(getApplicationContext(), "没有说明获得的权益！", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// 读取保存的图片路径
			String path = loadUserData("chooseImage", null);
			if (path != null) {
				switch (requestCode) {
				case imageRequest:
					// A camera shot is cropped in place and comes back a second time with
					// imageRequestCroped.
					cropImageUri(path, imageRequestCroped);
					break;
				case imageRequestCroped:
					PictureLoader.loadImageFromLocal(CallThrid.this, path,
							imageAdd);
					// The key is "file", then the slot index, then "1": slot 0 gives "file01" and
					// slot 2 gives "file21".
					files.put("file" + images.indexOf(imageAdd) + "1",
							new File(path));
					// Cleared once used, so a later result without a new pick is ignored.
					saveUserData("chooseImage", null);
					// Only filling the last slot appends a new empty one; refilling an earlier
					// slot does not.
					if (imageAdd == images.get(images.size() - 1)) {
						addImage();
					}
					break;
				default:
					saveUserData("chooseImage", null);
					break;
				}
			}
		} else {
			// A cancelled or failed result drops the pending path.
			saveUserData("chooseImage", null);
		}
	}

	/**
	 * 系统截取图片
	 * 
	 * @param filePath
	 * @param requestCode
	 */
	private void cropImageUri(String filePath, int requestCode) {
		Uri uri = Uri.fromFile(new File(filePath));
		Intent intentCrop = new Intent("com.android.camera.action.CROP");
		intentCrop.setDataAndType(uri, "image/*");
		// The output is the input file itself, so after cropping the stored path still points at
		// the image.
		intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intentCrop.putExtra("crop", "true");
		// aspectX,aspectY 是宽高的比例
		intentCrop.putExtra("aspectX", 1);
		intentCrop.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intentCrop.putExtra("outputX", cropX);
		intentCrop.putExtra("outputY", cropY);
		startActivityForResult(intentCrop, requestCode);
	}

	/**
	 * 显示照相机或者相册的选择对话框
	 */
	private void showDailog(final int requestCamera, final int requestAlbum) {
		// Null means no save path is available, so a toast is shown instead of the chooser.
		String advPath = SDCardUtils.getSaveForeverPath("advimage");
		if (advPath == null) {
			Toast.makeText(getApplicationContext(), "sd卡不能使用", Toast.LENGTH_SHORT).show();
		} else {
			final File file = new File(advPath, System.currentTimeMillis()
					+ ".jpg");
			// Stored before either intent starts, so onActivityResult can find the file under the
			// same key.
			saveUserData("chooseImage", file.getPath());
			dialog = new AlertDialog.Builder(this).setItems(new String[] {
					"相机", "相册" }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						Intent iputCamera = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						iputCamera.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));
						startActivityForResult(iputCamera, requestCamera);
					} else {
						Intent intentAlbum = new Intent(Intent.ACTION_PICK);
						intentAlbum
								.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
						// The album pick is asked to crop and to write into the same file, which
						// is why its result is handled as already cropped.
						intentAlbum.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));
						intentAlbum.putExtra("crop", "true");
						// aspectX,aspectY 是宽高的比例
						intentAlbum.putExtra("aspectX", 1);
						intentAlbum.putExtra("aspectY", 1);
						// outputX,outputY 是剪裁图片的宽高
						intentAlbum.putExtra("outputX", cropX);
						intentAlbum.putExtra("outputY", cropY);
						startActivityForResult(intentAlbum, requestAlbum);
					}
				}
			}).create();
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

}
