/*
 * Runs a firmware upgrade of the paired device over Bluetooth with the DfuService. On creation,
 * startUpgrade tidies the stored dy_ther2.hex file and marks the security status as 200. It then
 * starts DfuService with the device address, name and file path taken from BHApplication.
 * Progress, error and log broadcasts reach dfuReceiver only while the activity is resumed.
 * Cancelling pauses the transfer before asking for confirmation, and pressing back stops the
 * service outright.
 */
package com.solrevo.babyhero.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.util.AppLog;
import com.solrevo.babyhero.util.FileUtils;
import com.solrevo.babyhero.service.DfuService;

import no.nordicsemi.android.dfu.DfuBaseService;

import java.io.File;
import java.util.List;

public class UpGradeActivity extends Activity {

	/**
	 * Registered in onResume and unregistered in onPause, so it gets no broadcasts while the
	 * activity is paused.
	 */
	private final BroadcastReceiver dfuReceiver = new DfuProgressReceiver2(this);
	TextView progressView;
	private int progress = 0;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops DfuService so the transfer does not carry on after this screen closes.
		Intent stopIntent = new Intent(this, DfuService.class);
		stopService(stopIntent);
		finish();
		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);

		initViews();

		startUpgrade();

		BHApplication.getInstance().addActivity(this);

	}
	
	private void startUpgrade() {
		// With the activity shown as a dialog, a touch outside it no longer closes it. The upgrade
		// can then be left only through back or the cancel button.
		setFinishOnTouchOutside(false);
		
		File bin = new File(this.getFilesDir().getPath() , "dy_ther2.hex");
		if (bin.exists()) {
			// Only the first line is rewritten, and only when it does not begin with ':'. A file
			// that is already clean keeps its contents.
			List<String> datas = FileUtils.readLines(bin.getPath(), "utf-8");
			if (datas.size() != 0) {
				// Only the first line is checked; an empty one is dropped too.
				if (!datas.get(0).startsWith(":")) { // drop a leading line that is not an Intel HEX record
					datas.remove(0);
					FileUtils.writeLines(bin.getPath(), datas);
				}
			}
		}
		// The flag is raised only on the first pass, while the status still differs from 200;
		// later passes find 200 and leave it alone.
		if (BHApplication.getSecurityStatus() != 200) {
			BHApplication.setSecurityOffForUpgrade(true);
		}
		BHApplication.setSecurityStatus(200);
		
		String macAddress = BHApplication.getMacAddress();
		startDfuService(macAddress, false);
	}
	
	private void startDfuService(String macAddress, boolean isFromFactoryDateProfile) {
		AppLog.log("UpGradeActivity", "start upgrade："+System.currentTimeMillis());
		
		// When the flag is false, this resolves to the same dy_ther2.hex that startUpgrade has
		// just cleaned.
		String filePath = isFromFactoryDateProfile ? "/storage/emulated/0/babyhero/temp_packet.hex" : new File(this.getFilesDir().getPath() , "dy_ther2.hex").getPath();
		
		final Intent service = new Intent(this, DfuService.class);
		// The extras use the DFU library's key strings. The device name comes from the Bluetooth
		// service held by BHApplication.
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", macAddress);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", BHApplication.getBluetoothService().getDeviceName());
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", filePath);
		
		startService(service);
	}
	
	private void initViews(){
		progressView = (TextView)findViewById(R.id.upgrade_tv_progress);
		findViewById(R.id.upgrade_btn_cancel).setOnClickListener(new CancelButtonClickListener(this));
	}
	
	final  void showCancelConfirm(){
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		// The pause action goes to the running DfuService before the dialog opens, so the transfer
		// sits still while the user decides.
		Intent pauseAction = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
		pauseAction.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", DfuBaseService.ACTION_PAUSE);
		manager.sendBroadcast(pauseAction);
		new AlertDialog.Builder(this)
		.setMessage("正在升级中，确定取消？")
		.setPositiveButton(getResources().getString(R.string.ok), new CancelPositiveClickListener(this))
		.setNegativeButton(getResources().getString(R.string.cancel), new CancelNegativeClickListener(this))
		.show();
	}
	
	/**
	 * Covers progress, error and log broadcasts only; the pause action sent by showCancelConfirm
	 * is not among them.
	 */
	private static IntentFilter buildDfuFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
		return filter;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dfuReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(dfuReceiver, buildDfuFilter());
	}


}
