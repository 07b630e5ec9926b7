/*
 * Shows a code string and an image loaded from a URL, both passed in the launching intent.
 * onCreate only binds the views, and load() fills them, so load() depends on initView() having
 * run. The image is forced into a square as wide as the screen minus 40dp.
 */
package com.dalberel.yunmei.other;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.DensityTurner;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.ScreenHelper;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.NetworkAccessActivity;

public class ShowBarcode extends NetworkAccessActivity {
	
	private TextView code;
	private ImageView image;
	
	private int width;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_barcode);
		initView();
	}
	
	private void initView(){
		code = itisTextView(R.id.show_barcode_code);
		image = itisImageView(R.id.show_barcode_image);
	}

	@Override
	protected void load() {
		setTitle("推广码");
		// For example, a 1080px-wide screen at density 3 gives 1080 - 120 = 960px for both sides.
		width = ScreenHelper.getScreenWidth(ShowBarcode.this) -DensityTurner.dp2px(ShowBarcode.this, 40.0F);
		code.setText(getIntent().getStringExtra("code"));
		String url = getIntent().getStringExtra("url");
		// This cast needs the ImageView's parent in the layout to be a LinearLayout, or it throws
		// ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
		params.width = width;
		params.height = width;
		image.setLayoutParams(params);
		image.setTag(url);
		// The loader gets the base URL from the "loadImageByUrl" communication plus the image URL
		// from the intent.
		Communication loadCi = getCommunication("loadImageByUrl");
		PictureLoader.loadImageFromUrl(ShowBarcode.this,loadCi.getUrl(), url,image, R.drawable.loading);
	}
}
