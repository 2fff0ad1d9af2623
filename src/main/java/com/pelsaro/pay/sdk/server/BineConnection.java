/*
 * A service connection which, once bound, opens the cashier screen with the payment info and hands
 * the returned binder to a PayBinderThread together with a handler. The handler must be set with
 * setHandler before the service connects, because onServiceConnected reads the field at that
 * moment. The static connected flag is shared by every instance.
 */
package com.pelsaro.pay.sdk.server;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import unnamed.PayBinderThread;

public class BineConnection implements ServiceConnection {
    public Context context;
    public String payInfo;
    public Handler handler;
    /**
     * Static, so one flag is shared across all connections; in this class it is only ever cleared,
     * on disconnect.
     */
    public static boolean connected = false;

    public BineConnection(Activity act, String payInfo){
        this.context = act;
        this.payInfo = payInfo;
    }
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The isSDK and payInfo extras travel with the implicit cashier action, so whichever
        // activity answers that action gets the payment data.
        Intent intent = new Intent();
        intent.putExtra("isSDK", true);
        intent.setAction("android.openapi.macaupay.cashier");
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);
        // The thread is given the handler as it stands now, so a handler set after the connection
        // has no effect on it.
        PayBinderThread pbt = new PayBinderThread(iBinder, handler);
        pbt.start();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        connected = false;
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }
}
