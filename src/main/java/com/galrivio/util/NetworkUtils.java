/*
 * Maps connectivity to an int code: 1 when Wi-Fi is connected, otherwise 0 when mobile data is
 * available and connected, otherwise -1. Wi-Fi is checked first, so with both up the code is 1.
 * Each of the three boolean helpers queries the system again through getNetworkType.
 */
package com.galrivio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class NetworkUtils {

    /**
     * 返回当前网络类型
     * 0 mobile 1 wifi -1 DisConnected
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiNetwork != null) {
            NetworkInfo.State wifiState = wifiNetwork.getState();
            if (wifiState.equals(NetworkInfo.State.CONNECTED)) {
                return 1;
            }
        }
        if (mobileNetwork != null) {
            // A mobile network counts only when available and CONNECTED; connecting or suspended
            // states fall through to -1.
            if (mobileNetwork.isAvailable()) {
                NetworkInfo.State mobileState = mobileNetwork.getState();
                if (mobileState.equals(NetworkInfo.State.CONNECTED)) {
                    return 0;
                }
            }
        }
        return -1;
    }

    /*当前网络是否为移动网络*/
    public static boolean isMobile(Context context) {

        if (getNetworkType(context) == 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否为WIFI状态
     */
    public static boolean isWifi(Context context) {
        if (getNetworkType(context) == 1) {
            return true;
        }
        return false;
    }

    /*网络是否断开连接*/
    public static boolean isDisconnected(Context context) {

        if (getNetworkType(context) == -1) {
            return true;
        }
        return false;
    }
}
