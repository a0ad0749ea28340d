package com.solrevo.babyhero.service;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The app's firmware update service: the DFU library's DfuBaseService does the whole transfer and
 * reports it by local broadcasts (SettingActivity, UpGradeActivity).
 */
public class DfuService extends DfuBaseService {
}
