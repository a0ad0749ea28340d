/*
 * Drives the home screen: a header with the baby's avatar and name, a temperature button, a
 * connect label and six balloon circles (sport, quilt, setting, security, sleep, posture) that
 * slide in, grow out to open a screen, or slide back when one is chosen. onCreate wires the pieces
 * in a fixed order: it loads or creates the baby, binds views, starts the entry animation, sets up
 * the Bluetooth checker and scanner, registers a receiver for GATT and insert-data broadcasts,
 * registers with EventBus and binds BluetoothLeService. Posted events reach the onEvent methods,
 * which redraw circles from global state held in BHApplication. Sport and sleep records go to the
 * server through ApiClient only once the baby has a server id, and version gap lists built from
 * the local tables go with the version checks. onDestroy undoes the registrations and shuts the
 * Bluetooth link down.
 */
package com.solrevo.babyhero.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.api.ApiClient;
import com.solrevo.babyhero.bean.Baby;
import com.solrevo.babyhero.bean.SleepDataBean;
import com.solrevo.babyhero.bean.SportDataBean;
import com.solrevo.babyhero.dao.BabyHelper;
import com.solrevo.babyhero.dao.SleepDao;
import com.solrevo.babyhero.dao.SportDao;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.device.BleDataParser;
import com.solrevo.babyhero.device.DeviceStore;
import com.solrevo.babyhero.event.ModeChangeEvent;
import com.solrevo.babyhero.event.SleepDataEvent;
import com.solrevo.babyhero.event.SportDataEvent;
import com.solrevo.babyhero.service.InsertDataService;
import com.solrevo.babyhero.service.ble.BleCommands;
import com.solrevo.babyhero.service.ble.BluetoothLeService;
import com.solrevo.babyhero.ui.dialog.ConnectDialog;
import com.solrevo.babyhero.ui.dialog.PendingDialog;
import com.solrevo.babyhero.ui.dialog.QuiltDialog;
import com.solrevo.babyhero.ui.dialog.SecurityDialog;
import com.solrevo.babyhero.util.ActivityFormatter;
import com.solrevo.babyhero.util.BleScanner;
import com.solrevo.babyhero.util.BluetoothChecker;
import com.solrevo.babyhero.util.DateUtils;
import com.solrevo.babyhero.util.DensityUtils;
import com.solrevo.babyhero.util.PrefUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit.Callback;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Starting value of sportCircleX only, a far-off placeholder until calculateCircleX stores
     * measured offsets; the other circle offsets start at 0.
     */
    static final int CIRCLE_X_UNSET = 10000;
    DeviceStore deviceStore;
    boolean assemblingPacket = false;
    /**
     * Same object as this; onCreate sets it before loadBaby, which needs it when it has to create
     * the default baby.
     */
    Context context;
    /**
     * The current baby; after loadBaby it is never null, and whether its server id is empty
     * decides if any upload or version check runs.
     */
    Baby baby;
    private TextView nameView;
    TextView connectView;
    ImageView avatarView;
    private ImageView temperatureView;
    RelativeLayout lineLayout;
    LinearLayout sportCircle, quiltCircle, securityCircle, sleepCircle, postureCircle;
    ImageView settingCircle;
    int retryCount = 0;
    int receivedLength;
    List<String[]> sportRecords, sleepRecords, uploadRecords;
    /**
     * Per-circle horizontal shift that would put that circle's center at the screen center, filled
     * by calculateCircleX; onEvent(Integer) uses it as the start of the slide back to 0.
     */
    float sportCircleX = CIRCLE_X_UNSET, quiltCircleX, settingCircleX, securityCircleX, sleepCircleX,
            postureCircleX;
    boolean visible = true;
    boolean enabled = true;

    /**
     * Highest record version found by buildSportVersionList; that call refreshes it right before
     * checkSportVersion sends it.
     */
    private int sportVersion;
    private int sleepVersion;
    private BluetoothChecker bluetoothChecker;

    /**
     * Time of the last exit warning; starting at 0 makes the first Back press always show the
     * warning, since the elapsed time is then far above 2000 ms.
     */
    private long lastBackPressTime = 0;
    ProgressBar connectingProgress;
    ConnectDialog connectDialog;
    String statusText = "";

    BleScanner bleScanner;
    /**
     * Created with the field initializers, before onCreate runs, so it exists when initServices
     * hands it to BleScanner.
     */
    private BluetoothAdapter.LeScanCallback bleScanCallback = new BleScanCallback(this);

    /**
     * Both are created once per activity; onCreate binds and registers these instances and
     * onDestroy releases the same ones, which unbind and unregister require.
     */
    private final ServiceConnection serviceConnection = new ServiceConnector(this);
    private final BroadcastReceiver gattReceiver = new GattBroadcastReceiver(this);

    String[] packetHex;
    PendingDialog pendingDialog;
    byte[] packetBytes;

    /**
     * The receiver only sees broadcasts whose action equals one of these strings exactly, so a
     * renamed action on the sending side would stop reaching it.
     */
    private static IntentFilter buildIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrevo.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.solrevo.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.solrevo.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.solrevo.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.solrevo.bluetooth.le.ACTION_GATT_WRITE");
        intentFilter.addAction("com.solrevo.bluetooth.le.ACTION_DES_WRITE");
        intentFilter.addAction("com.solrevo.bluetooth.le.ACTION_GATT_RSSI");
        intentFilter.addAction("com.solrevo.INSERT_DATA");
        return intentFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        setupStatusBar();
        // loadBaby runs before initServices, which reads the baby's gender and name, and bindViews
        // runs before startEntranceAnimation and initServices, which use the bound views.
        loadBaby();
        bindViews();
        startEntranceAnimation();
        initServices();
        // Runs the one-time version reset before any version list or upload reads the sport and
        // sleep tables.
        checkMacChange();
        new BleDataParser(this).parse();

        sleepRecords = new ArrayList<>();
        sportRecords = new ArrayList<>();
        uploadRecords = new ArrayList<>();

        // The receiver, EventBus registration and service binding made here are all released in
        // onDestroy.
        registerReceiver(gattReceiver, buildIntentFilter());
        EventBus.getDefault().register(this);
        // BIND_AUTO_CREATE starts the service if it is not running; the connection object is
        // notified once it is bound.
        bindService(new Intent(this, BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
        UmengUpdateAgent.update(this);
        BHApplication.getInstance().addActivity(this);
        // 找到 (或注册) 宝宝的服务器 id 后再绑定设备, 补齐版本, 上传记录
        listBabies();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The three circles read global state in BHApplication, so they are redrawn each time the
        // screen returns to the foreground, for example after a dialog has changed a mode.
        refreshSecurityCircle();
        refreshQuiltCircle();
        refreshPostureCircle();
    }

    private void checkMacChange() {
        // Guarded by the mac_change preference, the reset runs once per install; both flags are
        // written even if the update throws, so a failed reset is not retried.
        if (!PrefUtils.getBoolean(this, "mac_change", false)) {
            // reset the version of all records to 0
            UpdateBuilder<SportDataBean, String> sportUpdateBuilder = DatabaseHelper.getHelper(this).getSportDao().updateBuilder();
            UpdateBuilder<SleepDataBean, String> sleepUpdateBuilder = DatabaseHelper.getHelper(this).getSleepDao().updateBuilder();

            try {
                // isNotNull on _id matches every row that has an id, turning each update into a
                // whole-table reset; both builders are configured first and executed after.
                sportUpdateBuilder.updateColumnValue("version", "0").where().isNotNull("_id");
                sleepUpdateBuilder.updateColumnValue("version", "0").where().isNotNull("_id");
                sportUpdateBuilder.update();
                sleepUpdateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            PrefUtils.putBoolean(context, "baby_db_create", true);
            PrefUtils.putBoolean(this, "mac_change", true);
        }
    }

    private void loadBaby() {
        baby = BabyHelper.getCurrentBaby(this);
        // Falls back to a newly created default baby, so later code uses baby without null checks.
        if (baby == null) {
            baby = BabyHelper.createDefaultBaby(context);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Only the temperature button and the connect label are handled; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.main_temperature:
                intent = new Intent(MainActivity.this, TemperatureActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
            case R.id.babyhero_connect:
                // Nothing happens until the Bluetooth service has been bound and stored in
                // BHApplication.
                if (BHApplication.getBluetoothService() != null) {
                    // The link must be connected before the sync command is sent. The
                    // dialog is shown either way while the service exists.
                    if (BHApplication.getBluetoothService().getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                        BHApplication.getBluetoothService().sendData(BleCommands.getSyncCommand(), false);
                    }
                    // Dismissing the old dialog keeps at most one ConnectDialog showing when the
                    // label is tapped repeatedly.
                    if (connectDialog != null)
                        connectDialog.dismiss();

                    connectDialog = new ConnectDialog(this);
                    connectDialog.show();
                }
                break;
        }
    }

    /**
     * Code 102 opens QuiltDialog and 202 opens SecurityDialog, the same values that
     * refreshQuiltCircle and refreshSecurityCircle treat as their alarm states.
     */
    void startFeatureDialog(int featureCode) {
        Intent intent = null;
        switch (featureCode) {
            case 102:
                intent = new Intent(MainActivity.this, QuiltDialog.class);
                break;
            case 202:
                intent = new Intent(MainActivity.this, SecurityDialog.class);
                break;
        }
        startActivity(intent);
    }

    /**
     * Reverses animateCircleOut for one circle: over 1000 ms it shrinks from the enlarged scale
     * (12 by 7 for the setting circle, 4 by 2.5 otherwise) back to 1 and slides from the given
     * offsets back to 0. An X offset of exactly 0 leaves translationX unanimated. It also fades
     * the header back in and starts the temperature fade-in.
     */
    private void animateCircleIn(View object, float translationX, int translationY) {
        ObjectAnimator scaleX, scaleY;
        if (object == settingCircle) {
            scaleX = ObjectAnimator.ofFloat(object, "scaleX", 12, 1);
            scaleY = ObjectAnimator.ofFloat(object, "scaleY", 7, 1);
        } else {
            scaleX = ObjectAnimator.ofFloat(object, "scaleX", 4, 1);
            scaleY = ObjectAnimator.ofFloat(object, "scaleY", 2.5f, 1);
        }

        ObjectAnimator translationYObject = ObjectAnimator.ofFloat(object, "translationY", translationY, 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        if (translationX != 0f) {
            ObjectAnimator translationXObject = ObjectAnimator.ofFloat(object, "translationX", translationX, 0);
            animatorSet.playTogether(scaleX, scaleY, translationXObject, translationYObject);

        } else {
            animatorSet.playTogether(scaleX, scaleY, translationYObject);

        }

        animatorSet.start();
        animateHeader(true);
        // DelayedFadeTask runs 500 ms later, halfway through the 1000 ms shrink.
        new Handler().postDelayed(new DelayedFadeTask(this), 500);
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeIn.setDuration(1500);
        // fillAfter keeps the button at full opacity once the fade ends; starting this fade-in
        // also replaces the fade-out that animateCircles began on the same view just before.
        fadeIn.setFillAfter(true);
        temperatureView.startAnimation(fadeIn);
    }

    /**
     * Grows the chosen circle over 800 ms, to 12 by 7 when heading for SettingActivity and 4 by
     * 2.5 otherwise, while moving it by the given offsets; the contents of all circles are hidden
     * first and the header fades out.
     */
    void animateCircleOut(View object, Class targetClazz, float translationX, int translationY) {
        setCirclesVisibility(View.GONE);
        // Drops any view Animation still on the circle so it does not run alongside the property
        // animators.
        object.clearAnimation();
        ObjectAnimator scaleX;
        ObjectAnimator scaleY;
        if (targetClazz.equals(SettingActivity.class)) {
            scaleX = ObjectAnimator.ofFloat(object, "scaleX", 1, 12);
            scaleY = ObjectAnimator.ofFloat(object, "scaleY", 1, 7);
        } else {
            scaleX = ObjectAnimator.ofFloat(object, "scaleX", 1, 4);
            scaleY = ObjectAnimator.ofFloat(object, "scaleY", 1, 2.5f);
        }

        ObjectAnimator translationYObject = ObjectAnimator.ofFloat(object, "translationY", 0, translationY);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(800);

        if (translationX != 0f) {
            ObjectAnimator translationXObject = ObjectAnimator.ofFloat(object, "translationX", 0, translationX);
            animatorSet.playTogether(scaleX, scaleY, translationXObject, translationYObject);
        } else {
            animatorSet.playTogether(scaleX, scaleY, translationYObject);
        }

        animatorSet.start();
        // The listener is attached to scaleX, which shares the set's 800 ms timing, and is given
        // the target class.
        scaleX.addListener(new CircleOutListener(this, targetClazz));
        animateHeader(false);
    }

    /**
     * Shows or hides the inner content of all six circles; the setting circle is a bare ImageView,
     * so its image is cleared for GONE and restored for any other value.
     */
    void setCirclesVisibility(int visibility) {
        sportCircle.findViewById(R.id.main_circle).setVisibility(visibility);
        quiltCircle.findViewById(R.id.main_circle).setVisibility(visibility);
        if (visibility == View.GONE) {
            settingCircle.setImageBitmap(null);
        } else {
            settingCircle.setImageResource(R.mipmap.setting);
        }
        securityCircle.findViewById(R.id.main_circle).setVisibility(visibility);
        sleepCircle.findViewById(R.id.main_circle).setVisibility(visibility);
        postureCircle.findViewById(R.id.main_circle).setVisibility(visibility);
    }

    /**
     * EventBus picks the onEvent overload by the posted object's type; a mode change is stored
     * globally before the quilt circle is redrawn from it.
     */
    public void onEvent(ModeChangeEvent event) {
        BHApplication.setQuiltMode(event.getMode());
        refreshQuiltCircle();
    }

    /**
     * Posting the ConnectDialog object itself replaces the connect label text with the progress
     * spinner.
     */
    public void onEvent(ConnectDialog event) {
        connectingProgress.setVisibility(View.VISIBLE);
        connectView.setText("");
    }

    /**
     * Positions 0 to 5 select sport, quilt, setting, security, sleep and posture. The chosen
     * circle returns from its centring offset and an upward offset, while animateCircles, given
     * null in that circle's slot, slides the other five back in. For example, position 4 moves
     * sleepCircle from (sleepCircleX, -92 dp) to (0, 0) and slides the rest from their off-screen
     * offsets.
     */
    public void onEvent(Integer position) {
        View v = null;
        float fromX = 0;
        int fromY = 0;
        switch (position) {
            case 0:
                v = sportCircle;
                fromX = sportCircleX;
                fromY = -DensityUtils.dpToPx(context, 185);
                animateCircles(true, null, quiltCircle, settingCircle, securityCircle, sleepCircle, postureCircle);
                break;
            case 1:
                v = quiltCircle;
                fromX = quiltCircleX;
                fromY = -DensityUtils.dpToPx(context, 127);
                // Restores the plain quilt balloon, replacing the alarm balloon that
                // refreshQuiltCircle sets for mode 102.
                quiltCircle.setBackgroundResource(R.mipmap.balloon_quilt);
                animateCircles(true, sportCircle, null, settingCircle, securityCircle, sleepCircle, postureCircle);
                break;
            case 2:
                v = settingCircle;
                fromX = settingCircleX;
                fromY = -DensityUtils.dpToPx(context, 302);
                animateCircles(true, sportCircle, quiltCircle, null, securityCircle, sleepCircle, postureCircle);
                break;
            case 3:
                v = securityCircle;
                fromX = securityCircleX;
                fromY = -DensityUtils.dpToPx(context, 62);
                animateCircles(true, sportCircle, quiltCircle, settingCircle, null, sleepCircle, postureCircle);
                break;
            case 4:
                v = sleepCircle;
                fromX = sleepCircleX;
                fromY = -DensityUtils.dpToPx(context, 92);
                animateCircles(true, sportCircle, quiltCircle, settingCircle, securityCircle, null, postureCircle);
                break;
            case 5:
                v = postureCircle;
                fromX = postureCircleX;
                fromY = -DensityUtils.dpToPx(context, 12);
                animateCircles(true, sportCircle, quiltCircle, settingCircle, securityCircle, sleepCircle, null);
                break;
        }
        animateCircleIn(v, fromX, fromY);
    }

    /**
     * Each view argument only acts as a flag: a non-null value moves the matching field circle,
     * not the passed view. With animateIn true a circle slides from its off-screen offset to its
     * place, otherwise from its place to that offset, all over 1000 ms; the offsets match those in
     * startEntranceAnimation, plus one for the setting circle.
     */
    final void animateCircles(boolean animateIn, View sport, View quilt, View setting, View security, View sleep,
            View posture) {
        if (sport != null) {
            if (animateIn) {
                translateView(sportCircle, -DensityUtils.dpToPx(context, 300), 0, DensityUtils.dpToPx(context, 60), 0, 1000);
            } else {
                translateView(sportCircle, 0, -DensityUtils.dpToPx(context, 300), 0, DensityUtils.dpToPx(context, 60), 1000);
            }
        }
        if (quilt != null) {
            if (animateIn) {
                translateView(quiltCircle, DensityUtils.dpToPx(context, 200), 0, -DensityUtils.dpToPx(context, 30), 0, 1000);
            } else {
                translateView(quiltCircle, 0, DensityUtils.dpToPx(context, 200), 0, -DensityUtils.dpToPx(context, 30), 1000);
            }
        }
        if (setting != null) {
            if (animateIn) {
                translateView(settingCircle, DensityUtils.dpToPx(context, 100), 0, DensityUtils.dpToPx(context, 30), 0, 1000);
            } else {
                translateView(settingCircle, 0, DensityUtils.dpToPx(context, 100), 0, DensityUtils.dpToPx(context, 30), 1000);
            }
        }
        if (security != null) {
            if (animateIn) {
                // The security circle's X offset is half the screen width rather than a fixed dp
                // distance.
                translateView(securityCircle, (int) (screenWidth * 0.5), 0, -DensityUtils.dpToPx(context, 200), 0, 1000);
            } else {
                translateView(securityCircle, 0, (int) (screenWidth * 0.5), 0, -DensityUtils.dpToPx(context, 200), 1000);
            }
        }
        if (sleep != null) {
            if (animateIn) {
                translateView(sleepCircle, -DensityUtils.dpToPx(context, 200), 0, DensityUtils.dpToPx(context, 30), 0, 1000);
            } else {
                translateView(sleepCircle, 0, -DensityUtils.dpToPx(context, 200), 0, DensityUtils.dpToPx(context, 30), 1000);
            }
        }
        if (posture != null) {
            if (animateIn) {
                translateView(postureCircle, DensityUtils.dpToPx(context, 200), 0, -DensityUtils.dpToPx(context, 200), 0, 1000);
            } else {
                translateView(postureCircle, 0, DensityUtils.dpToPx(context, 200), 0, -DensityUtils.dpToPx(context, 200), 1000);
            }
        }

        // The temperature button fades out in both directions; when circles come back,
        // animateCircleIn starts a fade-in on it right after, replacing this one.
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(1000);
        temperatureView.startAnimation(fadeOut);
    }

    private void setNameText(String name) {
        nameView.setText(name);
    }

    /**
     * bind the views
     */
    private void bindViews() {
        nameView = (TextView) findViewById(R.id.tv_name);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        lineLayout = (RelativeLayout) findViewById(R.id.rl_line);
        connectView = (TextView) findViewById(R.id.babyhero_connect);
        temperatureView = (ImageView) findViewById(R.id.main_temperature);
        sportCircle = (LinearLayout) findViewById(R.id.main_circle_sport);
        quiltCircle = (LinearLayout) findViewById(R.id.main_circle_quilt);
        settingCircle = (ImageView) findViewById(R.id.main_circle_setting);
        postureCircle = (LinearLayout) findViewById(R.id.main_circle_posture);
        securityCircle = (LinearLayout) findViewById(R.id.main_circle_security);
        sleepCircle = (LinearLayout) findViewById(R.id.main_circle_sleeptime);

        // Each balloon layout reuses the child ids main_circle_icon, main_circle_data and
        // main_circle_switch, so children are always looked up inside their own circle.
        quiltCircle.setBackgroundResource(R.mipmap.balloon_quilt);
        sportCircle.setBackgroundResource(R.mipmap.balloon_sports);
        sleepCircle.setBackgroundResource(R.mipmap.balloon_sleep);
        securityCircle.setBackgroundResource(R.mipmap.balloon_lost);
        postureCircle.setBackgroundResource(R.mipmap.balloon_posture);

        ((ImageView) quiltCircle.findViewById(R.id.main_circle_icon)).setImageResource(R.mipmap.icon_quilt);
        ((ImageView) sportCircle.findViewById(R.id.main_circle_icon)).setImageResource(R.mipmap.icon_sport);
        ((ImageView) sleepCircle.findViewById(R.id.main_circle_icon)).setImageResource(R.mipmap.icon_sleep);
        ((ImageView) postureCircle.findViewById(R.id.main_circle_icon)).setImageResource(R.mipmap.icon_posture);

        connectingProgress = (ProgressBar) findViewById(R.id.babyhero_connecting);
        ((TextView) sleepCircle.findViewById(R.id.main_circle_data)).setText(R.string.sleeptime);
        ((TextView) sportCircle.findViewById(R.id.main_circle_data)).setText(R.string.sport_lv1);

        // Sport and sleep keep only their data text, written by handleInsertAction, while quilt,
        // posture and security keep only their switch text, written by the refresh methods.
        quiltCircle.findViewById(R.id.main_circle_data).setVisibility(View.GONE);
        postureCircle.findViewById(R.id.main_circle_data).setVisibility(View.GONE);
        sportCircle.findViewById(R.id.main_circle_switch).setVisibility(View.GONE);
        securityCircle.findViewById(R.id.main_circle_data).setVisibility(View.GONE);
        sleepCircle.findViewById(R.id.main_circle_switch).setVisibility(View.GONE);

        // One listener instance serves all six circles.
        final CircleClickListener circleClickListener = new CircleClickListener(this);
        quiltCircle.setOnClickListener(circleClickListener);
        sportCircle.setOnClickListener(circleClickListener);
        settingCircle.setOnClickListener(circleClickListener);
        securityCircle.setOnClickListener(circleClickListener);
        sleepCircle.setOnClickListener(circleClickListener);
        postureCircle.setOnClickListener(circleClickListener);

        connectView.setText("");
        connectView.setOnClickListener(this);
        temperatureView.setOnClickListener(this);

        nameView.setOnLongClickListener(new NameLongClickListener(this));
    }

    /**
     * init the services
     */
    private void initServices() {
        // DeviceStore must exist before checkDeviceMode, and the checker before the scanner and
        // checkBluetooth that use it.
        deviceStore = new DeviceStore(this);
        bluetoothChecker = new BluetoothChecker(this);
        bleScanner = new BleScanner(bleScanCallback, bluetoothChecker);

        checkDeviceMode();

        checkBluetooth();

        // Gender 1 shows the boy avatar; any other value shows the girl avatar.
        if (baby.getGender() == 1) avatarView.setImageResource(R.mipmap.bigboy);
        else avatarView.setImageResource(R.mipmap.biggirl);

        setNameText(baby.getName());
    }

    private void checkDeviceMode() {
        // With no bound device the method returns early; the new-firmware flag is only ever raised
        // by this method, never cleared by it.
        String boundMac = deviceStore.getBoundMac();
        if (boundMac == null) return;
        int version = BleDataParser.parseVersion(boundMac);
        // Devices that report a version above 124 have the newer firmware.
        if(version > 124) {
            BHApplication.setNewFirmware(true);
        }
    }

    /**
     * start the entrance animation
     */
    private void startEntranceAnimation() {
        // Circle widths and positions read by calculateCircleX are only meaningful after layout;
        // the global layout listener fires once a layout pass has happened.
        avatarView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));

        // Five circles slide from off-screen offsets to their places over 1000 ms; the setting
        // circle is not moved here. animateCircles reuses these same offsets.
        translateView(sportCircle, -DensityUtils.dpToPx(context, 300), 0, DensityUtils.dpToPx(context, 60), 0, 1000);
        translateView(quiltCircle, DensityUtils.dpToPx(context, 200), 0, -DensityUtils.dpToPx(context, 30), 0, 1000);
        translateView(securityCircle, (int) (screenWidth * 0.5), 0, -DensityUtils.dpToPx(context, 200), 0, 1000);
        translateView(sleepCircle, -DensityUtils.dpToPx(context, 200), 0, DensityUtils.dpToPx(context, 30), 0, 1000);
        translateView(postureCircle, DensityUtils.dpToPx(context, 200), 0, -DensityUtils.dpToPx(context, 200), 0, 1000);
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        // No fillAfter here, unlike the fade-in in animateCircleIn.
        fadeIn.setDuration(1500);
        temperatureView.startAnimation(fadeIn);
    }

    /**
     * Fades avatar, line and name together: in over 2000 ms from 0 to 1, out over 1000 ms from 1
     * to 0.
     */
    private void animateHeader(boolean animateIn) {
        int duration;
        float from, to;
        if (animateIn) {
            duration = 2000;
            from = 0f;
            to = 1f;
        } else {
            duration = 1000;
            from = 1f;
            to = 0f;
        }
        fadeView(avatarView, from, to, duration);
        fadeView(lineLayout, from, to, duration);
        fadeView(nameView, from, to, duration);
    }

    private void checkBluetooth() {
        boolean isEnabled = bluetoothChecker.isEnabled();
        boolean isSupportBle = bluetoothChecker.isSupported();

        // Enabling is requested on every start regardless of the current state; scanning starts
        // immediately only when Bluetooth is both on and BLE-capable, and onActivityResult repeats
        // the same check for request code 2001.
        bluetoothChecker.requestEnable();

        if (!isSupportBle) {
            Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
        }
        if (isEnabled && isSupportBle) {
            bleScanner.setScanning(-1, true);
        }
    }

    void handleInsertAction(String action) {
        ActivityFormatter formatter = new ActivityFormatter(this);
        // Round-trips the current time through DateUtils.DATE_FORMAT so currentDate keeps only the
        // fields that format holds; both daily totals are looked up by that value.
        long currentDate = DateUtils.parse(DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_FORMAT), DateUtils.DATE_FORMAT);
        if (action.equals("insert_date_sleeptime")) {
            int[] sleepTimes = SleepDao.getSleepMinutes(context, currentDate);
            // The two entries are summed and split into hours and minutes: 250 and 45 give 295
            // minutes, shown as 4, the hour unit, 55, the minute unit.
            int totalTime = sleepTimes[0] + sleepTimes[1];
            int sleepHours = totalTime / 60;
            int sleepMin = totalTime % 60;

            String sleepText = sleepHours + context.getString(R.string.hour) + sleepMin + context.getString(R.string.min);
            int hourIndex = sleepText.indexOf(getResources().getString(R.string.hour));
            SpannableString valueSpannable = new SpannableString(sleepText);
            // Spans make the digits 30 dp and the units 14 dp. The indices assume the hour and
            // minute unit strings are one character each: the hour span covers just hourIndex, and
            // the minute unit is taken as the last character.
            valueSpannable.setSpan(new AbsoluteSizeSpan(30, true), 0, hourIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            valueSpannable.setSpan(new AbsoluteSizeSpan(14, true), hourIndex, hourIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            valueSpannable.setSpan(new AbsoluteSizeSpan(30, true), hourIndex + 1, sleepText.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            valueSpannable.setSpan(new AbsoluteSizeSpan(14, true), sleepText.length() - 1, sleepText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // A zero total leaves the default sleeptime label in place, while the upload and the
            // event still go out.
            if (totalTime != 0) ((TextView) sleepCircle.findViewById(R.id.main_circle_data)).setText(valueSpannable);
            uploadSleepData();
            EventBus.getDefault().post(new SleepDataEvent(sleepTimes));
        } else if (action.equals("insert_date_sport")) {
            // Today's sport total becomes a level text on the circle, then the same
            // upload-and-post pattern as for sleep follows.
            int activity = formatter.getTotalSport(currentDate);
            ((TextView) sportCircle.findViewById(R.id.main_circle_data)).setText(ActivityFormatter.getSportLv(this, activity));
            uploadSportData();
            EventBus.getDefault().post(new SportDataEvent(activity));
        }
    }

    void uploadRecord(final String type, int value, String result) {
        // TextUtils.isEmpty treats a null id like an empty one, so nothing is sent until the baby
        // has a server id.
        if (!TextUtils.isEmpty(baby.get_id())) {
            ApiClient.getBabyClient(this).uploadRecord(baby.get_id(), type, value, result, new UploadCallback(this));
        }
    }

    void bindDevice(final Callback callback) {
        // The MAC comes from the bind_device preferences, as an empty string when none is stored;
        // BindCallback wraps the caller's callback.
        SharedPreferences bindDevicePreference = getSharedPreferences("bind_device", MODE_PRIVATE);
        String macAddress = bindDevicePreference.getString("mac", "");
        String deviceId = DeviceStore.toDeviceId(macAddress);
        ApiClient.getDeviceClient().bindDevice(deviceId, new BindCallback(this, callback));
    }

    final void uploadSportData() {
        // Nothing is sent without a server id or when the local table yields no records; the same
        // record list is handed to SportSyncCallback with the request.
        if (!TextUtils.isEmpty(baby.get_id())) {
            List<SportDataBean> records = SportDao.loadRecords(context);
            if (records.size() > 0) {
                List<Map> mapList = SportDao.toMaps(records);
                ApiClient.getSportClient(this).uploadSport(baby.get_id(), mapList, new SportSyncCallback(this, records));
            }
        }
    }

    final void uploadSleepData() {
        if (!TextUtils.isEmpty(baby.get_id())) {
            // Same pattern as uploadSportData on the sleep table, with SleepSyncCallback holding
            // the sent records.
            List<SleepDataBean> records = SleepDao.loadRecords(context);
            if (records.size() > 0) {
                List<Map> mapList = SleepDao.toMaps(records);
                ApiClient.getSleepClient(this).uploadSleep(baby.get_id(), mapList, new SleepSyncCallback(this, records));
            }
        }
    }

    final void checkSportVersion() {
        if (!TextUtils.isEmpty(baby.get_id())) {
            // buildSportVersionList must run first because it recomputes sportVersion, which the
            // next line sends alongside the gap list.
            String list = buildSportVersionList();
            ApiClient.getSportClient(this).checkSportVersion(baby.get_id(), list, sportVersion, new SportVersionCallback(this));
        }
    }

    final void checkSleepVersion() {
        if (!TextUtils.isEmpty(baby.get_id())) {
            // As in checkSportVersion, building the list first refreshes sleepVersion before it is
            // sent.
            String list = buildSleepVersionList();

            ApiClient.getSleepClient(this).checkSleepVersion(baby.get_id(), list, sleepVersion, new SleepVersionCallback(this));
        }
    }

    final void registerBaby() {
        // Sends the local baby's name, gender and birth date; BabyRegisterCallback receives the
        // server's answer.
        ApiClient.getBabyClient(this).registerBaby(baby.getName(), baby.getGender(), baby.getBirthDate(), new BabyRegisterCallback(this));
    }

    final void listBabies() {
        // The request is asynchronous; what follows is decided in BabyListCallback.
        ApiClient.getBabyClient(this).listBabies(new BabyListCallback(this));
    }

    final void refreshQuiltCircle() {
        TextView qcs = (TextView) quiltCircle.findViewById(R.id.main_circle_switch);
        // Modes 100 and 101 show the plain balloon with the not-open or open label, 102 shows the
        // alarm balloon; any other value leaves the circle as it was.
        switch (BHApplication.getQuiltMode()) {
            case 100:
                qcs.setText(R.string.open_not);
                quiltCircle.setBackgroundResource(R.mipmap.balloon_quilt);
                break;
            case 101:
                qcs.setText(R.string.open);
                quiltCircle.setBackgroundResource(R.mipmap.balloon_quilt);
                break;
            case 102:
                qcs.setText(R.string.quilt);
                quiltCircle.setBackgroundResource(R.mipmap.balloon_alarm_quilt);
                break;
            default:
                break;
        }
    }

    final void refreshSecurityCircle() {
        TextView scs = (TextView) securityCircle.findViewById(R.id.main_circle_switch);
        // Statuses 200 to 202 mirror the quilt modes with the lost balloon; other values change
        // nothing.
        switch (BHApplication.getSecurityStatus()) {
            case 200:
                scs.setText(R.string.open_not);
                securityCircle.setBackgroundResource(R.mipmap.balloon_lost);
                break;
            case 201:
                scs.setText(R.string.open);
                securityCircle.setBackgroundResource(R.mipmap.balloon_lost);
                break;
            case 202:
                scs.setText(R.string.protect_danger);
                securityCircle.setBackgroundResource(R.mipmap.balloon_alarm_lost);
                break;
            default:
                break;
        }
    }

    private void refreshPostureCircle() {
        TextView pcs = (TextView) postureCircle.findViewById(R.id.main_circle_switch);
        // Only the label changes for 300 and 301; the posture background is never swapped.
        switch (BHApplication.getPostureStatus()) {
            case 300:
                pcs.setText(R.string.open_not);
                break;
            case 301:
                pcs.setText(R.string.open);
                break;
            default:
                break;
        }
    }

    final void calculateCircleX() {
        // Offset that centres a circle: half the screen width minus half the circle width minus
        // its left X. With screenWidth 1080, width 200 and X 100, 540 - 100 - 100 = 340. Each
        // result is cast to int, dropping fractions.
        sportCircleX = (int) ((screenWidth / 2) - sportCircle.getWidth() / 2 - sportCircle.getX());
        quiltCircleX = (int) ((screenWidth / 2) - quiltCircle.getWidth() / 2 - quiltCircle.getX());
        settingCircleX = (int) ((screenWidth / 2) - settingCircle.getWidth() / 2 - settingCircle.getX());
        securityCircleX = (int) ((screenWidth / 2) - securityCircle.getWidth() / 2 - securityCircle.getX());
        sleepCircleX = (int) ((screenWidth / 2) - sleepCircle.getWidth() / 2 - sleepCircle.getX());
        postureCircleX = (int) ((screenWidth / 2) - postureCircle.getWidth() / 2 - postureCircle.getX());
    }

    /**
     * Runs X and Y translation together with one duration; the values are translation offsets from
     * the laid-out position, not absolute coordinates.
     */
    public void translateView(View view, float fromX, float toX, float fromY, float toY, int duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        ObjectAnimator translateX = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);
        animatorSet.playTogether(translateX, translateY);
        animatorSet.start();
    }

    public String buildSportVersionList() {
        // Returns the versions from 1 up to one below the highest stored version that have no
        // rows, as a bracketed comma list. The loop expects the comparator to sort ascending, so
        // the last record carries the highest version.
        StringBuilder list = new StringBuilder("[]");
        try {
            QueryBuilder<SportDataBean, String> queryBuilder = DatabaseHelper.getHelper(this).getSportDao().queryBuilder();
            // Grouping by version leaves one row per distinct version, so records.size() counts
            // distinct versions rather than rows; version 0 marks rows not yet sent and is left out.
            List<SportDataBean> records = queryBuilder.groupBy("version").where().isNotNull("version").and().ne("version", new SelectArg("0")).query();
            Collections.sort(records, new SportVersionComparator(this));
            int max = 0;
            // With no rows, sportVersion and max are 0.
            sportVersion = 0;
            if (records != null && records.size() != 0) {
                max = records.size();
                // Versions are read as text, parsed as float and truncated, so "3.0" and "3" both
                // count as 3.
                sportVersion = (int) Float.parseFloat(records.get(max - 1).getVersion());
            }

            // When the count of distinct versions equals the highest version, the list stays [].
            // Example: versions 1, 2, 4 and 6 give max 4 and sportVersion 6; j runs 1 to 5,
            // matching 1, 2 and 4 and adding 3 then 5, so the result is [3,5]. The highest version
            // itself is never listed.
            if (max < sportVersion) {
                // i walks the sorted records and advances only when record i has version j; the
                // first gap goes right after the opening bracket, later ones before the closing
                // bracket with a comma.
                for (int i = 0, j = 1; j < sportVersion; j++) {
                    if ((int) Float.parseFloat(records.get(i).getVersion()) == j) i++;
                    else if (list.toString().equals("[]")) list.insert(1, j);
                    else list.insert(list.length() - 1, "," + j);
                }
            }
        } catch (SQLException e) {
            // On an SQLException from the query, sportVersion keeps its earlier value and the
            // method returns [].
            e.printStackTrace();
        }
        return list.toString();
    }

    /**
     * Same gap computation as buildSportVersionList over the sleep table, storing the highest
     * version in sleepVersion.
     */
    public String buildSleepVersionList() {
        StringBuilder list = new StringBuilder("[]");
        try {
            QueryBuilder<SleepDataBean, String> queryBuilder = DatabaseHelper.getHelper(this).getSleepDao().queryBuilder();
            List<SleepDataBean> records = queryBuilder.groupBy("version").where().isNotNull("version").and().ne("version", new SelectArg("0")).query();
            Collections.sort(records, new SleepVersionComparator(this));
            int max = 0;
            sleepVersion = 0;
            if (records != null && records.size() != 0) {
                max = records.size();
                sleepVersion = (int) Float.parseFloat(records.get(max - 1).getVersion());
            }

            if (max < sleepVersion) {
                for (int i = 0, j = 1; j < sleepVersion; j++) {
                    if ((int) Float.parseFloat(records.get(i).getVersion()) == j) i++;
                    else if (list.toString().equals("[]")) list.insert(1, j);
                    else list.insert(list.length() - 1, "," + j);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2001 is handled: Bluetooth is checked again and scanning starts if it
        // is now on and supported.
        switch (requestCode) {
            case 2001:
                boolean isEnabled = bluetoothChecker.isEnabled();
                boolean isSupportBle = bluetoothChecker.isSupported();
                if (isEnabled && isSupportBle) {
                    bleScanner.setScanning(-1, true);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: EventBus, the receiver and the service binding are released
        // first, scanning stops, then the link is disconnected before it is closed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(gattReceiver);
        unbindService(serviceConnection);
        bleScanner.setScanning(-1, false);
        if (BHApplication.getBluetoothService() != null) {
            BHApplication.getBluetoothService().disconnect();
            BHApplication.getBluetoothService().close();
        }
        // The global service reference and MAC are cleared even when no service was bound, so code
        // reading BHApplication afterwards sees no link.
        BHApplication.setBluetoothService(null);
        stopService(new Intent(this, InsertDataService.class));
        BHApplication.setMacAddress(null);
    }

    /**
     * Back is reported as handled; other keys go on to the system. Back first closes a showing
     * pending dialog. Otherwise a second press within 2000 ms of the warning toast exits the app,
     * and a slower second press shows the warning again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pendingDialog != null && pendingDialog.isShowing()) {
                pendingDialog.dismiss();
                pendingDialog = null;
            } else {
                // Example: a warning at time t followed by Back at t + 1500 ms exits; at t + 2500
                // ms a new warning shows and the timer restarts.
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_warning),
                            Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    BHApplication.getInstance().exitApp();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onNameClick(View view) {
        // Opens BabyHealthActivity without the custom open transition used for the temperature
        // screen.
        Intent intent = new Intent(this, BabyHealthActivity.class);
        startActivity(intent);
    }
}
