/*
 * Robolectric tests of the QR scanner. The first test feeds the shadow camera hand-built NV21
 * frames: a blank one must be ignored, one carrying a code must come back as RESULT_OK with its
 * text, and pausing must release the camera. The second drives ScanQR_Activity. It expects a
 * portrait scan started for request 4. A URL should start a new scan, and device text should come
 * back to its own caller.
 */
package com.ixrelor.activity.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalmetra.ecp.AppTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class ScanQRTest extends AppTest {

	// An NV21 preview frame: the QR code's modules on its luminance plane
	private static byte[] frame(String text, int width, int height) throws Exception {
		// The matrix is as big as the frame, so every pixel is a module or quiet zone.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 holds width*height luminance bytes and then half as many chroma bytes; 320x240
		// gives 115200 bytes.
		byte[] data = new byte[width * height * 3 / 2];
		// 128 is neutral chroma; the luminance plane is overwritten below.
		Arrays.fill(data, (byte) 128);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				data[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
		return data;
	}

	@Test
	public void cameraFrameWithACodeIsDecodedAndTheCameraReleased() throws Exception {
		ActivityController<ScanQR_Portrait_Activity> controller = Robolectric.buildActivity(ScanQR_Portrait_Activity.class).setup();
		ScanQR_Portrait_Activity a = controller.get();
		// The private field holds the camera that setup()'s onResume opened.
		Camera camera = ReflectionHelpers.getField(a, "m_Camera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A blank frame has no finder patterns, so decode fails and the scanner stays open.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertFalse(a.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame("DID:AB12\nSN:S9\nHW:H1\nWATT:6000", size.width, size.height));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("DID:AB12\nSN:S9\nHW:H1\nWATT:6000", shadowOf(a).getResultIntent().getStringExtra("Code"));
		// Pausing runs onPause, which releases the camera.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void onlyADeviceCodeGoesBackElseItScansAgain() {
		Intent intent = new Intent(context(), ScanQR_Activity.class).putExtra("type", "Portrait");
		ScanQR_Activity a = Robolectric.buildActivity(ScanQR_Activity.class, intent).setup().get();
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ScanQR_Portrait_Activity.class, classOf(scan.intent));
		assertEquals(4, scan.requestCode);

		// The test expects a non-device text to start the scanner again and not finish.
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("Code", "https://example.org"));
		assertEquals(ScanQR_Portrait_Activity.class, classOf(shadowOf(a).getNextStartedActivityForResult().intent));
		assertFalse(a.isFinishing());

		// Device text finishes the activity with the same Code.
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("Code", "DID:1\nSN:2\nHW:3"));
		assertTrue(a.isFinishing());
		assertEquals("DID:1\nSN:2\nHW:3", shadowOf(a).getResultIntent().getStringExtra("Code"));
	}
}
