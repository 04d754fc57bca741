/*
 * Holds one shared ServiceConnection that keeps the binder handed over when DownloadService is
 * bound. Other code then reaches the running service through getInstance().getService().
 */
package com.dortatec.http;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dortatec.service.DownloadService;
import com.dortatec.utils.L;

public class DownloadServiceConnection implements ServiceConnection {

    private static final DownloadServiceConnection mInstance = new DownloadServiceConnection();
    private DownloadService.DownloadServiceBinder mBinder;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the bound service returns a DownloadServiceBinder. getService()
        // dereferences mBinder, so calling it before this has run throws a NullPointerException.
        mBinder = (DownloadService.DownloadServiceBinder) service;
        L.e("建立连接");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        L.e("断开连接");
    }

    public static DownloadServiceConnection getInstance() {
        return mInstance;
    }

    public DownloadService.DownloadServiceBinder getBinder() {
        return mBinder;
    }

    public DownloadService getService() {
        return mBinder.getService();
    }
}
