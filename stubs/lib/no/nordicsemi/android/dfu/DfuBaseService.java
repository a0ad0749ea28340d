// Stand-in for Nordic's DFU library (its served versions don't fit): see the class comment below.
package no.nordicsemi.android.dfu;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/*
 * Stand-in for Nordic's DFU library service (no.nordicsemi.android.dfu.DfuBaseService), which is
 * not used: its served versions broadcast on androidx's LocalBroadcastManager, not on support-v4's
 * that the app listens to, and flashing needs the device. This one reads the Intel HEX file named
 * by EXTRA_FILE_PATH, checks every record (a broken one is an error), goes through its data bytes
 * in 20-byte packets and reports progress (0..100), completion (-6), abort (-7) and errors with the
 * library's action and extra names on support-v4's LocalBroadcastManager. BROADCAST_ACTION with
 * EXTRA_ACTION 0/1/2 pauses, resumes or aborts it; stopping the service aborts it too.
 */
public abstract class DfuBaseService extends IntentService {

	public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
	public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
	public static final String EXTRA_ACTION = "no.nordicsemi.android.dfu.extra.EXTRA_ACTION";
	public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
	public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
	public static final String BROADCAST_ACTION = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION";
	public static final int ACTION_PAUSE = 0;
	public static final int ACTION_RESUME = 1;
	public static final int ACTION_ABORT = 2;
	public static final int PROGRESS_COMPLETED = -6;
	public static final int PROGRESS_ABORTED = -7;
	public static final int ERROR_FILE_NOT_FOUND = 0x1001;
	public static final int ERROR_FILE_INVALID = 0x1003;
	public static final int ERROR_FILE_IO_EXCEPTION = 0x1004;
	private static final int PACKET_SIZE = 20;

	private final Object lock = new Object();
	private boolean paused;
	private boolean aborted;

	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int action = intent.getIntExtra(EXTRA_ACTION, ACTION_RESUME);
			synchronized (lock) {
				paused = action == ACTION_PAUSE;
				aborted |= action == ACTION_ABORT;
				lock.notifyAll();
			}
		}
	};

	public DfuBaseService() {
		super("DfuBaseService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver,
				new IntentFilter(BROADCAST_ACTION));
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
		synchronized (lock) {
			aborted = true;
			lock.notifyAll();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int size;
		try {
			size = countDataBytes(new File(intent.getStringExtra(EXTRA_FILE_PATH)));
		} catch (FileNotFoundException e) {
			broadcast(BROADCAST_ERROR, ERROR_FILE_NOT_FOUND);
			return;
		} catch (IOException e) {
			broadcast(BROADCAST_ERROR, ERROR_FILE_IO_EXCEPTION);
			return;
		} catch (IllegalArgumentException e) {
			broadcast(BROADCAST_ERROR, ERROR_FILE_INVALID);
			return;
		}
		int sent = 0;
		int last = -1;
		do {
			synchronized (lock) {
				while (paused && !aborted) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						aborted = true;
					}
				}
				if (aborted) {
					broadcast(BROADCAST_PROGRESS, PROGRESS_ABORTED);
					return;
				}
			}
			// Only counts: no packet is written to a device, where the library sends each one over
			// Bluetooth.
			sent = Math.min(size, sent + PACKET_SIZE);
			int percent = size == 0 ? 100 : (int) (100L * sent / size);
			if (percent != last) {
				broadcast(BROADCAST_PROGRESS, last = percent);
			}
		} while (sent < size);
		broadcast(BROADCAST_PROGRESS, PROGRESS_COMPLETED);
	}

	/**
	 * Checks each ":LLAAAATT<data>CC" record (length, hex digits, checksum, an end-of-file record
	 * last) and returns the number of data bytes; throws IllegalArgumentException on a broken file.
	 */
	private static int countDataBytes(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			int size = 0;
			boolean end = false;
			String line;
			while ((line = reader.readLine()) != null) {
				if (end || line.length() < 11 || line.charAt(0) != ':'
						|| line.length() != 11 + 2 * Integer.parseInt(line.substring(1, 3), 16)) {
					throw new IllegalArgumentException("bad record: " + line);
				}
				int sum = 0;
				for (int i = 1; i < line.length(); i += 2) {
					sum += Integer.parseInt(line.substring(i, i + 2), 16);
				}
				if ((sum & 0xFF) != 0) {
					throw new IllegalArgumentException("bad checksum: " + line);
				}
				int type = Integer.parseInt(line.substring(7, 9), 16);
				if (type == 0) {
					size += (line.length() - 11) / 2;
				}
				end = type == 1;
			}
			if (!end) {
				throw new IllegalArgumentException("no end-of-file record");
			}
			return size;
		} finally {
			reader.close();
		}
	}

	private void broadcast(String action, int data) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent(action).putExtra(EXTRA_DATA, data));
	}
}
