/*
 * Hands the owning BluetoothLeService to a bound client, which then calls the service directly
 * through getService.
 */
package com.solrevo.babyhero.service.ble;

import android.os.Binder;

/**
 * 绑定服务时交给界面的 Binder, 界面由它拿到服务
 */
public class LocalBinder extends Binder {

    private final BluetoothLeService service;

    LocalBinder(BluetoothLeService service) {
        this.service = service;
    }

    public BluetoothLeService getService() {
        return service;
    }
}
