/*
 * Scans a barcode or QR code from the camera preview and returns the decoded text. The camera is
 * opened in onResume and released in onPause. Preview only starts once both the camera and the
 * surface exist, which is why both onResume and surfaceCreated call startPreview. Frames arrive
 * one at a time through a one-shot callback that each failed decode re-arms; the first success
 * sets the result and finishes.
 */
package com.dalberel.yunmei.base.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.dalberel.yunmei.R;

import java.io.IOException;

/**
 * 扫描二维码或条码：逐帧解码相机预览，成功时以RESULT_OK返回，附带"result"（解码文本）。
 * 没有相机或无法打开时界面保持，按返回键退出。
 */
@SuppressWarnings("deprecation")
public class BinaryCodeCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed.
	 */
	private SurfaceHolder holder;
	/**
	 * One reader serves every frame and is reset after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binarycode_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			// 没有相机、相机被占用或没有权限
			camera = null;
		}
		// If the surface is not ready yet this returns early, and surfaceCreated starts the
		// preview later.
		startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before release so that no frame is delivered afterwards.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		if (camera == null || holder == null) {
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is applied only when the camera supports it; otherwise the default
			// focus mode stays.
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(holder);
			// The one-shot callback delivers a single frame per arming, so frames never queue up
			// while one is being decoded.
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		// The preview size is read for each frame from the camera that delivered it.
		Camera.Size size = c.getParameters().getPreviewSize();
		// 没有解出时取下一帧
		if (!decode(data, size.width, size.height) && camera != null) {
			// camera is null after onPause, so nothing is re-armed once the camera has been
			// released.
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 解码一帧预览（NV21，前width*height字节为亮度），成功时设置结果并关闭界面
	 * 
	 * @return 是否解码成功
	 */
	public boolean decode(byte[] data, int width, int height) {
		// Only the luminance plane is read. The crop covers the full frame from 0,0, and the image
		// is not flipped.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
				height, false);
		try {
			// With no hints, MultiFormatReader tries its default set of formats.
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
			return true;
		} catch (NotFoundException e) {
			return false;
		} finally {
			// Runs after both success and failure so that no reader state carries over to the next
			// frame.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
	}
}
