/*
 * Screen for changing a review identified by the launching intent's id extra: a star rating, text
 * and up to four photos, sent as resetDiscuss. Tapping a photo slot stores it in imageIndex and
 * opens a camera/gallery chooser, and the target file path travels to onActivityResult through the
 * user-data key chooseImage. Camera shots are cropped square first, and gallery picks are
 * requested already cropped. Each finished image is drawn into its slot and added to files for
 * upload. On a successful send the server message is shown, UserServiceShow is marked to reload
 * and the screen closes.
 */
package com.dalberel.yunmei.discuss;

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
import android.widget.RatingBar;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.DensityTurner;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.SDCardUtils;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.usercenter.userplus.UserServiceShow;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Reset extends NetworkAccessActivity {

	private RatingBar star;
	private EditText content;
	private LinearLayout imageRoot;
	private Button commit;

	/** 剪切时宽度 **/
	private int cropX = 600;
	/** 剪切时高度 **/
	private int cropY = 600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset);
		initView();
	}

	private void initView() {
		setTitle("修改回复");
		star = (RatingBar) findViewById(R.id.reset_star);
		star.setMax(5);
		star.setNumStars(5);
		star.setStepSize(1);
		star.setIsIndicator(false);
		content = itisEditText(R.id.reset_content);
		imageRoot = (LinearLayout) findViewById(R.id.reset_images);
		commit = itisButton(R.id.reset_commit);
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only empty text stops the request; zero stars and no photos are both sent.
				if (Prophet.checkIsEmpty(content.getText().toString())) {
					Toast.makeText(getBaseContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Communication ci = getCommunication("resetDiscuss");
					ci.setWhat("");
					// getStringExtra gives null when the launching intent has no "id" extra.
					ci.putValue("evaluateId", getIntent().getStringExtra("id"));
					ci.putValue("evaluateContent", content.getText().toString());
					// Whole-step rating, so two stars send "2".
					ci.putValue("evaluateLevel", String.valueOf((int) star.getRating()));
					// Sends the slot images picked so far, keyed as built in onActivityResult.
					ci.setFiles(files);
					ci.setCbl(new CommunicateBackDefault(Reset.this) {

						@Override
						public void succeedEnshrine(Communication ci) {
							super.succeedEnshrine(ci);
							Toast.makeText(con, ci.getResultData().optString("message"), Toast.LENGTH_SHORT)
									.show();
							needReload(UserServiceShow.class);
							finish();
						}
					});
					httpRequest(ci);
				}
			}
		});
		// Begins with a single empty slot at index 0.
		addImage();
	}

	private void addImage() {
		// 图片最多选择4张
		if (images.size() < 4) {
			// Each slot is 40dp square with a 10dp right margin, converted to pixels by
			// DensityTurner.
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityTurner.dp2px(this, 40f),
					DensityTurner.dp2px(this, 40f));
			params.rightMargin = DensityTurner.dp2px(this, 10f);
			image.setLayoutParams(params);
			image.setImageResource(R.drawable.space_add_photo);

			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped slot is kept so the eventual result lands in it.
					imageIndex = (ImageView) v;
					showDailog(imageRequest, imageRequestCroped);
				}
			});
			// Adding to images and imageRoot together keeps the list index equal to the on-screen
			// position.
			images.add(image);
			imageRoot.addView(image);
		}
	}

	/**
	 * 展示选择器<br/>
	 * 相机/相册
	 * 
	 * @param imageRequest
	 *            取图请求
	 * @param imageRequestCroped
	 *            剪切图请求
	 */
	private void showDailog(final int imageRequest, final int imageRequestCroped) {
		// Without a save directory no target file can be made, so the user is told and no chooser
		// is shown.
		String savePath = SDCardUtils.getSaveForeverPath("advimage");
		if (savePath == null) {
			Toast.makeText(getApplicationContext(), "sd卡不能使用", Toast.LENGTH_SHORT).show();
		} else {
			// Each pick gets a timestamped file name; the path is kept under chooseImage for
			// onActivityResult.
			final File file = new File(savePath, System.currentTimeMillis() + ".jpg");
			saveUserData("chooseImage", file.getPath());

			dialog = new AlertDialog.Builder(this).setItems(new String[] { "相机", "相册" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// Camera: the full photo is saved to file and returns as imageRequest
							// for a separate crop pass.
							if (which == 0) {
								Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
								startActivityForResult(cameraIntent, imageRequest);
							} else {
								// Gallery: the picker is asked to crop 1:1 to cropX by cropY into
								// file and returns as imageRequestCroped, so the separate crop
								// step is skipped.
								Intent picIntent = new Intent(Intent.ACTION_PICK, null);
								picIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
								picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
								picIntent.putExtra("crop", "true");
								picIntent.putExtra("aspectX", 1);
								picIntent.putExtra("aspectY", 1);
								picIntent.putExtra("outputX", cropX);
								picIntent.putExtra("outputY", cropY);
								startActivityForResult(picIntent, imageRequestCroped);
							}
						}
					}).create();
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择器范围内选择/没选择时
		if (resultCode == RESULT_OK) {
			// With no pending path there is no file to use, so the result is ignored.
			String path = loadUserData("chooseImage", null);
			if (path != null) {
				switch (requestCode) {
				// The key is left set here so the crop's result can read the same path.
				case imageRequest:
					// 裁剪照片
					cropImageUri(path, imageRequestCroped);
					break;
				case imageRequestCroped:
					// Shows the cropped image in the tapped slot.
					PictureLoader.loadImageFromLocal(this, path, imageIndex);
					// The key is file, then the slot index, then 1: the first slot gives file01
					// and the fourth file31; a second pick for a slot overwrites its entry.
					files.put("file" + images.indexOf(imageIndex)+"1", new File(path));
					saveUserData("chooseImage", null);
					// Runs only when the last (add) slot was filled, so the row grows by one
					// slot each time until four exist.
					if (images.indexOf(imageIndex) == images.size() - 1) {
						addImage();
					}
					break;
				// Unknown request codes just clear the pending path.
				default:
					saveUserData("chooseImage", null);
					break;
				}
			}

		} else {
			// On cancel the pending path is dropped and the slot keeps its old picture.
			saveUserData("chooseImage", null);
		}

	}

	/**
	 * Crops the file in place via the system crop action at 1:1, cropX by cropY, reporting back
	 * under requestCode.
	 */
	private void cropImageUri(String path, int requestCode) {
		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", cropX);
		intent.putExtra("outputY", cropY);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * No data is fetched up front; the only request is sent from commit.
	 */
	@Override
	protected void load() {
	}

	/** 图片view **/
	private ImageView imageIndex;
	/** 提示框 **/
	private AlertDialog dialog;
	/** 图片选择器的请求值相机或相册 **/
	public static final int imageRequest = 7775;
	/** 图片剪切器的请求值 **/
	public static final int imageRequestCroped = 5557;
	/** 需上传的图片 **/
	private Map<String, File> files = new HashMap<String, File>();
	/** 已选图片空间 **/
	private List<ImageView> images = new LinkedList<ImageView>();
}
