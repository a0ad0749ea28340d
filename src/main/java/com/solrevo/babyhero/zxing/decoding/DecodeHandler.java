/*
 * Decodes one preview frame per DECODE message on the looper it is given, using one
 * MultiFormatReader whose hints are set once in the constructor. A frame that decodes is answered
 * with DECODE_SUCCEEDED carrying the Result, and a frame with no code with DECODE_FAILED, which
 * makes the capture handler request another frame.
 */
package com.solrevo.babyhero.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 解码线程里的 Handler: 用 zxing 解一帧 NV21 预览图, 结果发回 CaptureActivityHandler.
 */
final class DecodeHandler extends Handler {
	private final Handler captureHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	DecodeHandler(Looper looper, Handler captureHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(looper);
		this.captureHandler = captureHandler;
		// A hint is added only for a non-null argument, so a null format list or character set
		// leaves the reader on its own defaults.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what != CaptureActivityHandler.DECODE) {
			return;
		}
		// arg1 and arg2 carry the frame's width and height, and the source covers the whole frame
		// from 0,0 without mirroring, so a 640 by 480 frame is read as all 307200 luminance bytes.
		int width = message.arg1;
		int height = message.arg2;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) message.obj,
				width, height, 0, 0, width, height, false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧没有码
		} finally {
			// reset runs after success and failure alike, so no state from this frame carries into
			// the next one.
			reader.reset();
		}
		if (result != null) {
			Message.obtain(captureHandler, CaptureActivityHandler.DECODE_SUCCEEDED, result).sendToTarget();
		} else {
			Message.obtain(captureHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
		}
	}
}
