/*
 * Feeds BinaryCodeCapture's decode hand-built grayscale frames under Robolectric. A frame holding
 * a QR code must return true, set RESULT_OK with the text in the "result" extra, and finish the
 * activity. A frame with no code must return false and leave the activity open.
 */
package com.dalberel.yunmei.base.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinaryCodeCaptureTest {

	@Test
	public void aFrameWithAQrCodeReturnsItsText() throws WriterException {
		BitMatrix qr = new QRCodeWriter().encode("yunmei-user-1024", BarcodeFormat.QR_CODE, 240, 240);
		int w = qr.getWidth(), h = qr.getHeight();
		// There is one byte per pixel in row-major order at index y * w + x, and decode takes that
		// buffer together with its width and height.
		byte[] frame = new byte[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Dark modules become 0 and light ones 255, so the code stands at full contrast.
				frame[y * w + x] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		BinaryCodeCapture capture = Robolectric.buildActivity(BinaryCodeCapture.class).setup().get();
		assertTrue(capture.decode(frame, w, h));
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("yunmei-user-1024", shadowOf(capture).getResultIntent().getStringExtra("result"));
		assertTrue(capture.isFinishing());
	}

	@Test
	public void aFrameWithoutACodeKeepsScanning() {
		byte[] frame = new byte[320 * 240];
		// A uniform gray of 200 has no edges, so no code can be found in it.
		Arrays.fill(frame, (byte) 200);
		BinaryCodeCapture capture = Robolectric.buildActivity(BinaryCodeCapture.class).setup().get();
		assertFalse(capture.decode(frame, 320, 240));
		assertFalse(capture.isFinishing());
	}
}
