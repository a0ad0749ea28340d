package com.solrevo.babyhero.service.ble;

import com.solrevo.babyhero.BHApplication;

/**
 * 手环通讯协议, 收发都是同一种包: 8 字节包头 + 负载.
 * <p/>
 * 包头: AB, 标志 (00 数据, 10 应答, 30 否定应答), 负载长度 (2 字节), 负载的 CRC-16 (多项式 0x1021, 初值 0, 2 字节),
 * 序号 (BHApplication.sequenceId, 2 字节). 应答包只有包头, 序号为所应答的包的序号.
 * <p/>
 * 负载: 命令 (05 数据, 07 设备), 版本 00, 键, 值长度 (2 字节), 值. 每个数据包对方都要回应答包.
 * <ul>
 * <li>APP 发: 05 51 同步, 05 09 读睡眠, 05 03 读运动, 07 20 读电量, 07 40 读设备信息 (值: 信息类型),
 * 07 34 离床提醒 (值: 1 开 0 关), 07 72 睡姿提醒 (值: 1 开 0 关)</li>
 * <li>设备发: 05 02 睡眠记录, 05 04 运动记录 (值: 年-2000, 月, 日, 时, 分, 然后从这个时刻起每个样本一个字节:
 * 睡眠每 15 分钟一个状态, 运动每 30 分钟一个运动量), 05 06 睡眠记录发完, 05 08 运动记录发完;
 * 07 21 电量 (值: 80, 百分比), 07 31 温度 (值: 80, 百分之一度 2 字节), 07 35 离床 (值: 80, 00 在床 / 01 离床),
 * 07 73 睡姿提醒 (值: 80, 00 关 / 01 开), 07 41 设备信息 (值: 80, 类型, 内容; 类型 1 硬件版本, 2 固件版本, 3 软件版本,
 * 4 序列号 (8 字节, 显示为 010203-040506-0708), 5 厂商, 8 设备类型; 文字为 ASCII)</li>
 * </ul>
 * 同步的顺序: APP 发同步, 设备应答后 APP 读睡眠, 读睡眠的应答后 APP 读运动, 运动发完后 APP 依次读设备信息 1, 2, 3, 4, 5, 8.
 */
public class BleCommands {

    /**
     * 包头, 每调用一次序号加一
     */
    public static byte[] buildHeader(byte[] payload) {
        int crc = crc16(payload, 0, payload.length);
        // sequenceId is a short, so after 32767 it wraps to -32768. The two bytes still carry the
        // value.
        short index = BHApplication.sequenceId++;
        // Length and CRC cover the payload only, high byte first. For example, a 5-byte payload
        // gives length bytes 00 05.
        return new byte[]{(byte) 0xAB, 0x00, (byte) (payload.length >> 8), (byte) payload.length,
                (byte) (crc >> 8), (byte) crc, (byte) (index >> 8), (byte) index};
    }

    /**
     * The header is not checked against the payload. It must be built from the same payload.
     */
    public static byte[] buildPacket(byte[] header, byte[] payload) {
        byte[] packet = new byte[header.length + payload.length];
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(payload, 0, packet, header.length, payload.length);
        return packet;
    }

    /**
     * 应答包, 原样发送 (sendData(ack, true))
     */
    public static byte[] ack(boolean ok, short index) {
        // Length and CRC are zero because an ack has no payload. index is echoed high byte first.
        return new byte[]{(byte) 0xAB, (byte) (ok ? 0x10 : 0x30), 0, 0, 0, 0, (byte) (index >> 8), (byte) index};
    }

    /**
     * CRC-16, 多项式 0x1021, 初值 0
     */
    public static int crc16(byte[] data, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            // This is the MSB-first form (CRC-16/XMODEM). For example, "123456789" gives 0x31C3.
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // crc grows past 16 bits inside the loop. Only bit 15 is tested, so masking here gives the
        // right result.
        return crc & 0xFFFF;
    }

    static byte[] command(int cmd, int key, byte... value) {
        // payload[1], the version byte, stays 00 from array creation. The value length is two
        // bytes, high byte first.
        byte[] payload = new byte[5 + value.length];
        payload[0] = (byte) cmd;
        payload[2] = (byte) key;
        payload[3] = (byte) (value.length >> 8);
        payload[4] = (byte) value.length;
        System.arraycopy(value, 0, payload, 5, value.length);
        return payload;
    }

    /**
     * 查询: 读电量
     */
    public static byte[] buildBatteryQuery() {
        return command(0x07, 0x20);
    }

    public static byte[] getSyncCommand() {
        return command(0x05, 0x51);
    }

    public static byte[] sleepDataCommand() {
        return command(0x05, 0x09);
    }

    public static byte[] sportDataCommand() {
        return command(0x05, 0x03);
    }

    /**
     * on is sent as given. The protocol uses 1 for on and 0 for off.
     */
    public static byte[] buildQuiltCommand(byte on) {
        return command(0x07, 0x34, on);
    }

    public static byte[] postureOnCommand() {
        return command(0x07, 0x72, (byte) 1);
    }

    public static byte[] postureOffCommand() {
        return command(0x07, 0x72, (byte) 0);
    }

    /**
     * 设置页 "硬件信息": 先读电量, 其余信息在同步后读好放在 ACache 里
     */
    public static byte[] buildHardwareInfoCommand() {
        // Same bytes as buildBatteryQuery.
        return buildBatteryQuery();
    }

    public static byte[] deviceInfoCommand(byte type) {
        return command(0x07, 0x40, type);
    }
}
