/*
 * Turns a scanned QR string into an action. The text before the first "#" picks the type. A "wifi"
 * code saves and joins that network, then announces the parsed QRWifi on the EventBus. An "order"
 * code opens WorkingActivity, but only while Wi-Fi is connected. Returns whether the code was
 * recognised.
 */
package com.veldebex.glass.utils;

import android.content.Context;
import android.widget.Toast;

import com.veldebex.glass.biz.WorkingActivity;
import com.veldebex.library.base.model.qrcode.QROrder;
import com.veldebex.library.base.model.qrcode.QRWifi;
import com.veldebex.library.base.retrofit.utils.NetWorkUtils;

import org.greenrobot.eventbus.EventBus;

public class ScanResultHandler {
    public static boolean onHandlerResult(Context context, String raw){

        // For example, "wifi#..." splits into at least two parts, so it is handled. A string with
        // no "#" gives one part and returns false. The full raw string, not the split parts, is
        // handed to fromQRString.
        String[] types = raw.split("#");
        boolean result = false;
        if (types.length >=2) {
            switch (types[0]) {
                case "wifi":
                    QRWifi qrWifi = new QRWifi();
                    qrWifi.fromQRString(raw);
                    // Set before the join is attempted, so true means recognised, not successfully
                    // connected. Unknown types fall through the switch and leave this false.
                    result = true;
                    WifiUtil.addNetwork(context,qrWifi.name,qrWifi.psw,qrWifi.capabilities);
                    EventBus.getDefault().post(qrWifi);
                    break;
                case "order":
                    QROrder qrOrder = new QROrder();
                    qrOrder.fromQRString(raw);
                    // Stays true even when the Wi-Fi check fails and only the toast is shown.
                    result = true;
                    if (NetWorkUtils.isWifiConnected(context)) {
                        WorkingActivity.Companion.launcher(context, qrOrder);
                    } else {
                        Toast.makeText(context, "请先连接网络", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        return result;
    }
}
