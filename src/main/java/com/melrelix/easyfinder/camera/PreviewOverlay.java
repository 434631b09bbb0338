package com.melrelix.easyfinder.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.melrelix.easyfinder.core.LogUtil;

import java.io.IOException;

/**
 * The snapshot camera: a one-pixel preview window over whatever is on screen, from which the front
 * camera takes pictures. Each picture is saved through CameraManager, and the handler given to
 * showPreview gets message 1. The preview closes itself after scheduleHide's seconds.
 */
public class PreviewOverlay {

	private static PreviewOverlay instance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
	private Camera camera;
	private SurfaceView surface;
	private Handler listener;

	private PreviewOverlay(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PreviewOverlay getInstance(Context context) {
		if (instance == null) {
			instance = new PreviewOverlay(context);
		}
		return instance;
	}

	public boolean isShowing() {
		return camera != null;
	}

	public void showPreview(Handler handler) {
		listener = handler;
		if (camera == null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			surface = new SurfaceView(context);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			windowManager.addView(surface, params);
			camera = Camera.open(frontCamera());
			try {
				camera.setPreviewDisplay(surface.getHolder());
			} catch (IOException e) {
				LogUtil.error("PreviewOverlay", e.getMessage());
			}
			camera.startPreview();
		}
		requestCapture();
	}

	public void requestCapture() {
		if (camera == null) {
			return;
		}
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera taken) {
				try {
					CameraManager.savePhoto(context, data);
					if (listener != null) {
						listener.sendEmptyMessage(1);
					}
				} catch (IOException e) {
					LogUtil.error("PreviewOverlay", e.getMessage());
				}
			}
		});
	}

	public void scheduleHide(int seconds) {
		mainHandler.removeCallbacks(hideTask);
		mainHandler.postDelayed(hideTask, seconds * 1000L);
	}

	private void hide() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(surface);
			surface = null;
		}
	}

	private static int frontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return i;
			}
		}
		return 0;
	}
}
