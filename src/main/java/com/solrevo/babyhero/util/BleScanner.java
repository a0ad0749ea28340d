/*
 * Starts and stops LE scans on the adapter that BluetoothChecker supplies. An optional timed stop
 * is posted on a Handler created on the constructing thread, so that thread needs a Looper.
 */
package com.solrevo.babyhero.util;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

/**
 * BLE 扫描: period 毫秒后自动停止, period 不大于 0 时一直扫到 on 为 false
 */
public class BleScanner {

	private final BluetoothAdapter.LeScanCallback callback;
	private final BluetoothChecker checker;
	private final Handler handler = new Handler();
	private final Runnable stopTask = new Runnable() {
		@Override
		public void run() {
			// Stopping ignores the period.
			setScanning(-1, false);
		}
	};

	public BleScanner(BluetoothAdapter.LeScanCallback callback, BluetoothChecker checker) {
		this.callback = callback;
		this.checker = checker;
	}

	public void setScanning(int period, boolean on) {
		BluetoothAdapter adapter = checker.getAdapter();
		// Without an adapter there is no Bluetooth, so the call does nothing.
		if (adapter == null) {
			return;
		}
		// Cancelling any pending stop first makes each start reset the timer, e.g. two 10000ms
		// starts made 3s apart stop 10s after the second.
		handler.removeCallbacks(stopTask);
		if (on) {
			if (period > 0) {
				handler.postDelayed(stopTask, period);
			}
			adapter.startLeScan(callback);
		} else {
			adapter.stopLeScan(callback);
		}
	}
}
