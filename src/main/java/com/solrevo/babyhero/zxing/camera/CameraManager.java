/*
 * Process-wide camera holder. init creates the single instance, and get returns it, or null before
 * init. openDriver opens the default camera once and attaches the preview surface, startPreview
 * and stopPreview run the preview, and requestPreviewFrame arms a one-shot callback that sends the
 * next frame to a Handler. closeDriver releases the camera so openDriver can open it again.
 */
package com.solrevo.babyhero.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 摄像头: 打开/关闭, 预览, 并把预览帧 (NV21) 交给解码的 Handler.
 */
public final class CameraManager implements Camera.PreviewCallback {
	private static CameraManager cameraManager;

	private Camera camera;
	private Handler previewHandler;
	private int previewMessage;

	public static void init(Context context) {
		// Later calls keep the first instance, and the context is not stored.
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			// Camera.open returns null when the device has no back-facing camera; that case is
			// turned into an IOException.
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public void stopPreview() {
		if (camera != null) {
			// Clearing the one-shot callback and previewHandler drops any frame already requested,
			// so nothing is sent after the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
		}
		previewHandler = null;
	}

	/** 下一帧预览图以 message(what, 宽, 高, 数据) 发给 handler */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null) {
			previewHandler = handler;
			previewMessage = message;
			// A one-shot callback fires for the next frame only, so the decoder must call again
			// for every frame it wants.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (previewHandler != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			// arg1 is the width, arg2 the height and obj the frame bytes. Clearing the handler
			// afterwards makes each request yield at most one message.
			previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
			previewHandler = null;
		}
	}
}
