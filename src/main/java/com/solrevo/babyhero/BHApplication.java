package com.solrevo.babyhero;

import android.app.Activity;
import android.app.Application;

import com.avos.avoscloud.AVOSCloud;
import com.solrevo.babyhero.service.ble.BluetoothLeService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.orhanobut.logger.Logger;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Process-wide holder for the BLE service, the bound device address, the security, quilt and
 * posture states and three flags, all kept in static fields so any component can read them without
 * a reference to this object.
 */
public class BHApplication extends Application {

    // 单例
    private static BHApplication instance;
    /**
     * Public and mutable with no accessor; any class may change it directly.
     */
    public static short sequenceId = 0;
    public static BluetoothLeService getBluetoothService() {
        return bluetoothService;
    }

    private static BluetoothLeService bluetoothService;
    /**
     * Activities are only ever added here; they are held weakly, so a finished activity is not
     * kept alive until exitApp runs.
     */
    private Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    public static void setSecurityStatus(int securityStatus) {
        BHApplication.securityStatus = securityStatus;
    }

    public static void setBluetoothService(BluetoothLeService bluetoothService) {
        BHApplication.bluetoothService = bluetoothService;
    }

    public static void setMacAddress(String macAddress) {
        BHApplication.macAddress = macAddress;
    }

    public static void setSecurityOffForUpgrade(boolean securityOffForUpgrade) {
        BHApplication.securityOffForUpgrade = securityOffForUpgrade;
    }

    private static String macAddress;
    private static int securityStatus = 200;

    public static String getMacAddress() {
        return macAddress;
    }

    public static void setQuiltMode(int quiltMode) {
        BHApplication.quiltMode = quiltMode;
    }

    public static void setNewFirmware(boolean newFirmware) {
        BHApplication.newFirmware = newFirmware;
    }

    public static int getSecurityStatus() {
        return securityStatus;
    }

    public static void setPostureStatus(int postureStatus) {
        BHApplication.postureStatus = postureStatus;
    }

    public static void setThirdFlag(boolean thirdFlag) {
        BHApplication.thirdFlag = thirdFlag;
    }

    private static int quiltMode = 100;
    private static int postureStatus = 300;

    public static int getQuiltMode() {
        return quiltMode;
    }

    public static int getPostureStatus() {
        return postureStatus;
    }

    public static boolean isSecurityOffForUpgrade() {
        return securityOffForUpgrade;
    }

    private static boolean securityOffForUpgrade = false;
    private static boolean newFirmware = false;
    private static boolean thirdFlag = false;

    public static boolean isNewFirmware() {
        return newFirmware;
    }

    /**
     * 获取当前Application实例
     * @return BHApplication
     */
    public static BHApplication getInstance(){
        return instance;
    }

    /**
     * 增加到Activity栈
     * @param activity
     */
    public void addActivity(Activity activity){
        activities.add(activity);
    }

    /**
     * 结束栈中所有Activity并退出程序
     */
    public void exitApp(){
        // Iterating while an activity's finish callback adds to this list would throw
        // ConcurrentModificationException.
        for(Activity activity:activities){
            activity.finish();
        }

        // Ends the whole process right after requesting finish, so activity teardown callbacks may
        // not get to run.
        System.exit(0);
    }

    public static boolean isThirdFlag() {
        return thirdFlag;
    }

    @Override
    public void onCreate() {
        // The instance is assigned only here, so getInstance returns null for anything that runs
        // before onCreate.
        super.onCreate();
        // 设置当前Application实例
        instance = this;
        // Fresco
        Fresco.initialize(this);
        // LOG
        Logger.init("BabyHero");

        // 初始化参数依次为 this, AppId, AppKey
        AVOSCloud.initialize(this,
                "YOUR_APP_ID",
                "YOUR_APP_KEY");

    }
}
