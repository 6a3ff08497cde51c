/*
 * Reads the device identifier from the telephony service. A null or empty value is replaced by a
 * fixed fallback, so callers always get a non-empty string.
 */
package com.veldebex.glass.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SystemUtils {

    /**
     * 获取设备ID，获取不到时返回"1"
     * @return 设备ID
     */
    public static String getDeviceId(Context context){
        TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String devCode = TelephonyMgr.getDeviceId();
        if (TextUtils.isEmpty(devCode)){
            devCode = "1";
        }
        return devCode;
    }
}
