/*
 * ORMLite entity and JSON body for one 30-minute sport sample. It is keyed by device, day and
 * minute in the same way as SleepDataBean.
 */
package com.solrevo.babyhero.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一条运动记录: date 为当天零点的毫秒数, time 为当天的分钟数, calValue 为这 30 分钟里设备给的运动量 (十六进制文本),
 * version 为服务器给的版本 (文本, 未上传时为空).
 */
@DatabaseTable(tableName = "sport_data")
public class SportDataBean {
    /**
     * Composite key of mac, date and time. Storing the same slot again replaces the row when
     * createOrUpdate is used.
     */
    @DatabaseField(id = true)
    String _id;
    @DatabaseField
    long date;
    @DatabaseField
    int time;
    /**
     * Kept as the received text, not parsed into a number.
     */
    @DatabaseField
    String calValue;
    @DatabaseField
    String version;
    @DatabaseField
    String mac;

    public SportDataBean() {
    }

    public SportDataBean(String mac, long date, int time, String calValue) {
        // Example: mac "AA:BB", date 1451577600000 and time 630 give the key
        // "AA:BB_1451577600000_630".
        this._id = mac + "_" + date + "_" + time;
        this.mac = mac;
        this.date = date;
        this.time = time;
        this.calValue = calValue;
    }

    public String get_id() {
        return _id;
    }

    public String getMac() {
        return mac;
    }

    public long getDate() {
        return date;
    }

    public int getTime() {
        return time;
    }

    public String getCalValue() {
        return calValue;
    }

    public String getVersion() {
        return version;
    }

    /**
     * A version of null or "0" marks the row as not yet uploaded for SportDao.loadRecords.
     */
    public void setVersion(String version) {
        this.version = version;
    }
}
