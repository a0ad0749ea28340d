/*
 * Runs the home screen for one paired Bluetooth LE sensor. It scans for and binds a device, keeps
 * the shared BluetoothLeService in BabyHeroApplication, and turns the service's broadcasts into
 * screen state and EventBus events. Incoming notifications are reassembled into frames,
 * CRC-checked and acknowledged, then dispatched by their command bytes to sleep/sport collection,
 * a chain of device-information requests, bed-leave and protection alarms, and battery and
 * temperature updates. Protection state lives in BabyHeroApplication's security status and
 * bed-leave state lives in quiltType, and securitySwitch and quiltSwitch redraw the screen from
 * them. Tapping a circle zooms it and opens a detail screen, and an Integer event carrying the
 * circle's index reverses that animation.
 */
package com.solrevo.babyhero.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.babyhero.BabyHeroApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.BatteryEvent;
import com.solrevo.babyhero.bean.QuiltEvent;
import com.solrevo.babyhero.bean.SecurityEvent;
import com.solrevo.babyhero.bean.SleepStatusBean;
import com.solrevo.babyhero.bean.SleepTimeEvent;
import com.solrevo.babyhero.bean.SportEvent;
import com.solrevo.babyhero.bean.TempEvent;
import com.solrevo.babyhero.ble.BabyHeroProtocol;
import com.solrevo.babyhero.ble.BluetoothLeService;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.manager.SleepDataManager;
import com.solrevo.babyhero.service.InsertDataService;
import com.solrevo.babyhero.service.ReConnectService;
import com.solrevo.babyhero.utils.ACache;
import com.solrevo.babyhero.utils.BabyHeroClient;
import com.solrevo.babyhero.utils.BluetoothLeScanner;
import com.solrevo.babyhero.utils.BluetoothUtils;
import com.solrevo.babyhero.utils.CRC16Utils;
import com.solrevo.babyhero.utils.CalculateWeight4Cal;
import com.solrevo.babyhero.utils.DateTimeUtils;
import com.solrevo.babyhero.utils.DensityUtils;
import com.solrevo.babyhero.utils.NetworkUtils;
import com.solrevo.babyhero.utils.ParseSleepSportData;
import com.solrevo.babyhero.utils.PhoneUtils;
import com.solrevo.babyhero.utils.ScreenUtils;
import com.solrevo.babyhero.utils.WriteLog2SDCard;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * babyhero主页面
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = MainActivity.class.getSimpleName();
	private TextView tvName;
	private LinearLayout circleQuilt, circleSecurity, circleSport,
			circleSleepTime;
	private ImageView ivAvatar, circleSetting;
	private RelativeLayout rlLine;
	private Context mContext;
	/**
	 * 10000 is a sentinel meaning the centring offsets have not been measured yet; onClick calls
	 * getCircleX while sportMoveX still holds it, which fills all five offsets.
	 */
	private float sportMoveX = 10000, quiltMoveX, settingMoveX, securityMoveX,
			sleeptimeMoveX;
	/**
	 * Bed-leave state read by quiltSwitch: 100 shows the switch off, 101 shows it on, and 102
	 * shows the alarm background.
	 */
	private int quiltType = 100;
	private BluetoothLeScanner mScanner;
	private BluetoothUtils mBluetoothUtils;
	private CheckBox chxProtectSwitch, chxQuiltSwitch;
	/**
	 * Frame reassembly state. openBuffer is true while a frame is being collected, bufferLength is
	 * the expected token count, buffer and byteBuffer hold the same frame as hex text and as raw
	 * bytes, and pLength is the shared write position in both.
	 */
	private boolean openBuffer = false;
	private int bufferLength = 0;
	private String[] buffer;
	private byte[] byteBuffer;
	private int pLength;
	private List<String[]> sleepList;
	private List<String[]> sportList;
	private CalculateWeight4Cal calculateWeight4Cal = null;
	/**
	 * Click gate. onClick clears it and the zoom animator's end listener in goDetail sets it
	 * again, so a second tap during the zoom starts nothing.
	 */
	private boolean animEnd = true;
	/**
	 * Failed firmware downloads for this activity instance. It is never reset, so downloadHex
	 * makes at most three attempts in total.
	 */
	private int hexRetries;

	/**
	 * Binds the first device whose name matches the expected advertised name while no MAC is
	 * stored under "bind_device"/"mac". Once a MAC is stored, only that address is connected.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			String bindMac = getSharedPreferences("bind_device", MODE_PRIVATE)
					.getString("mac", "");
			// An empty stored MAC means no device is bound yet. The address is saved right after
			// the connect call, so later scans take the bound-device branch.
			if (bindMac.equals("")) {// 没有绑定
				if ("babyhero".equals(device.getName())) {
					connectDevice(device);
					getSharedPreferences("bind_device", MODE_PRIVATE).edit()
							.putString("mac", device.getAddress()).commit();
				}

			} else if (device.getAddress().equals(bindMac)) {// 绑定过
				connectDevice(device);
			}

		}

		// Stops scanning before connecting so the callback cannot fire again for the same device.
		// The MAC is published in BabyHeroApplication, where the service connection and the
		// reconnect logic read it.
		private void connectDevice(final BluetoothDevice device) {
			mScanner.scanLeDevice(-1, false);
			BabyHeroApplication.setMacAddress(device.getAddress());
			// On models whose device name passes this check, the connect call runs directly on the
			// scan callback thread. All other models post it to the UI thread.
			if (PhoneUtils.getDeviceName().contains("Nexus")) {// Nexus直接连接
				BabyHeroApplication.getBluetoothLeService().connect(
						device.getAddress());
			} else {// 其他通讯放到UI线程执行
				try {
					MainActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							BabyHeroApplication.getBluetoothLeService().connect(
									device.getAddress());					
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};
	/**
	 * Publishes the bound BluetoothLeService through BabyHeroApplication, where the receiver, the
	 * switches and onDestroy read it.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			BabyHeroApplication
					.setBluetoothLeService(((BluetoothLeService.LocalBinder) service)
							.getService());
			// If initialize fails, the activity finishes. The check below still runs in that call.
			if (!BabyHeroApplication.getBluetoothLeService().initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}
			// A MAC is present when a scan has already picked a device before the bind finished.
			// In that case the connection is opened here.
			if (!TextUtils.isEmpty(BabyHeroApplication.getMacAddress())) {
				// Automatically connects to the device upon successful start-up
				// initialization.
				BabyHeroApplication.getBluetoothLeService().connect(
						BabyHeroApplication.getMacAddress());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			BabyHeroApplication.setBluetoothLeService(null);
		}
	};
	/**
	 * Runs the connection and data protocol. Connect and disconnect broadcasts update the status
	 * label and the protection alarm. Data broadcasts are framed, acknowledged and dispatched.
	 * Write broadcasts are logged. INSERT_DATA refreshes the sleep or sport circle.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			float securityValue;
			// Reduces the global protection status to a flag: 0 when it is 200 (off), and 1 for
			// any other value, meaning protection is on or in alarm.
			if (BabyHeroApplication.getSecirotyStatus() == 200) {
				securityValue = 0;
			} else {
				securityValue = 1;
			}
			if ("com.solrevo.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {// 连接成功
				findViewById(R.id.babyhero_connect).setAlpha(1f);
				((TextView) findViewById(R.id.babyhero_connect))
						.setText(R.string.babyhero_connect);
				// On a successful connection, scanning and the automatic ReConnectService are both
				// stopped, because nothing is left to find.
				mScanner.scanLeDevice(-1, false);
				stopService(new Intent(MainActivity.this,
						ReConnectService.class));// 停掉蓝牙自动重连
				// If protection was on or alarming, a reconnect clears the alarm. Status goes back
				// to 201, SecurityDialog.instance is finished and SecurityEvent(201) tells the
				// other screens.
				if (securityValue == 1) {
					BabyHeroApplication.setSecirotyStatus(201);
					securitySwitch();
					SecurityDialog.instance.finish();
					EventBus.getDefault().post(
							new SecurityEvent(201));
				}
			} else if ("com.solrevo.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {// 连接断开
				findViewById(R.id.babyhero_connect).setAlpha(0.5f);
				((TextView) findViewById(R.id.babyhero_connect))
						.setText(R.string.babyhero_not_connect);
				// The "unbind" extra marks a deliberate unbind. Both switches and the bed-leave
				// state are reset, the sport circle shows level 0, and no protection alarm is
				// raised below.
				boolean unbind = intent.getBooleanExtra("unbind", false);
				if (unbind) {// 停止绑定
					chxProtectSwitch.setChecked(false);
					chxQuiltSwitch.setChecked(false);
					quiltType = 100;
					quiltSwitch();
					((TextView) circleSport.findViewById(R.id.main_circle_data))
							.setText(ParseSleepSportData.getSportLv(
									MainActivity.this, 0));
					((TextView) circleSport
							.findViewById(R.id.main_circle_switch))
							.setText(getString(R.string.sport_data_str, 0));
				}
				// On every brand except the one checkIsSamsung matches, the GATT connection is
				// closed and ReConnectService is restarted so that it starts from a fresh state.
				if (!checkIsSamsung()) {// 非三星关闭连接并重新启动自动重连
					BabyHeroApplication.getBluetoothLeService().close();
					stopService(new Intent(MainActivity.this,
							ReConnectService.class));
					startService(new Intent(MainActivity.this,
							ReConnectService.class));
				}
				// An unexpected disconnect while protection is on raises the alarm: status 202,
				// the protection circle is redrawn, SecurityDialog opens and SecurityEvent(202) is
				// posted.
				if (securityValue == 1 && !unbind) {
					BabyHeroApplication.setSecirotyStatus(202);
					securitySwitch();
					alarmDialog(202);
					EventBus.getDefault().post(
							new SecurityEvent(202));
				}
			} else if ("com.solrevo.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {// 数据接受
				try {
					Thread.sleep(50);
				} catch (Exception e) {

				}
				// Each notification arrives twice in the same intent: as space-separated hex text
				// in EXTRA_DATA and as raw bytes in EXTRA_DATA_BYTE. Both are copied position by
				// position into the frame buffers.
				final String data = intent
						.getStringExtra("com.solrevo.bluetooth.le.EXTRA_DATA");

				final byte[] dataByte = intent
						.getByteArrayExtra("com.solrevo.bluetooth.le.EXTRA_DATA_BYTE");

				System.out.println("######获取数据data=" + data);
				WriteLog2SDCard.writeLog("##获取数据##" + data);

				String[] dataStr = data.split(" ");
				// An "AB 10" packet is answered according to the static BluetoothLeService.cmd.
				// After command "51" it sends startSleepSport, and after "09" it sends readSport.
				if (dataStr[0].equals("AB") && dataStr[1].equals("10")
						&& BluetoothLeService.cmd.equals("51")) {
					BabyHeroApplication.getBluetoothLeService()
							.readOrWriteCharacteristic(
									BabyHeroProtocol.startSleepSport(), false);
				} else if (dataStr[0].equals("AB") && dataStr[1].equals("10")
						&& BluetoothLeService.cmd.equals("09")) {
					BabyHeroApplication.getBluetoothLeService()
							.readOrWriteCharacteristic(
									BabyHeroProtocol.readSport(), false);
				} else if (dataStr[0].equals("AB") && dataStr[1].equals("00")
						&& dataStr.length > 3) {
					// "AB 00" starts a frame. Tokens 2 and 3 give the payload length in hex, and
					// the 8 header tokens are added to it. For example, "AB 00 00 0C ..." expects
					// 12 + 8 = 20 tokens. A new header always restarts collection, dropping any
					// partial frame.
					bufferLength = Integer.parseInt(dataStr[2] + dataStr[3], 16) + 8;
					// Collection only opens when the first packet fits inside the announced
					// length.
					if (dataStr.length <= bufferLength) {
						openBuffer = true;
						buffer = new String[bufferLength];
						byteBuffer = new byte[bufferLength];
						pLength = 0;
					}
				}

				// 分包数据拼接，收齐后校验CRC并写应答包
				if (openBuffer
						&& (dataByte == null
								|| pLength + dataStr.length > buffer.length
								|| pLength + dataByte.length > byteBuffer.length)) {
					// The frame is dropped when the raw bytes are missing or when the next packet
					// would overflow either buffer. Later packets are then ignored until the next
					// "AB 00" header.
					openBuffer = false;
				}
				if (openBuffer) {

					// Both copies advance by the token count, which relies on every hex token
					// matching exactly one raw byte.
					System.arraycopy(dataStr, 0, buffer, pLength,
							dataStr.length);
					System.arraycopy(dataByte, 0, byteBuffer, pLength,
							dataByte.length);
					pLength += dataStr.length;
					// The frame is complete when exactly bufferLength tokens have arrived. The
					// frame is acknowledged and dispatched only at this point.
					if (pLength == bufferLength) {
						openBuffer = false;
						// The CRC covers only the payload: the length from tokens 2–3, taken from
						// byte 8 onward, with the 8-byte header excluded.
						byte[] checkByte = new byte[Integer.parseInt(buffer[2]
								+ buffer[3], 16)];
						System.arraycopy(byteBuffer, 8, checkByte, 0,
								checkByte.length);
						// The CRC high and low bytes are turned into two-digit upper-case hex so
						// they can be compared with the text tokens. For example, 0x0A3F gives
						// "A", padded to "0A", and "3F".
						String crcH = Integer
								.toHexString(
										CRC16Utils.getCRC1021(checkByte,
												checkByte.length) >> 8)
								.toUpperCase();
						if (crcH.length() == 1) {
							crcH = "0" + crcH;
						}
						String crcL = Integer
								.toHexString(
										CRC16Utils.getCRC1021(checkByte,
												checkByte.length) & 0xff)
								.toUpperCase();
						if (crcL.length() == 1) {
							crcL = "0" + crcL;
						}

						// Tokens 4–5 carry the device's CRC. An ACK with true or false is written
						// either way, and it echoes tokens 6–7 parsed as a hex short.
						if ((buffer[4] + buffer[5]).equals(crcH + crcL)) {
							BabyHeroApplication
									.getBluetoothLeService()
									.readOrWriteCharacteristic(
											BabyHeroProtocol
													.ack(true,
															Short.parseShort(
																	buffer[6]
																			+ buffer[7],
																	16)), true);
							WriteLog2SDCard.writeLog("##数据接收完毕,写应答包##");
							System.out.println("####数据接收完毕,写应答包");
						} else {
							BabyHeroApplication
									.getBluetoothLeService()
									.readOrWriteCharacteristic(
											BabyHeroProtocol
													.ack(false,
															Short.parseShort(
																	buffer[6]
																			+ buffer[7],
																	16)), true);
							WriteLog2SDCard.writeLog("##数据接收错误,写应答包##");
							System.out.println("####数据接收错误,写应答包");
						}
						// Dispatch keys on token 8 and token 10. Group 05 carries sleep/sport
						// transfer records, and group 07 carries device reports.
						if (buffer[8].equals("05") && buffer[10].equals("02")) {
							sleepList.add(buffer);
						} else if (buffer[8].equals("05")
								&& buffer[10].equals("04")) {
							sportList.add(buffer);
						} else if (buffer[8].equals("05")
								&& buffer[10].equals("06")) {

						} else if (buffer[8].equals("05")
								&& buffer[10].equals("08")) {
							// 05/08 ends a sport transfer. The collected sport frames go to
							// InsertDataService with isSleep=false, the list is cleared, and the
							// device-information chain starts with request 1.
							Intent intent1 = new Intent(MainActivity.this,
									InsertDataService.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("buffer",
									(Serializable) sportList);
							intent1.putExtra("bundle", bundle);
							intent1.putExtra("isSleep", false);
							startService(intent1);
							sportList.clear();

							// Starts the device-information request chain with type 1 after a 300
							// ms pause on the receiving thread.
							try {
								Thread.sleep(300);
								BabyHeroApplication
										.getBluetoothLeService()
										.readOrWriteCharacteristic(
												BabyHeroProtocol
														.readDeviceInfo((byte) 1),
												false);
							} catch (Exception e) {

							}

						} else if (buffer[8].equals("07")
								&& buffer[10].equals("35")
								&& buffer[13].equals("80")) {
							// Bed-leave report, recognised when token 13 is "80". Token 14 "00"
							// means monitoring without alarm (101), and any other value raises the
							// alarm (102) and opens QuiltDialog. The QuiltEvent posted below also
							// reaches onEvent(QuiltEvent) in this activity.
							if (buffer[14].equals("00")) {
								quiltType = 101;
							} else {
								quiltType = 102;
								alarmDialog(quiltType);
							}
							EventBus.getDefault()
									.post(new QuiltEvent(quiltType));
						} else if (buffer[8].equals("07")
								&& buffer[10].equals("73")) {

						} else if (buffer[8].equals("07")
								&& buffer[10].equals("41")) {
							// Device-information replies, keyed by the type byte at 14. Each reply
							// stores its string in ACache and asks for the next type, so the chain
							// runs 1→2→3→4→5→8. Type 4, the serial number, is formatted separately
							// below.
							if (byteBuffer[14] != 0x04) {
								// The string length comes from tokens 11–12 minus 2, clamped to
								// the bytes actually present after index 15. For example, "00 08"
								// gives 6 ASCII bytes starting at index 15.
								int deviceLength = Integer.parseInt(
										buffer[11] + buffer[12], 16) - 2;
								byte[] deviceByte = new byte[Math.max(0, Math.min(
										deviceLength, byteBuffer.length - 15))];
								System.arraycopy(byteBuffer, 15, deviceByte, 0,
										deviceByte.length);
								String deviceStr = "";
								try {
									deviceStr = new String(deviceByte, "ASCII");
								} catch (Exception e) {
									e.printStackTrace();
								}
								String queryStr = "";
								byte[] queryBuffer = new byte[2];
								switch (byteBuffer[14]) {
								case 0x01:
									queryStr = "hardware_version";
									queryBuffer = BabyHeroProtocol
											.readDeviceInfo((byte) 2);
									queryDeviceInfo(queryStr, queryBuffer,
											deviceStr);
									break;
								case 0x02:
									queryStr = "firmware_version";
									queryBuffer = BabyHeroProtocol
											.readDeviceInfo((byte) 3);
									queryDeviceInfo(queryStr, queryBuffer,
											deviceStr);
									break;
								case 0x03:
									queryStr = "software_version";
									queryBuffer = BabyHeroProtocol
											.readDeviceInfo((byte) 4);
									queryDeviceInfo(queryStr, queryBuffer,
											deviceStr);
									break;
								case 0x05:
									queryStr = "manufacturer_name";
									queryBuffer = BabyHeroProtocol
											.readDeviceInfo((byte) 8);
									queryDeviceInfo(queryStr, queryBuffer,
											deviceStr);
									break;
								case 0x08:
									// Type 8 ends the chain. When the bed-leave checkbox is
									// already checked, monitoring is turned on again on the device
									// and shown as open (101).
									ACache.get(MainActivity.this).put(
											"device_type", deviceStr);// 放到临时缓存，简单存上就ok
									if (chxQuiltSwitch.isChecked()) {// 打开离床
										try {
											Thread.sleep(200);
											BabyHeroApplication
													.getBluetoothLeService()
													.readOrWriteCharacteristic(
															BabyHeroProtocol
																	.openOrCloseKickQuilt((byte) 1),
															false);
											TextView textView = (TextView) circleQuilt
													.findViewById(R.id.main_circle_switch);
											quiltType = 101;
											textView.setText(R.string.open);
											chxQuiltSwitch
													.setBackgroundResource(R.mipmap.circle_sleep_on);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									break;
								}

							} else if (byteBuffer[14] == 0x04) {
								// The serial number is the hex tokens from index 15 to the end,
								// with a dash after tokens 17 and 20. For example,
								// AABBCC-DDEEFF-0011.
								String sn_number = "";
								String queryStr = "";
								for (int i = 15; i < buffer.length; i++) {
									sn_number += buffer[i];
									if (i == 17) {
										sn_number += "-";
									}
									if (i == 20) {
										sn_number += "-";
									}
								}
								// The serial number is stored, and the chain continues with type
								// 5.
								queryStr = "sn_number";
								queryDeviceInfo(queryStr,
										BabyHeroProtocol.readDeviceInfo((byte) 5),
										sn_number);
							}

						} else if (buffer[8].equals("07")
								&& buffer[10].equals("21")) {//电池电量
							// Battery level is the byte at 14 with "%" appended. It is cached in
							// ACache and posted as a BatteryEvent.
							ACache.get(MainActivity.this).put(
									"battery_capacity",
									byteBuffer[14] + "%");
							EventBus.getDefault().post(
									new BatteryEvent(byteBuffer[14] + "%"));
						} else if (buffer[8].equals("07")
								&& buffer[10].equals("31")
								&& buffer.length > 17) {//温度
							//要除以100
						int	temp1 = Integer.parseInt(buffer[14]
									+ buffer[15], 16)/100;
						int	temp2 = Integer.parseInt(buffer[16]
								+ buffer[17], 16)/100;
						// The two values parsed from tokens 14–17 are posted as one string, joined
						// by a dot and followed by a degree sign.
						EventBus.getDefault().post(
								new TempEvent(temp1+"."+temp2+"℃"));
						}
					}
				}

			} else if ("com.solrevo.bluetooth.le.ACTION_GATT_WRITE".equals(action)) {
				final String data = intent
						.getStringExtra("com.solrevo.bluetooth.le.EXTRA_DATA");
				System.out.println("###写命令$$$$$$$" + data);
				WriteLog2SDCard.writeLog("##写命令##" + data);
			} else if ("com.solrevo.INSERT_DATA".equals(action)) {
				System.out.println("ssss");
				// INSERT_DATA carries "SleepTime" or "Sport" in DataType and refreshes the
				// matching circle from the database.
				String dataType = intent.getStringExtra("DataType");
				updateData(dataType);

			}
		}

		// Caches one device-information value under queryStr, waits 200 ms, then writes the
		// request for the next information type.
		private void queryDeviceInfo(String queryStr, byte[] queryBuffer,
				String deviceStr) {
			System.out.println("###" + queryStr + "=" + deviceStr);
			ACache.get(MainActivity.this).put(queryStr, deviceStr);// 放到临时缓存，简单存上去即可
			try {
				Thread.sleep(200);
				BabyHeroApplication.getBluetoothLeService()
						.readOrWriteCharacteristic(queryBuffer, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Compares the lower-cased Build.BRAND with one fixed brand. The disconnect handler uses the
	 * result to skip the close-and-reconnect step on that brand.
	 */
	private boolean checkIsSamsung() {
		String brand = Build.BRAND;
		Log.e("", " brand:" + brand);
		return brand.toLowerCase().equals("samsung");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set-up order matters. The views are found before initView and initData use them, and
		// scanning starts inside initData.
		setContentView(R.layout.activity_main);
		mContext = this;
		initWindow();
		findView();
		initView();
		initData();
		if (NetworkUtils.isNetworkAvailable(this)) {
			getLastHex();
		}

		// The frame lists must exist before the receiver is registered, because the data branch
		// adds to them.
		sleepList = new ArrayList<String[]>();
		sportList = new ArrayList<String[]>();

		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

		EventBus.getDefault().register(this);
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// BIND_AUTO_CREATE creates the BLE service if needed. mServiceConnection then publishes
		// it, so getBluetoothLeService() is null until that callback runs.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		// 初始化称重算法
		calculateWeight4Cal = new CalculateWeight4Cal(this);

	}

	/**
	 * Looks up the five circles, the two switches, the avatar, the name and the line layer. It
	 * sets their starting backgrounds, icons and texts, and routes circle taps to onClick.
	 */
	private void findView() {
		tvName = (TextView) findViewById(R.id.tv_name);
		chxQuiltSwitch = (CheckBox) findViewById(R.id.iv_quilt);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		rlLine = (RelativeLayout) findViewById(R.id.rl_line);
		chxProtectSwitch = (CheckBox) findViewById(R.id.iv_protect);
		circleSport = (LinearLayout) findViewById(R.id.main_circle_sport);
		circleQuilt = (LinearLayout) findViewById(R.id.main_circle_quilt);
		circleSetting = (ImageView) findViewById(R.id.main_circle_setting);
		circleSecurity = (LinearLayout) findViewById(R.id.main_circle_security);
		circleSleepTime = (LinearLayout) findViewById(R.id.main_circle_sleeptime);

		circleQuilt.setBackgroundResource(R.mipmap.balloon_quilt);
		circleSport.setBackgroundResource(R.mipmap.balloon_sports);
		circleSleepTime.setBackgroundResource(R.mipmap.balloon_sleep);
		chxProtectSwitch.setBackgroundResource(R.mipmap.circle_protect_off);
		chxQuiltSwitch.setBackgroundResource(R.mipmap.circle_sleep_off);

		((ImageView) circleQuilt.findViewById(R.id.main_circle_icon))
				.setImageResource(R.mipmap.icon_quilt);
		((ImageView) circleSport.findViewById(R.id.main_circle_icon))
				.setImageResource(R.mipmap.icon_run);
		((ImageView) circleSleepTime.findViewById(R.id.main_circle_icon))
				.setImageResource(R.mipmap.icon_sleep);
		((TextView) circleSleepTime.findViewById(R.id.main_circle_switch))
				.setText(R.string.sleeptime_title);
		((TextView) circleSport.findViewById(R.id.main_circle_switch))
				.setText(getString(R.string.sport_data_str, "0"));
		((TextView) circleSleepTime.findViewById(R.id.main_circle_data))
				.setText(R.string.sleeptime);
		((TextView) circleSport.findViewById(R.id.main_circle_data))
				.setText(R.string.sport_lv1);
		((TextView) circleQuilt.findViewById(R.id.main_circle_data))
				.setText(R.string.quilt);
		circleQuilt.setOnClickListener(this);
		circleSport.setOnClickListener(this);
		circleSetting.setOnClickListener(this);
		circleSecurity.setOnClickListener(this);
		circleSleepTime.setOnClickListener(this);
	}

	/**
	 * Creates the scanner and starts scanning, shows the avatar and name saved at login, and wires
	 * the two switches to the device.
	 */
	private void initData() {
		mBluetoothUtils = new BluetoothUtils(this);
		mScanner = new BluetoothLeScanner(mLeScanCallback, mBluetoothUtils);
		startScan();
		SharedPreferences sp = getSharedPreferences("loginSp", MODE_PRIVATE);
		// A missing gender value defaults to "M", which shows the boy avatar.
		if (sp.getString("M", "M").equals("M")) {
			ivAvatar.setImageResource(R.mipmap.bigboy);
		} else {
			ivAvatar.setImageResource(R.mipmap.biggirl);
		}

		tvName.setText(sp.getString("babyName", ""));
		chxProtectSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The switches only act when the service exists and reports connect state
						// 2. Otherwise they show a toast and nothing is sent to the device.
						if (BabyHeroApplication.getBluetoothLeService() != null
								&& BabyHeroApplication.getBluetoothLeService()
										.getConnectState() == 2) {
							// Checking protection sets status 201 and unchecking sets 200.
							// securitySwitch then redraws from that status.
							if (isChecked) {
								BabyHeroApplication.setSecirotyStatus(201);
							} else {
								BabyHeroApplication.setSecirotyStatus(200);
							}
							securitySwitch();
						} else {
							Toast.makeText(mContext, "还没有连接babyhero哦",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		chxQuiltSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (BabyHeroApplication.getBluetoothLeService() != null
								&& BabyHeroApplication.getBluetoothLeService()
										.getConnectState() == 2) {
							TextView textView = (TextView) circleQuilt
									.findViewById(R.id.main_circle_switch);
							// Each change writes openOrCloseKickQuilt with 1 to turn monitoring on
							// or 0 to turn it off, and updates quiltType and the circle text to
							// match.
							if (isChecked) {
								BabyHeroApplication
										.getBluetoothLeService()
										.readOrWriteCharacteristic(
												BabyHeroProtocol
														.openOrCloseKickQuilt((byte) 1),
												false);
								quiltType = 101;
								textView.setText(R.string.open);
								chxQuiltSwitch
										.setBackgroundResource(R.mipmap.circle_sleep_on);
							} else {
								BabyHeroApplication
										.getBluetoothLeService()
										.readOrWriteCharacteristic(
												BabyHeroProtocol
														.openOrCloseKickQuilt((byte) 0),
												false);
								quiltType = 100;
								textView.setText(R.string.open_not);
								chxQuiltSwitch
										.setBackgroundResource(R.mipmap.circle_sleep_off);
							}
						} else {
							Toast.makeText(mContext, "还没有连接babyhero哦",
									Toast.LENGTH_SHORT).show();

						}

					}
				});
	}

	/**
	 * Draws the connecting line once layout sizes are known, then runs the opening slide-in of
	 * every circle and switch over 1.5 s.
	 */
	private void initView() {
		// 绘制Sport圆球和头像之间的线条
		ViewTreeObserver viewTreeObserver = ivAvatar.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// The listener removes itself first, so the line bitmap is drawn only
						// once.
						ivAvatar.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int mScreenHeight = ScreenUtils
								.getScreenHeight(MainActivity.this);

						// 起点在Sport圆球
						int sportCircleX = mScreenWidth
								- DensityUtils.dp2px(mContext, 210);
						// The line runs from (screen width − 210dp, 322dp) to a point on the
						// avatar. The end point's y is screen height − 20dp − 0.59 × avatar
						// height, and its x is half the screen width − half the avatar width +
						// 13dp.
						int sportCircleY = DensityUtils
								.dp2px(mContext, 322);
						// 终点在babyHero头像上
						int top = (int) (ScreenUtils
								.getScreenHeight(MainActivity.this)
								- DensityUtils.dp2px(MainActivity.this, 20) - ivAvatar
								.getHeight() * 0.59);
						int left = (int) (mScreenWidth / 2 - ivAvatar.getWidth()
								* 0.5 + DensityUtils
								.dp2px(MainActivity.this, 13));
						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(DensityUtils
								.dp2px(mContext, 1));
						paint.setColor(Color.GRAY);
						Path path = new Path();
						path.moveTo(sportCircleX, sportCircleY);
						path.lineTo(left, top);
						// The line is painted into a full-screen transparent bitmap that becomes
						// rlLine's background, and rlLine then fades in over 2 s.
						Bitmap bitmap = Bitmap.createBitmap(mScreenWidth,
								mScreenHeight, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						canvas.drawColor(Color.TRANSPARENT,
								PorterDuff.Mode.CLEAR);
						canvas.drawPath(path, paint);
						Drawable drawable = new BitmapDrawable(bitmap);
						rlLine.setBackground(drawable);
						alphaAnimation(rlLine, 0, 1, 2000);
					}
				});

		// 最初的动画
		translateAnimation(circleSport, -DensityUtils.dp2px(mContext, 300), 0,
				DensityUtils.dp2px(mContext, 60), 0, 1500);
		translateAnimation(circleQuilt, DensityUtils.dp2px(mContext, 200), 0,
				-DensityUtils.dp2px(mContext, 30), 0, 1500);
		// Each view starts at an offset and slides to translation 0. circleAnim(true, …) and
		// viewBack reuse these same offsets to bring views back.
		translateAnimation(circleSecurity, (int)(mScreenWidth * 0.5), 0,
				-DensityUtils.dp2px(mContext, 200), 0, 1500);
		
		translateAnimation(circleSleepTime,
				-DensityUtils.dp2px(mContext, 200), 0,
				DensityUtils.dp2px(mContext, 30), 0, 1500);
		translateAnimation(circleSetting, DensityUtils.dp2px(mContext, 100), 0,
				DensityUtils.dp2px(mContext, 30), 0, 1500);
		translateAnimation(chxQuiltSwitch, DensityUtils.dp2px(mContext, 200), 0,
				-DensityUtils.dp2px(mContext, 30), 0, 1500);
		translateAnimation(chxProtectSwitch,(mScreenWidth - DensityUtils.dp2px(mContext, 115)), 0,
				-DensityUtils.dp2px(mContext, 172), 0, 1500);

	}

	/**
	 * Reloads today's figure for one circle, updates its text, and posts the matching event for
	 * other screens.
	 */
	private void updateData(String dataType) {
		ParseSleepSportData parseSleepSportData = new ParseSleepSportData(this);
		// Today's date key is made by formatting the current time with DateTimeUtils.DATE_FORMAT
		// and parsing it back, which drops whatever that format leaves out.
		long date = DateTimeUtils.convert2long(DateTimeUtils.convert2String(
				System.currentTimeMillis(), DateTimeUtils.DATE_FORMAT),
				DateTimeUtils.DATE_FORMAT);
		if (dataType.equals("SleepTime")) {
			DatabaseHelper databaseHelper = new DatabaseHelper(this);
			SleepDataManager sleepDataManager = new SleepDataManager(
					databaseHelper);
			sleepDataManager.querySleepDataBean(date,
					BabyHeroApplication.getMacAddress());
			List<SleepStatusBean> list = parseSleepSportData
					.sleepStatus(date);
			int timeCount = 0;

			// Statuses 0 and −1 are not counted. Each remaining entry counts as 28 minutes.
			for (SleepStatusBean sleepStatusBean : list) {
				if (sleepStatusBean.getStatus() != 0
						&& sleepStatusBean.getStatus() != -1) {
					timeCount++;
				}
			}
			timeCount = timeCount * 28;
			

			// Shown as hours and minutes. For example, 50 counted entries give 1400 min, so 23 is
			// followed by the hour unit and 20 by the minute unit.
			String datastr = timeCount / 60 + mContext.getString(R.string.hour)
					+ timeCount % 60 + mContext.getString(R.string.min);

			// The text is sized by the position of the hour character: the digits before it at
			// 30dp, the character itself at 14dp, the minute digits at 30dp, and the final unit
			// character at 14dp.
			int hourIdx = datastr.indexOf("时");
			Spannable WordtoSpan = new SpannableString(datastr);
			// 修改部分字体大小
			WordtoSpan.setSpan(new AbsoluteSizeSpan(30, true), 0, hourIdx,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new AbsoluteSizeSpan(14, true), hourIdx,
					hourIdx + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(
					new AbsoluteSizeSpan(30, true),
					hourIdx + 1,
					datastr.length() - 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(
					new AbsoluteSizeSpan(14, true), datastr.length() - 1,
					datastr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			((TextView) circleSleepTime.findViewById(R.id.main_circle_data))
					.setText(WordtoSpan);
			// SleepDataManager.getState reduces the day's status list to the state sent in
			// SleepTimeEvent.
			EventBus.getDefault().post(
					new SleepTimeEvent(SleepDataManager.getState(list)));
		} else if (dataType.equals("Sport")) {
			// 首页圆球
			int totalCal = parseSleepSportData.getTotalSport(date);
			((TextView) circleSport.findViewById(R.id.main_circle_data))
					.setText(ParseSleepSportData.getSportLv(this, totalCal));
			((TextView) circleSport.findViewById(R.id.main_circle_switch))
					.setText(getString(R.string.sport_data_str, totalCal));
			// The sport circle shows the level text for today's total and the total itself, and
			// the same total is posted as a SportEvent.
			EventBus.getDefault().post(new SportEvent(totalCal));
		}
	}

	// 开始扫描
	private void startScan() {
		// The Bluetooth and LE-support flags are read before the enable prompt is shown. If
		// Bluetooth is off at this point, no scan starts here, and ReConnectService or a later
		// start must pick it up.
		boolean mIsBluetoothOn = mBluetoothUtils.isBluetoothOn();
		boolean mIsBluetoothLePresent = mBluetoothUtils
				.isBluetoothLeSupported();
		mBluetoothUtils.askUserToEnableBluetoothIfNeeded();
		if (mIsBluetoothOn && mIsBluetoothLePresent) {
			mScanner.scanLeDevice(-1, true);
		}
	}

	// 发生意外情况，弹出dialog报警
	private void alarmDialog(int type) {
		// Opens the alarm screen for a state code: 102 opens QuiltDialog and 202 opens
		// SecurityDialog.
		Intent in = null;
		switch (type) {
		case 102:
			in = new Intent(this, com.solrevo.babyhero.activity.QuiltDialog.class);
			break;
		case 202:
			in = new Intent(this, SecurityDialog.class);
			break;
		default:
			break;
		}
		startActivity(in);
	}

	// 离床报警接受
	public void onEvent(QuiltEvent event) {
		// Receives bed-leave changes, including the ones this activity posts from device frames,
		// and redraws the bed-leave circle.
		quiltType = event.getQuiltType();
		quiltSwitch();
	}

	// 离床状态控制
	private void quiltSwitch() {
		// Redraws the bed-leave circle text, the checkbox background and the circle background
		// from quiltType. Values other than 100, 101 and 102 change nothing.
		TextView textView = (TextView) circleQuilt
				.findViewById(R.id.main_circle_switch);
		switch (quiltType) {
		case 100:
			textView.setText(R.string.open_not);
			chxQuiltSwitch.setBackgroundResource(R.mipmap.circle_sleep_off);
			circleQuilt.setBackgroundResource(R.drawable.circle_quilt);
			break;
		case 101:
			textView.setText(R.string.open);
			chxQuiltSwitch.setBackgroundResource(R.mipmap.circle_sleep_on);
			circleQuilt.setBackgroundResource(R.drawable.circle_quilt);
			break;
		case 102:
			textView.setText(R.string.quilt);
			chxQuiltSwitch.setBackgroundResource(R.mipmap.circle_sleep_on);
			circleQuilt.setBackgroundResource(R.drawable.circle_quilt_alarm);
			break;
		}
	}

	// 防丢控制
	private void securitySwitch() {
		// Redraws the protection circle from the global status: 200 shows off, 201 shows on, and
		// 202 shows the danger text and alarm background.
		TextView textView = (TextView) circleSecurity
				.findViewById(R.id.main_circle_switch);
		switch (BabyHeroApplication.getSecirotyStatus()) {
		case 200:
			textView.setText(R.string.open_not);
			chxProtectSwitch.setBackgroundResource(R.mipmap.circle_protect_off);
			circleSecurity.setBackgroundResource(R.mipmap.balloon_lost);
			break;
		case 201:
			textView.setText(R.string.open);
			chxProtectSwitch.setBackgroundResource(R.mipmap.circle_protect_on);
			circleSecurity.setBackgroundResource(R.mipmap.balloon_lost);
			break;
		case 202:
			textView.setText(R.string.protect_danger);
			chxProtectSwitch.setBackgroundResource(R.mipmap.circle_protect_on);
			circleSecurity
					.setBackgroundResource(R.drawable.circle_security_alarm);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Offsets are measured on the first tap, when layout and the intro animation have placed
		// the circles.
		if (sportMoveX == 10000) {
			getCircleX();
		}
		switch (v.getId()) {
		case R.id.main_circle_security:
			if (animEnd) {
				// Each circle zooms toward its own vertical offset while circleAnim slides the
				// other four away. The tapped circle is passed as null. The same pairs of values
				// appear in onEvent(Integer).
				goDetail(circleSecurity, SecurityActivity.class, securityMoveX,
						-DensityUtils.dp2px(mContext, 62));
				circleAnim(false, circleSport, circleQuilt, circleSetting,
						null, circleSleepTime);
			}
			break;
		case R.id.main_circle_quilt:
			if (animEnd) {
				goDetail(circleQuilt, QuiltActivity.class, quiltMoveX,
						-DensityUtils.dp2px(mContext, 127));
				circleAnim(false, circleSport, null, circleSetting,
						circleSecurity, circleSleepTime);
			}

			break;
		case R.id.main_circle_sport:
			if (animEnd) {
				goDetail(circleSport, SportActivity.class, sportMoveX,
						-DensityUtils.dp2px(mContext, 185));
				circleAnim(false, null, circleQuilt, circleSetting,
						circleSecurity, circleSleepTime);
			}
			break;
		case R.id.main_circle_sleeptime:
			if (animEnd) {
				goDetail(circleSleepTime, SleepTimeActivity.class,
						sleeptimeMoveX, -DensityUtils.dp2px(mContext, 92));
				circleAnim(false, circleSport, circleQuilt, circleSetting,
						circleSecurity, null);
			}
			break;
		case R.id.main_circle_setting:
			if (animEnd) {
				goDetail(circleSetting, SettingActivity.class, settingMoveX,
						-DensityUtils.dp2px(mContext, 302));
				circleAnim(false, circleSport, circleQuilt, null,
						circleSecurity, circleSleepTime);
			}
			break;
		default:
			break;
		}
		// Cleared after every tap. Only the zoom animator's end listener in goDetail sets it back.
		animEnd = false;
	}

	/**
	 * 点击大圆球放大到屏幕，跳转到详情页
	 * 
	 * @param view
	 *            点击的view
	 * @param activity
	 *            跳转的类
	 * @param xValue
	 *            x轴移动的位置
	 * @param yValue
	 *            y轴移动的位置
	 */
	private void goDetail(View view, final Class activity, float xValue,
			int yValue) {
		// The circles' inner content is hidden before the zoom so that only the enlarged
		// background shows.
		contentShow(View.GONE);
		ObjectAnimator animatorScaleX, animatorScaleY;
		view.clearAnimation();
		// The settings circle scales 12×7 to fill the screen. The other circles scale 4×2.5.
		if (activity.equals(SettingActivity.class)) {
			animatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 12);
			animatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 7.0f);
		} else {
			animatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 4);
			animatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 2.5f);
		}
		ObjectAnimator animatorTranslationY = ObjectAnimator.ofFloat(view,
				"translationY", 0, yValue);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(1000);
		// An x offset of 0 means the circle is already centred, so no translationX animator is
		// added.
		if (xValue != 0) {
			ObjectAnimator animatorTranslationX = ObjectAnimator.ofFloat(view,
					"translationX", 0, xValue);
			animatorSet.playTogether(animatorScaleX, animatorScaleY,
					animatorTranslationX, animatorTranslationY);
		} else {
			animatorSet.playTogether(animatorScaleX, animatorScaleY,
					animatorTranslationY);
		}
		animatorSet.start();
		// The end of the scaleX animator, which is 1 s like the set, releases the click gate and
		// opens the detail screen with a fade. The bed-leave screen receives the current quiltType
		// as "quilt_type".
		animatorScaleX.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				animEnd = true;
				Intent intent = new Intent(MainActivity.this, activity);
				if (activity == QuiltActivity.class) {
					intent.putExtra("quilt_type", quiltType);
				}
				MainActivity.this.startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}

		});
		// 其他控件移动
		translateAnimation(chxProtectSwitch, 0,
				(int) (mScreenWidth * 0.5), 0,
				-DensityUtils.dp2px(mContext, 200), 500);
		translateAnimation(chxQuiltSwitch, 0, DensityUtils.dp2px(mContext, 200),
				0, -DensityUtils.dp2px(mContext, 30), 500);
		otherViewAnim(false);

	}

	/**
	 * 返回主页面动画
	 * 
	 * @param view
	 * @param xValue
	 * @param yValue
	 */
	private void viewBack(View view, float xValue, int yValue) {

		// Runs goDetail's animation backwards. The same scale factors and offsets go back to 1 and
		// 0, and the switches and the other views return over 1 s.
		ObjectAnimator animatorScaleX, animatorScaleY;
		if (view == circleSetting) {
			animatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 12, 1.0f);
			animatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 7.0f, 1.0f);
		} else {
			animatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 4, 1.0f);
			animatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 2.5f, 1.0f);
		}
		ObjectAnimator animatorTranslationY = ObjectAnimator.ofFloat(view,
				"translationY", yValue, 0f);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(1000);
		if (xValue != 0) {
			ObjectAnimator animatorTranslationX = ObjectAnimator.ofFloat(view,
					"translationX", xValue, 0);
			animatorSet.playTogether(animatorScaleX, animatorScaleY,
					animatorTranslationX, animatorTranslationY);
		} else {

			animatorSet.playTogether(animatorScaleX, animatorScaleY,
					animatorTranslationY);
		}
		animatorSet.start();

		translateAnimation(chxQuiltSwitch, DensityUtils.dp2px(mContext, 200), 0,
				-DensityUtils.dp2px(mContext, 30), 0, 1000);
		translateAnimation(chxProtectSwitch, (int) (mScreenWidth * 0.5), 0,
				-DensityUtils.dp2px(mContext, 200), 0, 1000);
		otherViewAnim(true);
		// The circles' content reappears after 500 ms, halfway through the 1 s shrink.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				contentShow(View.VISIBLE);
			}
		}, 500);
	}

	/**
	 * Each offset is half the screen width − half the view's width − its x, which is the
	 * translationX that centres the view. For example, with a 1080 px screen, a 200 px wide circle
	 * at x = 100 gets 540 − 100 − 100 = 340.
	 */
	private void getCircleX() {
		int halfSW = mScreenWidth / 2;
		sportMoveX = (int) (halfSW - circleSport.getWidth() / 2 - circleSport
				.getX());
		quiltMoveX = (int) (halfSW - circleQuilt.getWidth() / 2 - circleQuilt
				.getX());
		settingMoveX = (int) (halfSW - circleSetting.getWidth() / 2 - circleSetting
				.getX());
		securityMoveX = (int) (halfSW - circleSecurity.getWidth() / 2 - circleSecurity
				.getX());
		sleeptimeMoveX = (int) (halfSW - circleSleepTime.getWidth() / 2 - circleSleepTime
				.getX());
	}

	/**
	 * 从详情页返回时，圆球回到主页面原位
	 * 
	 * @param type
	 */
	public void onEvent(Integer type) {
		// The index selects a circle: 0 sport, 1 bed-leave, 2 setting, 3 protection, 4 sleep time.
		// Its y offset must equal the one used in onClick so the circle lands back in place.
		View view = null;
		float xValue = 0;
		int yValue = 0;
		switch (type) {
		case 0:
			view = circleSport;
			xValue = sportMoveX;
			yValue = -DensityUtils.dp2px(mContext, 185);
			circleAnim(true, null, circleQuilt, circleSetting, circleSecurity, circleSleepTime);
			break;
		case 1:
			view = circleQuilt;
			xValue = quiltMoveX;
			yValue = -DensityUtils.dp2px(mContext, 127);
			circleAnim(true, circleSport, null, circleSetting, circleSecurity, circleSleepTime);
			break;
		case 2:
			view = circleSetting;
			xValue = settingMoveX;
			yValue = -DensityUtils.dp2px(mContext, 302);
			circleAnim(true, circleSport, circleQuilt, null, circleSecurity, circleSleepTime);
			break;
		case 3:
			view = circleSecurity;
			xValue = securityMoveX;
			yValue = -DensityUtils.dp2px(mContext, 62);
			circleAnim(true, circleSport, circleQuilt, circleSetting, null, circleSleepTime);
			break;
		case 4:
			view = circleSleepTime;
			xValue = sleeptimeMoveX;
			yValue = -DensityUtils.dp2px(mContext, 92);
			circleAnim(true, circleSport, circleQuilt, circleSetting, circleSecurity, null);
			break;
		}
		// Any other index leaves view null when it reaches viewBack.
		viewBack(view, xValue, yValue);
	}

	/**
	 * 跳转详情隐藏后的返回显示
	 * 
	 * @param visiblity
	 *            显示值
	 */
	private void contentShow(int visiblity) {
		// GONE hides the content inside each circle and clears the settings image during the zoom.
		// VISIBLE restores both.
		circleSport.findViewById(R.id.main_circle).setVisibility(visiblity);
		circleQuilt.findViewById(R.id.main_circle).setVisibility(visiblity);
		if (visiblity == View.GONE) {
			circleSetting.setImageBitmap(null);
		} else {
			circleSetting.setImageResource(R.mipmap.setting);
		}
		circleSecurity.findViewById(R.id.main_circle).setVisibility(visiblity);
		circleSleepTime.findViewById(R.id.main_circle).setVisibility(visiblity);
	}

	/**
	 * The View arguments only act as flags: each non-null one moves the matching circle field, and
	 * the null one is the tapped circle. isShow slides circles back from their intro offsets, and
	 * false slides them out to those offsets, over 1 s.
	 */
	private void circleAnim(boolean isShow, View sport, View quilt,
			View setting, View security, View sleeptime) {
		if (sport != null) {
			if (isShow) {
				translateAnimation(circleSport,
						-DensityUtils.dp2px(mContext, 300), 0,
						DensityUtils.dp2px(mContext, 60), 0, 1000);
			} else {
				translateAnimation(circleSport, 0,
						-DensityUtils.dp2px(mContext, 300), 0,
						DensityUtils.dp2px(mContext, 60), 1000);
			}
		}

		if (quilt != null) {
			if (isShow) {
				translateAnimation(circleQuilt,
						DensityUtils.dp2px(mContext, 200), 0,
						-DensityUtils.dp2px(mContext, 30), 0, 1000);
			} else {
				translateAnimation(circleQuilt, 0,
						DensityUtils.dp2px(mContext, 200), 0,
						-DensityUtils.dp2px(mContext, 30), 1000);
			}
		}
		if (setting != null) {
			if (isShow) {
				translateAnimation(circleSetting,
						DensityUtils.dp2px(mContext, 100), 0,
						DensityUtils.dp2px(mContext, 30), 0, 1000);
			} else {
				translateAnimation(circleSetting, 0,
						DensityUtils.dp2px(mContext, 100), 0,
						DensityUtils.dp2px(mContext, 30), 1000);
			}
		}
		if (security != null) {
			if (isShow) {
				translateAnimation(circleSecurity, (int) (mScreenWidth * 0.5),
						0, -DensityUtils.dp2px(mContext, 200), 0, 1000);
			} else {
				translateAnimation(circleSecurity, 0,
						(int) (mScreenWidth * 0.5), 0,
						-DensityUtils.dp2px(mContext, 200), 1000);
			}
		}
		if (sleeptime != null) {
			if (isShow) {
				translateAnimation(circleSleepTime,
						-DensityUtils.dp2px(mContext, 200), 0,
						DensityUtils.dp2px(mContext, 30), 0, 1000);
			} else {
				translateAnimation(circleSleepTime, 0,
						-DensityUtils.dp2px(mContext, 200), 0,
						DensityUtils.dp2px(mContext, 30), 1000);
			}
		}
	}

	/**
	 * 移动动画
	 * 
	 * @param fromXDelta
	 *            x轴开始位置
	 * @param toXDelta
	 *            x轴结束位置
	 * @param fromYDelta
	 *            y轴开始位置
	 * @param toYDelta
	 *            y轴结束位置
	 * @param duration
	 *            动画时长
	 */
	public void translateAnimation(View view, float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta, int duration) {
		// Runs translationX and translationY together for the given duration. Values are pixel
		// offsets from the view's laid-out position.
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(duration);
		ObjectAnimator animatorTranslationX = ObjectAnimator.ofFloat(view,
				"translationX", fromXDelta, toXDelta);
		ObjectAnimator animatorTranslationY = ObjectAnimator.ofFloat(view,
				"translationY", fromYDelta, toYDelta);
		animatorSet.playTogether(animatorTranslationX, animatorTranslationY);
		animatorSet.start();
	}

	/**
	 * Fades the avatar, the line and the name together: in over 2 s when showing, out over 1 s
	 * when hiding.
	 */
	private void otherViewAnim(boolean isShow) {
		float fromAlpha, toAlpha;
		int druation;
		if (isShow) {
			fromAlpha = 0;
			toAlpha = 1;
			druation = 2000;
		} else {
			fromAlpha = 1;
			toAlpha = 0;
			druation = 1000;
		}
		alphaAnimation(ivAvatar, fromAlpha, toAlpha, druation);
		alphaAnimation(rlLine, fromAlpha, toAlpha, druation);
		alphaAnimation(tvName, fromAlpha, toAlpha, druation);
	}

	/**
	 * Asks the server for the current firmware version, read from the "version" response header.
	 * It downloads the file when that differs from the version cached under
	 * "ota_hardware_version". Failures are ignored until the next start.
	 */
	private void getLastHex() {
		final ACache aCache = ACache.get(this);
		final String localVersion = getLocalVersion(aCache);
		BabyHeroClient.get(
				"https://files.example/version?owner=official",
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String version = "";
						for (Header he : headers) {
							if (he.getName().equals("version")) {
								version = he.getValue();
								break;
							}
						}
						// When no version is cached, getLocalVersion returns "", so any non-empty
						// header value triggers a download.
						if (!version.equals(localVersion)) {
							downloadHex(version);
						}
					}
				});
	}

	/**
	 * Returns "" instead of null when nothing is cached yet.
	 */
	private String getLocalVersion(ACache aCache) {
		String localVersion = aCache.getAsString("ota_hardware_version");
		if (localVersion == null) {
			localVersion = "";
		}
		return localVersion;
	}

	/**
	 * Saves the firmware file under the app's files directory. The cached version is updated only
	 * on success, so the next start retries after repeated failures.
	 */
	private void downloadHex(final String version) {
		BabyHeroClient.get(
				"https://files.example/uploaded/official/dy_ther2.hex",
				new FileAsyncHttpResponseHandler(getFilesDir()) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, File file) {
						Log.i(TAG, "failure");
						// A few retries, then the next start checks the version again.
						if (++hexRetries < 3) {
							// hexRetries goes to 1 and then 2 before retrying, so the third
							// failure stops the retries.
							downloadHex(version);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							File file) {
						// Recording the version marks the file as current for getLastHex's next
						// comparison.
						ACache.get(MainActivity.this).put(
								"ota_hardware_version", version);
						Log.i(TAG, "success");
					}
				});
	}

	/**
	 * Lists every action the receiver listens for. Actions with no branch in onReceive arrive and
	 * are ignored.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.solrevo.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.solrevo.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.solrevo.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.solrevo.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.solrevo.bluetooth.le.ACTION_GATT_WRITE");
		intentFilter.addAction("com.solrevo.bluetooth.le.ACTION_DES_WRITE");
		intentFilter.addAction("com.solrevo.bluetooth.le.ACTION_GATT_RSSI");
		intentFilter.addAction("com.solrevo.INSERT_DATA");
		return intentFilter;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the global protection status each time the screen returns to the foreground,
		// so status changes made on other screens are shown.
		securitySwitch(); // 防丢
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tear-down stops every source of callbacks first: EventBus, the receiver, the service
		// binding and the scanner. It then disconnects, closes and clears the shared service and
		// MAC.
		EventBus.getDefault().unregister(this);
		unregisterReceiver(mGattUpdateReceiver);
		unbindService(mServiceConnection);
		mScanner.scanLeDevice(-1, false);
		if (BabyHeroApplication.getBluetoothLeService() != null) {
			BabyHeroApplication.getBluetoothLeService().disconnect();
			BabyHeroApplication.getBluetoothLeService().close();
		}
		BabyHeroApplication.setBluetoothLeService(null);
		stopService(new Intent(this, InsertDataService.class));
		BabyHeroApplication.setMacAddress(null);
	}
}
