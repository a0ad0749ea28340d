/*
 * ORMLite entity and JSON body for one 15-minute sleep sample. Rows come from the band through
 * InsertDataService and from the server through SleepSyncCallback.
 */
package com.solrevo.babyhero.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一条睡眠记录: date 为当天零点的毫秒数, time 为当天的分钟数, sleepStatus 为这 15 分钟的睡眠状态文本 (0 清醒, 1 浅睡, 2 深睡, 3 未佩戴),
 * version 为服务器给的版本 (文本, 未上传时为空).
 */
@DatabaseTable(tableName = "sleep_data")
public class SleepDataBean {
    /**
     * Primary key built from mac, date and time. A resent sample for the same slot therefore
     * overwrites its row through createOrUpdate instead of adding a second one.
     */
    @DatabaseField(id = true)
    String _id;
    @DatabaseField
    long date;
    @DatabaseField
    int time;
    @DatabaseField
    String sleepStatus;
    @DatabaseField
    String version;
    @DatabaseField
    String mac;

    /**
     * Used when rows are read from the database or parsed from a server answer. _id then comes
     * from the data itself.
     */
    public SleepDataBean() {
    }

    public SleepDataBean(String mac, long date, int time, String sleepStatus) {
        // Example: mac "AA:BB", date 1451577600000 and time 615 give the key
        // "AA:BB_1451577600000_615".
        this._id = mac + "_" + date + "_" + time;
        this.mac = mac;
        this.date = date;
        this.time = time;
        this.sleepStatus = sleepStatus;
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

    public String getSleepStatus() {
        return sleepStatus;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Any non-null version other than "0" takes the row out of SleepDao.loadRecords.
     */
    public void setVersion(String version) {
        this.version = version;
    }
}
