/*
 * Base activity that gives subclasses an optional EventBus subscription, a view-setup hook and a
 * reusable loading dialog. Registration in onCreate and unregistration in onDestroy are both gated
 * by isRegistEBS, so a subclass that returns true gets Event objects on the main thread through
 * receiveEvent. Subclasses call init themselves, and it runs initViews and then setListener.
 */
package com.lannevio.uniapp.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lannevio.uniapp.common.dialog.CustomProgressDialog;
import com.lannevio.uniapp.common.utils.EventBusUtil;
import com.lannevio.uniapp.common.utils.EventBusUtil.Event;
import com.lannevio.uniapp.common.utils.SharedpreferencesUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 页面基类：初始化视图与监听、按需注册 EventBus、加载框
 */
public class ActivityBase extends Activity {
    protected Context baseContext;
    protected SharedpreferencesUtil sUtil;
    private CustomProgressDialog progressDialog;

    {
        // An instance initializer runs before any constructor body, so baseContext is set before
        // onCreate.
        baseContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isRegistEBS is checked again in onDestroy, so its answer must not change during the
        // activity's life, or register and unregister fall out of step.
        if (isRegistEBS()) {
            EventBusUtil.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegistEBS()) {
            EventBusUtil.unregister(this);
        }
    }

    protected void init() {
        // Views are set up before listeners so that setListener can use views created in
        // initViews.
        initViews();
        setListener();
    }

    protected void initViews() {
    }

    protected void setListener() {
    }

    /**
     * 是否注册 EventBus，需要接收事件的页面重写返回 true
     */
    protected boolean isRegistEBS() {
        return false;
    }

    /**
     * Every subclass inherits this subscriber method, but it receives events only when the page
     * has registered; it forwards each one to receiveEvent on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(Event event) {
        receiveEvent(event);
    }

    /**
     * 收到 EventBus 事件
     */
    protected void receiveEvent(Event event) {
    }

    public void showProgressDialog(String msg) {
        // The dialog is created lazily on first use and reused by later calls.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
        }
        progressDialog.show();
    }

    public void closeProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
