/*
 * A form item that lets the user pick one image by camera or gallery, crops it to 600 by 600 and
 * keeps its local file path. A click creates a target file under the "advimage" save path and
 * records it in shared preferences, then a dialog launches either the camera (1001) or the gallery
 * picker with crop extras (1221). A camera result relaunches the system crop on that same file
 * with 1221. A 1221 result shows the file and keeps its path, while other codes or a non-OK result
 * clear both the stored path and filePath. setContent instead shows an image held on the server.
 */
package com.dalberel.yunmei.form.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.SDCardUtils;
import com.lanritor.android.application.support.utils.SharedPreferencesAccessor;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.Sculptor;

import java.io.File;

public class InputImageItem extends Item {

	/**
	 * These equal InputManyImageItem's codes, so a result code alone does not tell which of the
	 * two items launched it.
	 */
	public static final int imageRequest = 1001;
	public static final int imageRequestCroped = 1221;

	private Activity activity;
	private View root;
	private TextView title;
	private ImageView image;
	private ImageView icon;
	/**
	 * Server-side image reference shown by setContent; kept apart from filePath, the local file
	 * picked here.
	 */
	private String imageUrl;
	private String filePath;
	private SharedPreferencesAccessor spa;

	/**
	 * Crop output size in pixels, sent with a 1:1 aspect to both the gallery picker and the crop
	 * activity.
	 */
	private int cropX = 600;
	private int cropY = 600;
	
	private Dialog dialog;
	
	public InputImageItem(Activity activity, String titleName, ImageRuler rule) {
		super(activity.getBaseContext(), titleName, rule);

		this.activity = activity;
		// The pending file path lives in preferences "com.dalberel.yunmei.publish"/"chooseImage"
		// between launching the picker and its result.
		this.spa = SharedPreferencesAccessor.summonSharedPreferencesAccessor(activity.getBaseContext());
		initView();
	}

	private void initView() {
		root = LayoutInflater.from(getContext()).inflate(
				R.layout.form_item_input_image, null);

		title = (TextView) root.findViewById(R.id.form_input_image_title);
		image = (ImageView) root.findViewById(R.id.form_input_image_image);
		icon = (ImageView) root.findViewById(R.id.form_input_image_icon);

		title.setText(titleName);
		root.setOnClickListener(this);
	}

	@Override
	public void setValue(String value) {
		filePath = value;
	}

	@Override
	public String getValue() {
		// The ruler receives the ImageView, not the path; on a pass the picked path is returned,
		// which is null if nothing was picked.
		boolean right = ruler.check(this, image);
		if (right)
			return filePath;
		else
			return null;
	}

	@Override
	public String getContent() {
		return imageUrl;
	}

	@Override
	public void setContent(String content) {
		this.imageUrl = content;

		image.setTag(imageUrl);
		
		Communication c ;
		// A reference containing '-' is loaded as a URL via "loadImageByUrl", anything else as an
		// id via "loadImageById"; e.g. "ab-12" takes the URL branch and "512" the id branch. The
		// content must not be null, or contains throws.
		if (imageUrl.contains("-")) {
			c = Sculptor.summonSculptor(activity).getCommunication(
					"loadImageByUrl");

			PictureLoader.loadImageFromUrl(activity, c.getUrl(), imageUrl,
					image, R.drawable.loading);
		} else {
			c = Sculptor.summonSculptor(activity).getCommunication(
					"loadImageById");
			PictureLoader.loadImageFromId(activity, c.getUrl(), imageUrl,
					image, R.drawable.loading);
		}
	}

	@Override
	public void enableEdit() {
	}

	@Override
	public void disableEdit() {
	}

	@Override
	public void enableItemClick() {
		icon.setVisibility(View.VISIBLE);
		root.setClickable(true);
	}

	@Override
	public void disableItemClick() {
		icon.setVisibility(View.INVISIBLE);
		root.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		showDailog(imageRequest, imageRequestCroped);
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			
			// Read before the switch because both handled codes work on the file chosen in
			// showDailog.
			String path = spa.getValue("com.dalberel.yunmei.publish", "chooseImage", null);
			
			switch (requestCode) {
			case imageRequest:
				// The camera wrote to the recorded file, and cropping writes back to it, so the
				// stored key is kept for the 1221 result.
				cropImageUri(path, imageRequestCroped);
				break;
			case imageRequestCroped:
				// createFromPath gives null if the file cannot be decoded, which leaves the view
				// empty.
				image.setImageDrawable(Drawable.createFromPath(path));
				spa.putValue("com.dalberel.yunmei.publish", "chooseImage", null);// 清除本次activity的路径
				filePath = path;
				break;
			default:
				spa.putValue("com.dalberel.yunmei.publish", "chooseImage", null);// 清除本次activity的路径
				filePath = null;
				break;
			}
		}else{
			// A canceled camera or crop also drops any earlier picked path.
			spa.putValue("com.dalberel.yunmei.publish", "chooseImage", null);// 清除本次activity的路径
			filePath = null;
		}
	}
	
	private void showDailog(final int cameraRequestCode,
			final int cropRequestCode) {
		
		String path = SDCardUtils.getSaveForeverPath("advimage");
		if (path == null) {
			ToastMaker.showLong(activity, "sd卡不能使用");
		} else {
			
			// Named by the current time in milliseconds, so each click gets a new file; the path
			// is stored before the dialog so activityResult can find it.
			final File file = new File(path,System.currentTimeMillis() + ".jpg");
			spa.putValue("com.dalberel.yunmei.publish", "chooseImage", file.getPath());
			
			dialog = new AlertDialog.Builder(activity)
					.setItems(
							new String[] { "相机", "相册" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the index in the items array: 0, the first entry,
									// launches the camera, and any other index the gallery picker.
									if (which == 0) {
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(file));
										activity.startActivityForResult(intent,
												cameraRequestCode);
									} else {
										Intent intent = new Intent(
												Intent.ACTION_PICK);
										intent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");

										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(file));
										intent.putExtra("crop", "true");
										intent.putExtra("aspectX", 1);
										intent.putExtra("aspectY", 1);
										intent.putExtra("outputX", cropX);
										intent.putExtra("outputY", cropY);
										// The gallery branch goes straight to 1221 with crop
										// extras, skipping the separate crop step.
										activity.startActivityForResult(intent,
												cropRequestCode);
									}
								}

							}).create();
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	private void cropImageUri(String path, int cropRequestCode) {
		// Input and output URIs are the same file, so the crop overwrites the camera photo.
		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", cropX);
		intent.putExtra("outputY", cropY);
		activity.startActivityForResult(intent, cropRequestCode);
	}

	public static class ImageRuler implements Ruler {

		private String description;

		public ImageRuler() {
			this.description = "";
		}

		public ImageRuler(String description) {
			this.description = description;
		}

		@Override
		public void format(View v) {
		}

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public boolean check(Item form, Object view) {

			String result = String.valueOf(view);
			// "".endsWith(result) is true only when result is empty, so only an argument whose
			// text form is empty fails.
			if (result == null || "".endsWith(result)) {
				return false;
			} else {
				return true;
			}

		}

	}
}
