/*
 * Like the single image item, this picks images by camera or gallery and crops them to 600 by 600,
 * but it collects every cropped file path into one comma-joined list. showDailog stores a new
 * target file in preferences. Camera results (1001) go through the system crop, and crop results
 * (1221) display the latest image and append its path. Non-OK or unknown results only clear the
 * stored target and keep the paths already collected. getValue returns the list once it is
 * non-empty, and setContent loads a server image by URL or id.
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

public class InputManyImageItem extends Item {

	/**
	 * Same values as InputImageItem's codes, so a result code alone does not say which item
	 * launched it.
	 */
	public static final int imageRequest = 1001;
	public static final int imageRequestCroped = 1221;

	private Activity activity;
	private View root;
	private TextView title;
	private ImageView image;
	private ImageView icon;
	private String imageUrl;
	/**
	 * Comma-joined local paths of every image cropped so far; starts empty.
	 */
	private StringBuffer filePath;
	private SharedPreferencesAccessor spa;

	private int cropX = 600;
	private int cropY = 600;
	
	private Dialog dialog;
	
	public InputManyImageItem(Activity activity, String titleName, ImageSRuler rule) {
		super(activity.getBaseContext(), titleName, rule);

		this.activity = activity;
		this.spa = SharedPreferencesAccessor.summonSharedPreferencesAccessor(activity.getBaseContext());
		this.filePath = new StringBuffer();
		initView();
	}

	private void initView() {
		root = LayoutInflater.from(getContext()).inflate(
				R.layout.form_item_input_image, null);

		title = (TextView) root.findViewById(R.id.form_input_image_title);
		image = (ImageView) root.findViewById(R.id.form_input_image_image);
		icon = (ImageView) root.findViewById(R.id.form_input_image_icon);

		title.setText(titleName);
	}

	@Override
	public void setValue(String value) {
		// Replaces all collected paths; new StringBuffer(null) throws, so value must not be null.
		filePath = new StringBuffer(value);
	}

	@Override
	public String getValue() {
		// Checks the joined text, so it fails and getValue returns null until a first path is
		// added.
		boolean right = ruler.check(this, filePath.toString());
		if (right)
			return filePath.toString();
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
		// A reference containing '-' is loaded as a URL, anything else as an id; e.g. "ab-12"
		// takes the URL branch and "512" the id branch. A null content throws here.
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
			
			// Read before the switch because both handled codes use the file recorded in
			// showDailog.
			String path = spa.getValue("com.dalberel.yunmei.publish", "chooseImage", null);
			
			switch (requestCode) {
			case imageRequest:
				// Cropping writes back to the same file, so the stored path stays for the 1221
				// result.
				cropImageUri(path, imageRequestCroped);
				break;
			case imageRequestCroped:
				image.setImageDrawable(Drawable.createFromPath(path));
				spa.putValue("com.dalberel.yunmei.publish", "chooseImage", null);// 清除本次activity的路径
				// Paths are joined with ',': "/a/1.jpg" then "/a/2.jpg" gives "/a/1.jpg,/a/2.jpg".
				filePath.append(filePath.length() > 0 ? "," : "").append(path);
				break;
			default:
				// Unlike the single item, unknown codes and non-OK results keep the paths already
				// collected.
				spa.putValue("com.dalberel.yunmei.publish", "chooseImage", null);// 清除本次activity的路径
				break;
			}
		}else{
			spa.putValue("com.dalberel.yunmei.publish", "chooseImage", null);// 清除本次activity的路径
		}
	}
	
	private void showDailog(final int cameraRequestCode,
			final int cropRequestCode) {
		
		String path = SDCardUtils.getSaveForeverPath("advimage");
		if (path == null) {
			ToastMaker.showLong(activity, "sd卡不能使用");
		} else {
			
			// Named by the current time in milliseconds, so each click gets a new file; stored
			// before the dialog so activityResult can read it.
			final File file = new File(path,System.currentTimeMillis() + ".jpg");
			spa.putValue("com.dalberel.yunmei.publish", "chooseImage", file.getPath());
			
			dialog = new AlertDialog.Builder(activity)
					.setItems(
							new String[] { "相机", "相册" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the index in the items array: 0 launches the
									// camera, and any other index the gallery picker with crop
									// extras.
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
		// Input and output URIs are the same file, so the crop overwrites the camera photo in
		// place.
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

	public static class ImageSRuler implements Ruler {

		private String description;
		
		private int size;

		public ImageSRuler() {
			this.description = "";
		}

		public ImageSRuler(String description , int size) {
			this.description = description;
			this.size = size;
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
			// "".endsWith(result) is true only for empty text, so only an empty joined path list
			// fails.
			if (result == null || "".endsWith(result)) {
				return false;
			} else {
				return true;
			}

		}

	}
}
