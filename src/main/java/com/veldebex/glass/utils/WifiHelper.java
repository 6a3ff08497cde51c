/*
 * A process-wide singleton that registers one broadcast receiver for Wi-Fi radio-state and
 * connection changes and passes each event to every registered WifiChangeListener. It also wraps
 * WifiManager to check the connection and to forget saved networks by SSID. init must run once
 * before getInstance, and GlassApplication does this. The receiver is registered on the context
 * given to init, and nothing here unregisters it. Listeners are held in a HashSet, so adding the
 * same one twice keeps it once. Callbacks iterate that set, so listeners must not add or remove
 * themselves inside a callback.
 */
package com.veldebex.glass.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiHelper {
    private static final String TAG = "WifiHelper";
    private static WifiHelper mHelper;
    private WifiManager mWifiManager;
    private ConnectivityManager mConnectiviryManager;
    private Context mContext;
    /**
     * Last NetworkInfo received from a connection broadcast. It is overwritten on every such
     * event, including with null.
     */
    private NetworkInfo mNowWifiInfo;
    private Set<WifiChangeListener> mWifiListeners = new HashSet<>();

    private BroadcastReceiver mWifiStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                mNowWifiInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo info = (WifiInfo) intent
                        .getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                // Null info passes this test but is dropped by the inner check. Listeners
                // therefore hear about disconnects, and about Wi-Fi events that carry a WifiInfo.
                if (mNowWifiInfo == null
                        || mNowWifiInfo.getState() == NetworkInfo.State.DISCONNECTED
                        || (mNowWifiInfo.getType() == ConnectivityManager.TYPE_WIFI && info != null)) {

                    if (mNowWifiInfo != null) {
                        String ssid = mNowWifiInfo.getExtraInfo();
                        for (WifiChangeListener wifiListener : mWifiListeners) {
                            wifiListener.onWifiConnectionStatusChange(mNowWifiInfo,info, ssid);
                        }
                        Log.d(TAG, String.format("wifi type: %s, status: %s", mNowWifiInfo.getType(), mNowWifiInfo.isConnected()));

                    }
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Missing extra defaults to WIFI_STATE_DISABLED, so listeners always get a
                // WifiManager state constant.
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
                for (WifiChangeListener wifiListener : mWifiListeners) {
                    wifiListener.onWifiStatusChange(wifistate);
                }
            }
        }
    };
    private WifiHelper(Context context){
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mConnectiviryManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registration happens in the constructor, so events flow as soon as init runs.
        context.registerReceiver(mWifiStatusReceiver,filter);
    }

    /**
     * First caller wins: later calls, and their contexts, are ignored. There is no
     * synchronisation, so init is expected on one thread at startup.
     */
    public static void init(Context context){
        if (mHelper == null){
            mHelper = new WifiHelper(context);
        }
    }

    public static WifiHelper getInstance(){
        if (mHelper == null){
            throw new IllegalStateException("PowerHelper must init");
        }
        return mHelper;
    }
    public interface WifiChangeListener{
        void onWifiConnectionStatusChange(NetworkInfo networkInfo, WifiInfo wifiInfo,String ssid);
        void onWifiStatusChange(int status);
    }


    public void reconnect(){
        if (mWifiManager != null) mWifiManager.reconnect();
    }

    public boolean isConnectionWifi(){
        // Checks the active network, so Wi-Fi that is connected but not the default network
        // reports false.
        NetworkInfo networkInfo = mConnectiviryManager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
            return networkInfo.isConnected();
        }
        return false;
    }

    public boolean isWifiEnabled(){
        return mWifiManager.isWifiEnabled();
    }

    public void addListener(WifiChangeListener listener){
        if (listener != null) mWifiListeners.add(listener);
    }

    public void removeListener(WifiChangeListener listener){
        if (listener != null) mWifiListeners.remove(listener);
    }

    public String getWifiSSID(){
        WifiInfo info = mWifiManager.getConnectionInfo();
        // Android usually returns the SSID wrapped in double quotes. The remove methods below
        // therefore accept both forms.
        return info != null ? info.getSSID() : "";
    }

    /**
     * Forgets the first saved network whose SSID matches. It disconnects first, even if nothing
     * matches or the SSID list is null.
     */
    public boolean removeNetwork(String ssid){
        boolean result = false;
        if(!TextUtils.isEmpty(ssid)) {
            List<WifiConfiguration> wifiConfigurations = mWifiManager.getConfiguredNetworks();
            mWifiManager.disconnect();
            if (wifiConfigurations != null) {
                for (WifiConfiguration configuration : wifiConfigurations) {
                    Log.d("removeNetwork",configuration.SSID+"--->"+ssid);
                    // Matches both forms: for ssid Office, a saved SSID of Office or "Office" is
                    // removed.
                    if (configuration.SSID.equals(ssid) || configuration.SSID.equals("\"" + ssid + "\"")){
                        mWifiManager.disableNetwork(configuration.networkId);
                        mWifiManager.removeNetwork(configuration.networkId);
                        result = true;
                        // Only the first match is disabled and removed. Returns false when ssid is
                        // empty or no saved network matches.
                        break;
                    }
                }
            }
        }

        return result;
    }
    /**
     * Same matching and removal as removeNetwork, but the current connection is left alone.
     */
    public boolean removeNetworkNodisconnect(String ssid){
        boolean result = false;
        if(!TextUtils.isEmpty(ssid)) {
            List<WifiConfiguration> wifiConfigurations = mWifiManager.getConfiguredNetworks();
            if (wifiConfigurations != null) {
                for (WifiConfiguration configuration : wifiConfigurations) {
                    Log.d("removeNetwork",configuration.SSID+"--->"+ssid);
                    if (configuration.SSID.equals(ssid) || configuration.SSID.equals("\"" + ssid + "\"")){
                        mWifiManager.disableNetwork(configuration.networkId);
                        mWifiManager.removeNetwork(configuration.networkId);
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public boolean removeNetwork(){
        String ssid = getWifiSSID();
        return removeNetwork(ssid);
    }

    /**
     * Forgets the current network without disconnecting. It then enables the first remaining saved
     * network with a different SSID, saves, and reconnects.
     */
    public boolean removeSelfAndReconnectOther(){
        String ssid = getWifiSSID();
        if (!TextUtils.isEmpty(ssid)){
            removeNetworkNodisconnect(ssid);
            List<WifiConfiguration> wifiConfigurations = mWifiManager.getConfiguredNetworks();
            if (wifiConfigurations != null) {
                for (WifiConfiguration configuration :wifiConfigurations){
                    if((configuration.SSID.equals(ssid) || configuration.SSID.equals("\"" + ssid + "\"")) || mWifiManager == null) continue;
                    mWifiManager.enableNetwork(configuration.networkId,true);
                    mWifiManager.saveConfiguration();
                    mWifiManager.reconnect();
                    return true;
                }
            }
            // True whenever a current SSID existed, even if no other saved network was found to
            // switch to.
            return true;
        }
        return false;
    }

    public void setWifiEnabled(boolean enable){
        mWifiManager.setWifiEnabled(enable);
    }
}
