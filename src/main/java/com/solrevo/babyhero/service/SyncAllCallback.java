package com.solrevo.babyhero.service;

/**
 * 服务器回答最近绑定的设备 {"mac": mac}, 与 MacSyncCallback 一样用它的记录替换本地记录.
 */
class SyncAllCallback extends MacSyncCallback {

    /**
     * Adds no behaviour. success and failure are MacSyncCallback's.
     */
    SyncAllCallback(SyncDataService service) {
        super(service);
    }
}
