/*
 * Adds nothing to ProgressDialog; the constructor only passes the context on.
 */
package com.solrevo.babyhero.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待中的对话框；主页面按返回键时先关闭它
 */
public class PendingDialog extends ProgressDialog {

    public PendingDialog(Context context) {
        super(context);
    }
}
