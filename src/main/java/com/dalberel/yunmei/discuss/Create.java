/*
 * Screen for posting a new review on a coupon, made of a 0 to 5 star rating, text and up to four
 * photos, sent as the cardAddDiscuss request. Each photo slot is an ImageView in imageRoot.
 * Tapping a slot records it in imageIndex and opens a camera/gallery chooser, and the chooser's
 * target file path is saved under the user-data key chooseImage. onActivityResult reads that path
 * back and sends camera shots through a square crop first. It then shows the cropped picture in
 * the tapped slot and records the file in files for upload.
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

public class Create extends NetworkAccessActivity {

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
		setContentView(R.layout.create);
		initView();
	}

	private void initView() {
		setTitle("添加评论");
		star = (RatingBar) findViewById(R.id.create_star);
		star.setMax(5);
		star.setNumStars(5);
		star.setStepSize(1);
		star.setIsIndicator(false);
		content = itisEditText(R.id.create_content);
		imageRoot = (LinearLayout) findViewById(R.id.create_images);
		commit = itisButton(R.id.create_commit);
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the text is required; a zero rating and an empty files map are both sent as
				// they are.
				if (Prophet.checkIsEmpty(content.getText().toString())) {
					Toast.makeText(getBaseContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Communication ci = getCommunication("cardAddDiscuss");
					ci.setWhat("");
					// getStringExtra yields null when the launching intent carries no "id" extra.
					ci.putValue("couponId", getIntent().getStringExtra("id"));
					ci.putValue("evaluateContent", content.getText().toString());
					// Step size 1 keeps the rating a whole number, so the cast only drops the .0;
					// three stars send "3", no stars send "0".
					ci.putValue("evaluateLevel", String.valueOf((int) star.getRating()));
					// Hands over the photos picked so far, keyed file0 to file3 by slot position.
					ci.setFiles(files);
					ci.setCbl(new CommunicateBackDefault(Create.this) {

						@Override
						public void succeedEnshrine(Communication ci) {
							super.succeedEnshrine(ci);
							Toast.makeText(con, ci.getResultData().optString("message"), Toast.LENGTH_SHORT)
									.show();
							// Marks UserServiceShow to reload before this screen closes.
							needReload(UserServiceShow.class);
							finish();
						}
					});
					httpRequest(ci);
				}
			}
		});
		// Starts the row with one empty slot; later slots are appended from onActivityResult.
		addImage();
	}

	private void addImage() {
		// 图片最多选择4张
		if (images.size() < 4) {
			// Each slot is 40dp square with a 10dp gap on its right, converted to pixels for this
			// screen's density.
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityTurner.dp2px(this, 40f),
					DensityTurner.dp2px(this, 40f));
			params.rightMargin = DensityTurner.dp2px(this, 10f);
			image.setLayoutParams(params);
			image.setImageResource(R.drawable.space_add_photo);

			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Remembers the tapped slot so the later result is drawn into it and its index
					// picks the files key.
					imageIndex = (ImageView) v;
					showDailog(imageRequest, imageRequestCroped);
				}
			});
			// images is kept in the same order as the views in imageRoot, which onActivityResult
			// relies on through indexOf.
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
		// When no save directory comes back, the user gets a toast and no chooser opens.
		String savePath = SDCardUtils.getSaveForeverPath("advimage");
		if (savePath == null) {
			Toast.makeText(getApplicationContext(), "sd卡不能使用", Toast.LENGTH_SHORT).show();
		} else {
			// A millisecond timestamp name gives each pick its own file, so a photo already in
			// another slot is not overwritten.
			final File file = new File(savePath, System.currentTimeMillis() + ".jpg");
			// The path is not passed along with the intents; onActivityResult reads it back from
			// this key.
			saveUserData("chooseImage", file.getPath());

			dialog = new AlertDialog.Builder(this).setItems(new String[] { "相机", "相册" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// Item 0 is the camera: the photo is written to file and returns as
							// imageRequest so it can be cropped next.
							if (which == 0) {
								Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
								startActivityForResult(cameraIntent, imageRequest);
							} else {
								// The gallery pick asks the picker itself to crop 1:1 to cropX by
								// cropY into file, so it returns directly as imageRequestCroped.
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
			// A null path means no pick is pending, and the result is ignored.
			String path = loadUserData("chooseImage", null);
			if (path != null) {
				switch (requestCode) {
				// A camera shot is not shown yet; the key stays set so the crop's result can read
				// the same path.
				case imageRequest:
					// 裁剪照片
					cropImageUri(path, imageRequestCroped);
					break;
				case imageRequestCroped:
					// Draws the cropped file into the slot tapped last.
					PictureLoader.loadImageFromLocal(this, path, imageIndex);
					// With one slot, filling it gives index 0 == size 1 minus 1, so a second slot
					// is added; refilling slot 0 later gives 0 != 1 and nothing is added; at four
					// slots addImage refuses a fifth.
					int index = images.indexOf(imageIndex);
					if (index == images.size() - 1) {
						addImage();
					}
					// For example, the third slot is stored as file2; a second pick for the same
					// slot replaces its earlier file.
					files.put("file" + index, new File(path));
					// Clearing the key marks the pick as handled.
					saveUserData("chooseImage", null);
					break;
				// Any other request code just drops the pending path.
				default:
					saveUserData("chooseImage", null);
					break;
				}
			}

		} else {
			// A cancelled or failed pick drops the pending path, and the slot keeps its previous
			// image.
			saveUserData("chooseImage", null);
		}

	}

	/**
	 * Sends the image to the system crop action with the same file as input and output, so a 1:1
	 * crop of cropX by cropY replaces the camera photo in place and returns under requestCode.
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
	 * Nothing is fetched when the screen opens; the only request is the one sent on commit.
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
