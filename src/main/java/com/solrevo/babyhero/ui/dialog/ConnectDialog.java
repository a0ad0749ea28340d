/*
 * Progress dialog showing the syncing message. Each show posts the dialog itself on the default
 * EventBus after it becomes visible, so subscribers to ConnectDialog events react only once it is
 * on screen.
 */
package com.solrevo.babyhero.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.solrevo.babyhero.R;

import de.greenrobot.event.EventBus;

/**
 * 同步数据时显示；显示时把自己发到EventBus，主页面据此显示连接进度
 */
public class ConnectDialog extends ProgressDialog {

    public ConnectDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.syncing));
    }

    @Override
    public void show() {
        super.show();
        EventBus.getDefault().post(this);
    }
}
