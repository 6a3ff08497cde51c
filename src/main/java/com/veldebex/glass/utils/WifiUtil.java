/*
 * Static Wi-Fi helpers that fetch WifiManager from the given context on each call. addNetwork
 * turns an SSID, a password and a scan-capabilities string into a WifiConfiguration. It adds it,
 * enables it with attemptConnect true (which disables the other saved networks), saves, and
 * reconnects. Only the reconnect result is returned; the enable and save results are just logged.
 */
package com.veldebex.glass.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

public class WifiUtil {

    /**
     * WIFI网络的加密方式： WEP、WPA，或不加密（Open）
     */
    public static final String WEP = "WEP";
    public static final String WPA = "WPA";
    public static final String OPEN = "Open";

    // 根据扫描结果的 capabilities 判断加密方式，WPA 优先于 WEP
    private static String getScanResultSecurity(String cap) {
        final String[] securityModes = {WEP, WPA};
        // For example, "[WPA2-PSK-CCMP][ESS]" contains WPA and yields WPA. A null or empty cap
        // yields Open.
        for (int i = securityModes.length - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(cap) && cap.contains(securityModes[i])) {
                return securityModes[i];
            }
        }
        return OPEN;
    }

    public static List<ScanResult> getWifiList(WifiManager wifiManager) {
        return wifiManager.getScanResults();
    }

    public static boolean openWifi(Context context,boolean open) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return   wifiManager.setWifiEnabled(open);
    }


    public static boolean addNetwork(Context context, String wifiSSID, String wifipassword ,String cap) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // Quotes the SSID because WifiConfiguration expects quoted text SSIDs.
        wifiConfig.SSID = "\"" + wifiSSID + "\"";
        // 没有加密信息但有密码时按 WPA 处理
        String capabilities = TextUtils.isEmpty(cap) && !TextUtils.isEmpty(wifipassword) ? WPA :getScanResultSecurity(cap);

        switch (capabilities) {
            case WEP:
                wifiConfig.wepKeys[0] = "\"" + wifipassword + "\"";
                wifiConfig.wepTxKeyIndex = 0;
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfig.preSharedKey = "\"" + wifipassword + "\"";
                break;
            case WPA:
                wifiConfig.preSharedKey = "\"" + wifipassword + "\"";
                break;
            case OPEN:
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }

        LogUtil.d("SSID:" + wifiConfig.SSID+", securty:"+capabilities);
        // The id returned here goes to enableNetwork without being checked.
        int netId = wifiManager.addNetwork(wifiConfig);
        boolean isenableNetWork = wifiManager.enableNetwork(netId, true);
        boolean isSave = wifiManager.saveConfiguration();
        boolean isReconnect = wifiManager.reconnect();
        LogUtil.d("XLStaticReceiver :" + isenableNetWork+", isSave:"+isSave+",isReconnect :"+isReconnect);
        return isReconnect;
    }


    public static String getWifiSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Returns null when there is no connection info, unlike WifiHelper.getWifiSSID, which
        // returns an empty string.
        return info != null ? info.getSSID() : null;
    }

}
