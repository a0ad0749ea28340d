/*
 * Runs the scan loop between the UI thread and a separate decode thread. The constructor starts
 * that thread, starts the camera preview and asks for one frame to be sent to the decode handler
 * as DECODE. A failed frame makes handleMessage request the next one; a success hands the Result
 * to the activity and requests nothing more, so the loop stops there.
 */
package com.solrevo.babyhero.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.solrevo.babyhero.ui.activity.MipcaActivityCapture;
import com.solrevo.babyhero.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 扫码界面的 Handler: 预览帧在解码线程里解码, 成功交给 handleDecode, 失败再取下一帧.
 */
public final class CaptureActivityHandler extends Handler {
	static final int DECODE = 1;
	static final int DECODE_SUCCEEDED = 2;
	static final int DECODE_FAILED = 3;

	private final MipcaActivityCapture activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;

	public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		decodeThread = new HandlerThread("decode");
		// The thread must be started before getLooper, which returns null for a thread that has
		// not started.
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, decodeFormats, characterSet);
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == DECODE_SUCCEEDED) {
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == DECODE_FAILED) {
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// 继续退出
		}
		// Replies the decode thread already posted are dropped, so none reaches the activity after
		// shutdown.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
