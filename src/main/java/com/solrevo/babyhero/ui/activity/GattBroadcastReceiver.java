/*
 * Drives the main screen from Bluetooth broadcasts. Connect and disconnect update the status view
 * and the anti-loss state. Each data broadcast carries one notification as space-separated hex
 * text plus its raw bytes, and receive stitches these into one packet in the activity's buffers. A
 * complete packet is CRC-checked and acknowledged, then dispatch stores records or updates state
 * by key. Some keys send the next command, so sync and device-info reads proceed as a chain of
 * request and reply.
 */
package com.solrevo.babyhero.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.BatteryEvent;
import com.solrevo.babyhero.event.ModeChangeEvent;
import com.solrevo.babyhero.event.SecurityStateEvent;
import com.solrevo.babyhero.event.TempEvent;
import com.solrevo.babyhero.service.InsertDataService;
import com.solrevo.babyhero.service.ble.BleCommands;
import com.solrevo.babyhero.service.ble.BluetoothLeService;
import com.solrevo.babyhero.ui.dialog.SecurityDialog;
import com.solrevo.babyhero.util.ActivityFormatter;
import com.solrevo.babyhero.utils.ACache;

import de.greenrobot.event.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙广播: 连接/断开的文字和进度, 防丢 (连上 201, 意外断开 202 并报警); 数据包可能分几次通知到达,
 * 收齐后校验 CRC 并写应答包, 再按命令和键分发 (包格式见 BleCommands). 拼包的状态放在主页面:
 * assemblingPacket 正在拼包, packetHex / packetBytes 包的十六进制文本和字节, receivedLength 已收到的字节数.
 */
final class GattBroadcastReceiver extends BroadcastReceiver {

    private final MainActivity activity;

    GattBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // 防丢打开 (201) 或正在报警 (202)
        boolean protect = BHApplication.getSecurityStatus() != 200;
        if ("com.solrevo.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {// 连接成功
            showConnectState(1f, R.string.babyhero_connect);
            activity.bleScanner.setScanning(-1, false);
            // On reconnect, a 202 alarm is cleared back to 201 and the alarm dialog is finished.
            if (protect) {
                BHApplication.setSecurityStatus(201);
                activity.refreshSecurityCircle();
                SecurityDialog.getInstance().finish();
                EventBus.getDefault().post(new SecurityStateEvent());
            }
        } else if ("com.solrevo.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {// 连接断开
            showConnectState(0.5f, R.string.babyhero_not_connect);
            if (activity.connectDialog != null) activity.connectDialog.dismiss();
            // The unbind extra marks a requested disconnect: quilt mode returns to 100, the sport
            // circle shows level 0, and no alarm is raised.
            boolean unbind = intent.getBooleanExtra("unbind", false);
            if (unbind) {// 解除绑定
                BHApplication.setQuiltMode(100);
                activity.refreshQuiltCircle();
                ((TextView) activity.sportCircle.findViewById(R.id.main_circle_data))
                        .setText(ActivityFormatter.getSportLv(activity, 0));
            }
            if (protect && !unbind) {
                BHApplication.setSecurityStatus(202);
                activity.refreshSecurityCircle();
                activity.startFeatureDialog(202);
                EventBus.getDefault().post(new SecurityStateEvent());
            }
        } else if ("com.solrevo.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {// 数据接收
            String data = intent.getStringExtra("com.solrevo.bluetooth.le.EXTRA_DATA");
            byte[] dataByte = intent.getByteArrayExtra("com.solrevo.bluetooth.le.EXTRA_DATA_BYTE");
            // A missing text extra drops the broadcast. The text is trimmed and split on single
            // spaces, so each element is one hex byte at the same index as in dataByte.
            if (data != null) {
                receive(data.trim().split(" "), dataByte);
            }
        } else if ("com.solrevo.INSERT_DATA".equals(action)) {
            activity.handleInsertAction(intent.getStringExtra("DataType"));
        }
    }

    private void showConnectState(float alpha, int text) {
        activity.connectView.setAlpha(alpha);
        activity.connectView.setText(text);
        activity.connectingProgress.setVisibility(View.GONE);
        activity.statusText = activity.getString(text);
    }

    /**
     * 设备的应答包 (AB 10) 接着发同步的下一条命令; 数据包 (AB 00) 的第一段按包头里的长度开缓冲, 之后的段
     * (最后一段可能只有一个字节) 接上去
     */
    private void receive(String[] dataStr, byte[] dataByte) {
        // An ack from the device answers the last written command. lastWrittenKey decides the next
        // sync request: 51 leads to sleep data, 09 to sport data, and other keys send nothing.
        if (dataStr.length > 1 && dataStr[0].equals("AB") && dataStr[1].equals("10")) {
            if (BluetoothLeService.lastWrittenKey.equals("51")) {
                send(BleCommands.sleepDataCommand());
            } else if (BluetoothLeService.lastWrittenKey.equals("09")) {
                send(BleCommands.sportDataCommand());
            }
        } else if (dataStr.length > 3 && dataStr[0].equals("AB") && dataStr[1].equals("00")) {
            // Header bytes 2 and 3 form a big-endian payload length, and the 8 header bytes are
            // added; for example, 00 0A gives 10 + 8 = 18 slots.
            int length = Integer.parseInt(dataStr[2] + dataStr[3], 16) + 8;
            // A header piece that already exceeds the computed length starts nothing. A header
            // arriving mid-packet restarts assembly from zero.
            if (dataStr.length <= length) {
                activity.assemblingPacket = true;
                activity.packetHex = new String[length];
                activity.packetBytes = new byte[length];
                activity.receivedLength = 0;
            }
        }

        // 比包头说的长, 丢掉这个包
        if (activity.assemblingPacket && activity.receivedLength + dataStr.length > activity.packetHex.length) {
            // For example, with 18 slots and 15 received, a 5-element piece gives 20 > 18. The
            // packet is abandoned, and later pieces are ignored until the next header.
            activity.assemblingPacket = false;
        }
        if (activity.assemblingPacket) {
            System.arraycopy(dataStr, 0, activity.packetHex, activity.receivedLength, dataStr.length);
            System.arraycopy(dataByte, 0, activity.packetBytes, activity.receivedLength, dataByte.length);
            activity.receivedLength += dataStr.length;
            // Only an exact fill finishes a packet. Assembly is switched off before the check, so
            // the next header starts clean.
            if (activity.receivedLength == activity.packetHex.length) {
                activity.assemblingPacket = false;
                if (checkAndAck(activity.packetBytes)) {
                    dispatch(activity.packetHex, activity.packetBytes);
                }
            }
        }
    }

    /**
     * 校验负载的 CRC, 写应答包 (对为 10, 错为 30), 错的包不处理
     */
    private boolean checkAndAck(byte[] packet) {
        // CRC16 covers the payload from byte 8 to the end. Bytes 4 and 5 hold the expected CRC
        // big-endian, and bytes 6 and 7 a 16-bit index that is echoed back in the ack.
        int crc = BleCommands.crc16(packet, 8, packet.length - 8);
        boolean ok = crc == (((packet[4] & 0xFF) << 8) | (packet[5] & 0xFF));
        short index = (short) (((packet[6] & 0xFF) << 8) | (packet[7] & 0xFF));
        // The ack is sent for both outcomes, so the device is also told about bad packets.
        BHApplication.getBluetoothService().sendData(BleCommands.ack(ok, index), true);
        return ok;
    }

    private void dispatch(String[] buffer, byte[] byteBuffer) {
        // The key joins the hex text of bytes 8 and 10; for example, 07 and 31 give 0731.
        String key = buffer[8] + buffer[10];
        if (key.equals("0502")) {// 睡眠记录
            activity.sleepRecords.add(buffer);
        } else if (key.equals("0504")) {// 运动记录
            activity.sportRecords.add(buffer);
        } else if (key.equals("0506")) {// 睡眠记录发完
            insert(activity.sleepRecords, true);
        } else if (key.equals("0508")) {// 运动记录发完, 同步结束, 接着读设备信息
            showConnectState(1f, R.string.babyhero_connect);
            if (activity.connectDialog != null) activity.connectDialog.dismiss();
            insert(activity.sportRecords, false);
            // Device-info reading starts with item 1, and each reply handled by readDeviceInfo
            // requests the next item.
            send(BleCommands.deviceInfoCommand((byte) 1));
        } else if (key.equals("0735") && buffer[13].equals("80")) {// 离床
            if (buffer[14].equals("00")) {
                BHApplication.setQuiltMode(101);
            } else {
                BHApplication.setQuiltMode(102);
                activity.startFeatureDialog(102);
            }
            EventBus.getDefault().post(new ModeChangeEvent(BHApplication.getQuiltMode()));
        } else if (key.equals("0773") && buffer[13].equals("80")) {// 睡姿提醒
            BHApplication.setPostureStatus(buffer[14].equals("00") ? 300 : 301);
        } else if (key.equals("0741")) {// 设备信息
            readDeviceInfo(buffer, byteBuffer);
        } else if (key.equals("0721")) {// 电池电量
            // The level is byte 14, cached under battery_capacity and posted with a percent sign;
            // for example, 0x50 gives 80%.
            ACache.get(activity).put("battery_capacity", byteBuffer[14] + "%");
            EventBus.getDefault().post(new BatteryEvent(byteBuffer[14] + "%"));
        } else if (key.equals("0731")) {// 温度, 百分之一度, 有符号的 16 位
            // Bytes 14 and 15 form a big-endian value, and the short cast supplies the sign; for
            // example, FF 38 gives 65336, which becomes -200.
            EventBus.getDefault().post(new TempEvent((short) Integer.parseInt(buffer[14] + buffer[15], 16)));
        }
    }

    /**
     * 存下一条设备信息, 再读下一条: 1 硬件版本, 2 固件版本, 3 软件版本, 4 序列号, 5 厂商, 8 设备类型
     */
    private void readDeviceInfo(String[] buffer, byte[] byteBuffer) {
        String info;
        // Item 4 is hex text from byte 15 to the end, with dashes after bytes 17 and 20; for
        // example, bytes 01 through 08 give 010203-040506-0708.
        if (byteBuffer[14] == 0x04) {
            StringBuilder sn = new StringBuilder();
            for (int i = 15; i < buffer.length; i++) {
                sn.append(buffer[i]);
                if (i == 17 || i == 20) {
                    sn.append("-");
                }
            }
            info = sn.toString();
        } else {
            // Other items are ASCII text whose length is the value in bytes 11 and 12 less 2; for
            // example, 00 07 reads 5 characters from byte 15.
            int length = Integer.parseInt(buffer[11] + buffer[12], 16) - 2;
            info = new String(byteBuffer, 15, length, StandardCharsets.US_ASCII);
        }
        // Items chain 1, 2, 3, 4, 5, 8: each saved item requests the next, and item 8 ends the
        // chain. Any other item is neither saved nor followed.
        switch (byteBuffer[14]) {
            case 0x01:
                saveInfo("hardware_version", info, 2);
                break;
            case 0x02:
                saveInfo("firmware_version", info, 3);
                break;
            case 0x03:
                saveInfo("software_version", info, 4);
                break;
            case 0x04:
                saveInfo("sn_number", info, 5);
                break;
            case 0x05:
                saveInfo("manufacturer_name", info, 8);
                break;
            case 0x08:
                ACache.get(activity).put("device_type", info);
                // 离床提醒开着时, 重新连上后再打开一次
                if (BHApplication.getQuiltMode() == 101) {
                    send(BleCommands.buildQuiltCommand((byte) 1));
                }
                break;
        }
    }

    private void saveInfo(String key, String info, int next) {
        ACache.get(activity).put(key, info);
        send(BleCommands.deviceInfoCommand((byte) next));
    }

    private void send(byte[] command) {
        BHApplication.getBluetoothService().sendData(command, false);
    }

    /**
     * 交给 InsertDataService 存库; 列表复制一份再清空, 服务拿到的是这次的记录
     */
    private void insert(List<String[]> records, boolean isSleep) {
        Intent intent = new Intent(activity, InsertDataService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("buffer", new ArrayList<String[]>(records));
        intent.putExtra("bundle", bundle);
        intent.putExtra("isSleep", isSleep);
        // isSleep tells the service which record kind the bundle holds. Clearing afterwards leaves
        // the bundle's copy intact.
        activity.startService(intent);
        records.clear();
    }
}
