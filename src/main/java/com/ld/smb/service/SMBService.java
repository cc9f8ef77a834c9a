/*
 * Android service whose lifecycle callbacks only log through Logg and then defer to the base
 * Service, holding no state and doing no work of its own.
 */
package com.ld.smb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ld.smb.common.constant.Constant;
import com.ld.smb.common.constant.JsonConstant;
import com.ld.smb.common.constant.RequestConstant;
import com.ld.smb.common.constant.ServerConstant;
import com.ld.smb.common.utils.Logg;

/**
 * 全局服务
 */
public class SMBService extends Service implements Constant, JsonConstant, ServerConstant, RequestConstant {

    @Override
    public void onCreate() {
        Logg.w("onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logg.w("onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logg.w("onBind");
        // Returning null from onBind means clients cannot bind to this service, so it can only be
        // used as a started service.
        return null;
    }

    public void stopService() {
        // stopSelf ends the started service, after which the system calls onDestroy.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Logg.w("onDestroy");
        super.onDestroy();
    }
}
