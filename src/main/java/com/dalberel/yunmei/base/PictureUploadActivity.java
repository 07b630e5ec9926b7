/*
 * Base activity for screens that let the user pick a picture, crop it square and hand the file
 * path to the subclass. showDailog chooses a new file path, stores it in user data and offers a
 * choice of camera or album. onActivityResult reads that path back and sends camera shots through
 * a crop step first. It calls chooseResult once a successful result arrives under the album code.
 * The path is kept in user data rather than a field, while the two request codes are plain fields.
 */
package com.dalberel.yunmei.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.lanritor.android.application.support.utils.SDCardUtils;

import java.io.File;

/**
 * 需要选择图片上传的界面的基类：相机或相册取图，裁剪后通过chooseResult交给子类
 */
public abstract class PictureUploadActivity extends NetworkAccessActivity {

	// 默认的相机和相册（裁剪结果）请求码
	private static final int cameraRequest = 4660;
	private static final int albumRequest = 17185;
	// 裁剪图片的宽度和高度，单位为像素
	private static final int cropX = 800;
	private static final int cropY = 800;

	/**
	 * 相机请求码，其结果先裁剪
	 */
	private int cameraRequestCode = cameraRequest;
	/**
	 * 相册请求码，相册取图时已要求裁剪，相机图片的裁剪结果也用此请求码返回
	 */
	private int albumRequestCode = albumRequest;

	/**
	 * 图片选好并裁剪后调用
	 * 
	 * @param filePath 图片文件路径
	 */
	protected abstract void chooseResult(String filePath);

	/**
	 * 通用的取图点击事件，用默认请求码显示相机、相册选择框
	 */
	public void function(View v) {
		// Takes a View so it can serve as a layout onClick handler. It always uses the default
		// codes, so a subclass that needs other codes calls showDailog directly.
		showDailog(this, cameraRequest, albumRequest);
	}

	/**
	 * 显示照相机或者相册的选择对话框
	 */
	protected void showDailog(final Activity a, final int cameraRequestCode, final int albumRequestCode) {
		// A null path means external storage is unavailable. No path is saved and no dialog opens.
		String path = SDCardUtils.getSaveForeverPath("advimage");
		if (path == null) {
			Toast.makeText(getApplicationContext(), "sd卡不能使用", Toast.LENGTH_SHORT).show();
			return;
		}
		// Kept so onActivityResult can tell which step a result belongs to. The two codes must
		// differ: if they are equal, every result takes the camera branch and is sent to crop
		// again.
		this.cameraRequestCode = cameraRequestCode;
		this.albumRequestCode = albumRequestCode;
		// 以当前毫秒数命名，每次取图一个新文件；路径存入用户数据，返回时读取
		final File file = new File(path, System.currentTimeMillis() + ".jpg");
		// Overwrites any earlier pending path, so only the latest pick can complete.
		saveUserData("chooseImage", file.getPath());
		new AlertDialog.Builder(a).setItems(new String[] { "相机", "相册" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is 0 for the first item, the camera; any other value means the
						// album.
						if (which == 0) {
							Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							a.startActivityForResult(camera, cameraRequestCode);
						} else {
							Intent album = new Intent(Intent.ACTION_PICK);
							album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							// The album pick asks the picker itself to crop into the file, so its
							// result needs no further step.
							putCropExtras(album, Uri.fromFile(file));
							a.startActivityForResult(album, albumRequestCode);
						}
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = loadUserData("chooseImage", null);
		// A cancelled step or a missing path clears the pending path and stops. After a cancelled
		// crop, the camera file stays on disk but is unused.
		if (resultCode != RESULT_OK || path == null) {
			saveUserData("chooseImage", null);
		} else if (requestCode == cameraRequestCode) {
			// 相机图片原地裁剪，结果以相册请求码返回
			Intent crop = new Intent("com.android.camera.action.CROP");
			crop.setDataAndType(Uri.fromFile(new File(path)), "image/*");
			putCropExtras(crop, Uri.fromFile(new File(path)));
			// The crop writes back over the same file, and its result arrives with the album code,
			// so it reaches the branch below.
			startActivityForResult(crop, albumRequestCode);
		} else if (requestCode == albumRequestCode) {
			// The path is cleared before the callback so that a later result cannot reuse it.
			// Successful results with any other request code leave it in place.
			saveUserData("chooseImage", null);
			chooseResult(path);
		}
	}

	/**
	 * Asks for a 1:1 crop, scaled to 800 by 800 pixels and written to output.
	 */
	private static void putCropExtras(Intent intent, Uri output) {
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("crop", "true");
		// aspectX,aspectY 是宽高的比例；outputX,outputY 是剪裁图片的宽高
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", cropX);
		intent.putExtra("outputY", cropY);
	}
}
