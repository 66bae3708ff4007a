/*
 * Scans QR codes from the camera preview. The camera opens once the surface exists and the
 * activity resumes, and it closes on pause or when the surface is lost; each open requests a
 * single preview frame. Frames are decoded on a background HandlerThread. A miss asks the main
 * thread for the next frame, while a hit posts handleDecode to the main thread, which sets
 * decoded, releases the camera and plays a beep. Nothing in this class resets decoded, so the
 * camera stays closed after the first success.
 */
package fenlelin.app.page.qrcode;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import fenlelin.app.R;
import fenlelin.app.util.FullScreenControl;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;

import vdcs.app.AppActivityi;

/**
 * 扫描二维码：相机预览帧逐帧解码，解出后提示音并调用 handleDecode（子类处理结果）
 */
public class ScanQrcodeActivity extends AppActivityi implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Null whenever the camera is closed; openCamera and the retry on the main thread both test
	 * it.
	 */
	Camera camera;
	private boolean hasSurface = false;
	/**
	 * Set after a successful decode, after which openCamera refuses to reopen the camera.
	 */
	private boolean decoded = false;
	private SurfaceHolder holder;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Hands decode results and next-frame requests back to the main thread, where the camera was
	 * opened.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	public int getLayoutID() {
		return R.layout.my_scan_qrcode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctl.headbar.setTitle("扫一扫");
		View systemBar = $(R.id.qrcode_scanqrcode_systembar);
		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add($(R.id.headbar));
		FullScreenControl.initFullScreenBar(getActivity(), systemBar, list, 0);
		holder = ((SurfaceView) $(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		// A dedicated thread keeps decoding off the main thread; onDestroy quits it.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the surface isn't ready yet, surfaceCreated opens the camera later instead.
		if (hasSurface) openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Quitting drops any decode tasks still queued on the thread.
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	private void openCamera() {
		// Guards against a second open when both onResume and surfaceCreated fire, and against
		// reopening after a successful scan.
		if (camera != null || decoded) return;
		try {
			// Camera.open() opens the first back-facing camera and returns null when there is
			// none.
			camera = Camera.open();
			if (camera == null) throw new RuntimeException("no back camera");
			Camera.Parameters params = camera.getParameters();
			// Continuous autofocus is set only when supported; otherwise the default focus mode
			// stays.
			if (params.getSupportedFocusModes() != null
					&& params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(params);
			}
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// One-shot delivery means one frame per request, and onPreviewFrame asks again only
			// after a failed decode, so at most one frame is being decoded at a time.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// Releases a half-opened camera before showing the permission tip.
			closeCamera();
			tips("相机打开失败，请检查相机权限");
		}
	}

	private void closeCamera() {
		if (camera == null) return;
		// Clearing the callback first cancels a pending frame request before the preview stops and
		// the camera is released.
		camera.setOneShotPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	/**
	 * 每帧交给解码线程；没解出来再要下一帧
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The size is read here while the camera is still open, because the decode task may run
		// after the camera is released.
		final Camera.Size size = cam.getParameters().getPreviewSize();
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				// Null means this frame held no code; the next frame is requested only if the
				// camera is still open when the main thread runs.
				if (decode(data, size.width, size.height) == null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (camera != null) camera.setOneShotPreviewCallback(ScanQrcodeActivity.this);
						}
					});
				}
			}
		});
	}

	/**
	 * 解码一帧 YUV（NV21）预览数据；解出时在主线程调用 handleDecode，并返回结果，否则返回 null
	 */
	protected Result decode(byte[] yuv, int width, int height) {
		// The whole frame is the crop area with no horizontal flip, and only its luminance bytes
		// are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
		final Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			// reset runs on both the success and the failure path, so the shared reader carries no
			// state into the next frame.
			reader.reset();
		}
		// A grayscale thumbnail of the frame goes to handleDecode as the barcode image.
		int[] pixels = source.renderThumbnail();
		int w = source.getThumbnailWidth(), h = source.getThumbnailHeight();
		final Bitmap barcode = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Skipped when the activity is finishing, because the result can arrive after the
				// user has left.
				if (!isFinishing()) handleDecode(result, barcode);
			}
		});
		return result;
	}

	/**
	 * 解码成功：停止预览并响提示音；子类调用 super 后处理 result.getText()
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// decoded is set before closing so that a later onResume or surfaceCreated won't reopen
		// the camera.
		decoded = true;
		closeCamera();
		playBeep();
	}

	private void playBeep() {
		try {
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			if (player == null) return;
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player releases itself once the beep ends; a missing or failing sound is
					// ignored.
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
		}
	}
}
