/*
 * Drives the settings screen: it binds or unbinds a BLE device by storing its address in the
 * "bind_device" preferences, opens help and hardware-info screens, toggles an expandable about
 * panel, and starts a firmware upgrade. onClick routes each tap, and bind and unbind each ask for
 * confirmation in a dialog before writing preferences. Unbinding also deletes the device's sport
 * data and switches off its features over BLE. The upgrade hands a local hex file to DfuService,
 * and mDfuUpdateReceiver turns that service's progress and error broadcasts into progress-bar
 * updates and toasts while the activity is resumed. Leaving through either back path posts 2 on
 * EventBus before finishing.
 */
package com.solrevo.babyhero.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.solrevo.babyhero.BabyHeroApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.ble.BabyHeroProtocol;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.manager.SportDataManager;
import com.solrevo.babyhero.service.DfuService;
import com.solrevo.babyhero.utils.ACache;
import com.solrevo.babyhero.utils.DensityUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.io.File;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.error.GattError;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SettingActivity";
    private CheckBox aboutSwitch;
    private RelativeLayout rl_about_us;
    private ImageView ivHeadBg;
    private TextView setting_about_us_description;
    private RelativeLayout setting_about_us;
    /**
     * Made visible when an upgrade starts and hidden again on completion, abort or error.
     */
    private NumberProgressBar numberProgressBar;
    private TextView setting_unbind;
    /**
     * Preferences file "bind_device"; an empty or absent "mac" string means no device is bound,
     * and every bind-state check in this class reads it.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // sp must be set before initView, which reads the stored address to pick the bind label.
        sp = getSharedPreferences("bind_device", MODE_PRIVATE);
        initWindow();
        initView();
    }

    /**
     * Looks up the views, wires the click listeners, sets the initial bind label and about text,
     * and positions the header image.
     */
    private void initView() {
        ivHeadBg = (ImageView) findViewById(R.id.head_setting_bg);
        rl_about_us = (RelativeLayout) findViewById(R.id.rl_aboutus);
        aboutSwitch = (CheckBox) findViewById(R.id.setting_about_us_switch);
        setting_about_us_description = (TextView) findViewById(R.id.setting_about_us_description);
        setting_about_us = (RelativeLayout) findViewById(R.id.setting_about_us);
        numberProgressBar = (NumberProgressBar) findViewById(R.id.number_progress_bar);
        setting_unbind = (TextView) findViewById(R.id.setting_unbind);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.about_us_photo);
        // Fixes the photo's width-to-height ratio at 1.8, so its height follows its width.
        simpleDraweeView.setAspectRatio(1.8f);
        findViewById(R.id.head_setting_back).setOnClickListener(this);
        findViewById(R.id.setting_use_help).setOnClickListener(this);
        findViewById(R.id.setting_hardware_info).setOnClickListener(this);
        findViewById(R.id.setting_hardware_update).setOnClickListener(this);
        setting_unbind.setOnClickListener(this);
        // The label shows the action available: not_bind when nothing is stored, setting_unbind
        // when an address is stored.
        if(sp.getString("mac","").equals("")){
            setting_unbind.setText(getResources().getString(R.string.not_bind));
        }else{
            setting_unbind.setText(getResources().getString(R.string.setting_unbind));
        }
        setting_about_us.setOnClickListener(this);
        // Html.fromHtml renders the markup inside the string resource instead of showing it as raw
        // text.
        setting_about_us_description.setText(Html.fromHtml(getResources().getString(R.string.setting_about_us_content)));
        // The checkbox state alone controls the panel: checked shows rl_about_us with a down
        // arrow, unchecked hides it with GONE so it takes no space.
        aboutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    aboutSwitch.setBackgroundResource(R.mipmap.arrow_down);
                    rl_about_us.setVisibility(View.VISIBLE);
                } else {
                    aboutSwitch.setBackgroundResource(R.mipmap.arrow_up);
                    rl_about_us.setVisibility(View.GONE);
                }
            }
        });

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivHeadBg.getLayoutParams();
        // The negative left margin shifts the 540dp image by half its excess over mScreenWidth,
        // centring it; e.g. 1620px image on a 1080px screen gives -(1620-1080)/2 = -270.
        lp.setMargins(-(DensityUtils.dp2px(this, 540) - mScreenWidth) / 2, 0, 0, 0);
        ivHeadBg.setLayoutParams(lp);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_setting_back:
                resultFinish();
                break;
            case R.id.setting_hardware_update://硬件升级
                // The upgrade needs the BLE service because upgrade() closes its connection and
                // reads the device name from it; without it the tap does nothing.
                if (BabyHeroApplication.getBluetoothLeService() != null) {
                    upgrade();
                }
                break;
            case R.id.setting_hardware_info:
                if (BabyHeroApplication.getBluetoothLeService() != null) {
                    // Asks the device for its battery level, then opens the info screen; with no
                    // BLE service neither happens.
                    BabyHeroApplication.getBluetoothLeService().readOrWriteCharacteristic(BabyHeroProtocol.readBatteryCapacity(), false);
                    Intent intent = new Intent(this, HardWareInfoActvity.class);
                    startActivity(intent);
                }
                break;
            case R.id.setting_unbind:
                // Three cases: a stored address offers unbinding; no stored address but a known
                // application address offers binding; neither shows bind_fail.
                if(sp.getString("mac","").equals("")){
                    if(BabyHeroApplication.getMacAddress().equals("")){
                        Toast.makeText(this, getResources().getString(R.string.bind_fail), Toast.LENGTH_SHORT).show();
                    }else{
                        bindDevice();
                    }
                }else{
                    unBindDevice();
                }
                break;
            case R.id.setting_use_help:
                Intent intent = new Intent(this, UserGuidActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_about_us://关于我们点击
                // Changing the checkbox fires its change listener, so tapping the row opens or
                // closes the panel through the same path as tapping the arrow.
                if (aboutSwitch.isChecked()) {
                    aboutSwitch.setChecked(false);
                } else {
                    aboutSwitch.setChecked(true);
                }
                break;
        }

    }

    /**
     * Cancel only dismisses the dialog, leaving storage and the connection untouched.
     */
    private void unBindDevice() {
        new AlertDialog.Builder(SettingActivity.this)
                .setTitle(getResources().getString(R.string.setting_unbind))
                .setMessage(getResources().getString(R.string.unbind_title))
                .setPositiveButton((getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored address is read for the deletion before the preferences are
                        // cleared below; reversing these steps would pass an empty address.
                        DatabaseHelper helper = new DatabaseHelper(SettingActivity.this);
                        SportDataManager manager = new SportDataManager(helper);
                        manager.deleteSportData(sp.getString("mac",""));
                        SharedPreferences.Editor edit = sp.edit();
                        edit.clear();
                        edit.commit();
                        // Switch off anti-lost, kick-quilt and temperature reading on the device
                        // before disconnecting, so the device does not keep them running while
                        // unbound. The 200ms sleeps space out the writes. They block the UI thread
                        // while the dialog callback runs. Without a BLE service nothing of this is
                        // sent or broadcast; the binding is still cleared below.
                        try {
                            BabyHeroApplication.getBluetoothLeService().readOrWriteCharacteristic(BabyHeroProtocol.startAntiLost((byte) 0x00), false);
                            Thread.sleep(200);
                            BabyHeroApplication.getBluetoothLeService().readOrWriteCharacteristic(BabyHeroProtocol.openOrCloseKickQuilt((byte) 0x00), false);
                            Thread.sleep(200);
                            BabyHeroApplication.getBluetoothLeService().readOrWriteCharacteristic(BabyHeroProtocol.readTemp((byte) 0x00), false);

                            BabyHeroApplication.getBluetoothLeService().disconnect();
                            BabyHeroApplication.getBluetoothLeService().close();
                            sendBroadcast(new  Intent("com.solrevo.bluetooth.le.ACTION_GATT_DISCONNECTED").putExtra("unbind", true));

                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // Clearing the application address as well means a later tap on the label
                        // shows bind_fail instead of rebinding, until a new address is set
                        // elsewhere.
                        BabyHeroApplication.setMacAddress("");
                        setting_unbind.setText(getResources().getString(R.string.not_bind));
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Binds the address the application currently holds, after confirmation; cancel leaves
     * preferences unchanged.
     */
    private void bindDevice() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.bind_babyhero));
        dialog.setMessage(getResources().getString(R.string.is_bind));
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // clear() drops any other keys, so "mac" is left as the only entry; commit()
                // writes synchronously, so the next tap already sees the device as bound.
                SharedPreferences.Editor edit = sp.edit();
                edit.clear();
                edit.putString("mac",BabyHeroApplication.getMacAddress());
                edit.commit();
                setting_unbind.setText(getResources().getString(R.string.setting_unbind));

            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void upgrade() {
        numberProgressBar.setVisibility(View.VISIBLE);
        // The existing BLE connection is closed before DfuService starts, and the service is given
        // the same device address.
        BabyHeroApplication.getBluetoothLeService().close();
        final Intent service = new Intent(this, DfuService.class);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", BabyHeroApplication.getMacAddress());
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", BabyHeroApplication.getBluetoothLeService().getDeviceName());
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
        // The firmware image is read from dy_ther2.hex in the app's private files directory.
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", getFilesDir() + File.separator + "dy_ther2.hex");
        startService(service);
    }

    /**
     * 获取本地的固件版本
     */
    private String getLocalVersion(ACache mCache) {
        // Returns the cached "ota_hardware_version" string, or a fixed fallback when the cache
        // holds no such entry.
        String ota_hardware_version = mCache.getAsString("ota_hardware_version");
        if (ota_hardware_version == null) {
            ota_hardware_version = "5445be071713595bd7a624539c77a27a";
        }
        return ota_hardware_version;
    }

    private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Progress and error broadcasts are acted on; log broadcasts are received and ignored.
            if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
                // Missing extras default to progress 0 and a single part.
                final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
                final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
                updateProgressBar(progress, currentPart, totalParts, false);
            } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
                // For errors EXTRA_DATA holds the error code, which is passed as progress with the
                // error flag set.
                final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                updateProgressBar(error, 0, 0, true);
            }
        }
    };

    private void updateProgressBar(final int progress, final int currentPart, final int totalParts, final boolean error) {
        // The aborted and completed markers are matched before the error flag is looked at. Each
        // end step is posted 200ms later on a Handler bound to the calling thread's looper.
        switch (progress) {
            case DfuBaseService.PROGRESS_ABORTED:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUploadCanceled();
                    }
                }, 200);
                break;
            case DfuBaseService.PROGRESS_COMPLETED:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onTransferCompleted();
                    }
                }, 200);
                break;
            default:
                // Error codes are shown only when the caller flags the value as an error. Ordinary
                // progress values move the progress bar.
                if (error)
                    showErrorMessage(progress);
                else
                    numberProgressBar.setProgress(progress);
                break;
        }
    }

    /**
     * Both end states hide the progress bar and show a short toast; they run from the delayed
     * posts in updateProgressBar.
     */
    private void onTransferCompleted() {
        numberProgressBar.setVisibility(View.GONE);
        showToast(R.string.upgrade_completed);
    }

    public void onUploadCanceled() {
        numberProgressBar.setVisibility(View.GONE);
        showToast(R.string.upgrade_cancel);
    }


    private void showErrorMessage(final int code) {
        numberProgressBar.setVisibility(View.GONE);
        // The shown number has bits 0x3000 cleared; e.g. code 0x3085 (12421) is shown as 133,
        // while GattError.parse receives the full code.
        Toast.makeText(this, "Upload failed: " + GattError.parse(code) + " (" + (code & ~0x3000) + ")", Toast.LENGTH_LONG).show();
    }

    private void showToast(int messageResId) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Filter for the DFU progress, error and log actions; a new instance is built on each
     * onResume.
     */
    private static IntentFilter makeDfuUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
        return intentFilter;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground. DFU updates sent while it is paused are not shown.
        unregisterReceiver(mDfuUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mDfuUpdateReceiver, makeDfuUpdateIntentFilter());
    }

    private void resultFinish() {
        // Posts the Integer 2 on the default EventBus, so its subscribers receive it before the
        // activity finishes.
        EventBus.getDefault().post(2);
        finish();
    }

    /**
     * 点击返回
     */
    @Override
    public void onBackPressed() {
        // The default back handling runs first, then resultFinish, so system back posts the same
        // event as the header back button.
        super.onBackPressed();
        resultFinish();
    }


}
