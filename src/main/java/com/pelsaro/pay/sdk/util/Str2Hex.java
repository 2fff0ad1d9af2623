/*
 * Holds three payment messages read from string resources, and wraps package manager and service
 * binding calls. The messages are read once, when the class is first used, so
 * CustomApplication.getInstance() must return the application by then. A later change of app
 * language does not reach them.
 */
package com.pelsaro.pay.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelsaro.pay.sdk.base.ConstantBase;

import mo.gov.iam.application.CustomApplication;
import mo.gov.iam.friend.R;

public class Str2Hex {

    /**
     * 支付结果提示信息（取自应用的字符串资源）
     */
    public static String paySuccessMessage = CustomApplication.getInstance().getString(R.string.pay_sdk_success);
    public static String payResultUnknownMessage = CustomApplication.getInstance().getString(R.string.pay_sdk_result_unknown);
    public static String userCancelMessage = CustomApplication.getInstance().getString(R.string.pay_sdk_user_cancel);

    /**
     * 判断设备是否安装了指定包名的 app
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // A missing package throws NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 指定包名 app 的版本号，未安装时为 -1
     */
    public static int getVersion(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // versionCode is the integer build number, not the version name.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * 绑定 MPay 的收银台服务
     */
    public static boolean bindService(Context context, ServiceConnection connection) {
        Intent intent = new Intent();
        // The target component comes from ConstantBase, and BIND_AUTO_CREATE starts the service if
        // it is not running. The return value only says whether the bind was accepted; the
        // connection reports the actual connection later.
        intent.setComponent(new ComponentName(ConstantBase.getMPayPackageName(), ConstantBase.startServiceName));
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
