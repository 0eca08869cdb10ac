/*
 * Shows the camera preview on the layout's SurfaceView and tries each preview frame as a QR code
 * with ZXing. onResume opens the camera and surfaceCreated supplies the holder, and the preview
 * starts only once both exist, so whichever comes second starts it. onPause gives the camera back,
 * so every resume opens it anew.
 */
package com.ixrelor.activity.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalmetra.ecp.R;

/**
 * Camera preview whose frames are decoded as QR codes; the first text found goes back with
 * RESULT_OK under "Code".
 */
public class ScanQR_Portrait_Activity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Opened in onResume and released and nulled in onPause; startPreview and onPause both check
	 * it for null.
	 */
	private Camera m_Camera = null;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so a resume without a live surface
	 * does not start the preview.
	 */
	private SurfaceHolder m_Holder = null;
	/**
	 * One reader serves every frame.
	 */
	private final QRCodeReader m_Reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_scan);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_Camera = Camera.open();
		// The callback is set before the preview starts, so the first frames already reach
		// onPreviewFrame.
		m_Camera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		// The camera goes back as soon as the screen goes
		if (m_Camera != null) {
			// Frames stop being delivered before the camera is released.
			m_Camera.setPreviewCallback(null);
			m_Camera.stopPreview();
			m_Camera.release();
			m_Camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		if (m_Camera == null || m_Holder == null)
			return;
		try {
			m_Camera.setPreviewDisplay(m_Holder);
			m_Camera.startPreview();
		} catch (Exception e) {
			// The scanner closes with no result set, so the caller gets RESULT_CANCELED, the
			// Activity default.
			finish();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		m_Holder = holder;
		startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		m_Holder = null;
	}

	// Frames come in the camera's NV21 format, whose first plane is the luminance.
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame's layout follows the current preview size, read again for each frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The crop covers the whole frame from (0,0), and false keeps it unmirrored; only the
			// first width*height bytes are read.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			// decode throws when the frame holds no readable code, and the catch below swallows it
			// so the next frame is tried.
			Result result = m_Reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("Code", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			// no code in this frame
		}
	}
}
