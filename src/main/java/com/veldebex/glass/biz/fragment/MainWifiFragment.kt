/*
 * Wi-Fi page that shows the connection state. The icon is selected while Wi-Fi is connected, and
 * the title then shows the SSID; otherwise the title shows a fixed label. The fragment registers
 * with WifiHelper in onActivityCreated and unregisters in onDestroyView. State callbacks make the
 * icon blink while a connection is changing and set the icon and title once it settles. A tap
 * opens ScanActivity.
 */
package com.veldebex.glass.biz.fragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.veldebex.glass.R
import com.veldebex.glass.biz.OnGlassClick
import com.veldebex.glass.biz.ScanActivity
import com.veldebex.glass.utils.WifiHelper

class MainWifiFragment: MainBaseFragment(), OnGlassClick, WifiHelper.WifiChangeListener{

    companion object{
        fun newInstance(): MainWifiFragment{
            val fragment = MainWifiFragment()
            return  fragment
        }
    }
    var mIcon : ImageView? = null
    var mIconAnim : ObjectAnimator? = null
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIcon = view?.findViewById<View>(R.id.icon) as ImageView
        mIcon?.setImageResource(R.drawable.icon_wifi_selector)
        // This label is only the first text shown; initData replaces it with the SSID when Wi-Fi
        // is already connected.
        this.view.findViewById<TextView>(R.id.fragment_title).text="网络配置"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        // The current state is drawn first, and only then does the listener start, so later
        // callbacks update an already correct screen.
        WifiHelper.getInstance().addListener(this)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        WifiHelper.getInstance().removeListener(this)
    }

    private fun initData(){
        // isSelected picks the state of the selector drawable set above.
        mIcon?.isSelected = WifiHelper.getInstance().isConnectionWifi()
        if (WifiHelper.getInstance().isConnectionWifi()){
            view.findViewById<TextView>(R.id.fragment_title).text= WifiHelper.getInstance().getWifiSSID()
        }else{
            view.findViewById<TextView>(R.id.fragment_title).text="网络配置"
        }
    }

    override fun onClick() {
        ScanActivity.launcher(activity)
    }

    override fun onWifiConnectionStatusChange(info: NetworkInfo?, wifiInfo: WifiInfo?, ssid: String?) {
        // A null info or any other state falls into the else branch and leaves the screen
        // unchanged.
        when(info?.state){
            NetworkInfo.State.DISCONNECTING -> {
                startAnim()
            }
            NetworkInfo.State.DISCONNECTED -> {
                mIcon?.isSelected = false
                stopAnim()
                view.findViewById<TextView>(R.id.fragment_title).text= "网络配置"
            }
            NetworkInfo.State.CONNECTING -> {
                startAnim()
            }
            NetworkInfo.State.CONNECTED -> {
                mIcon?.isSelected = true
                stopAnim()
                // The title takes whatever ssid the helper passes, even if it is null.
                view.findViewById<TextView>(R.id.fragment_title).text= ssid
            }
            else -> {}
        }
    }

    /**
     * Status changes are ignored; only connection state changes update the page.
     */
    override fun onWifiStatusChange(status: Int) {

    }

    // Blinks the icon while the connection state is changing
    private fun startAnim(){
        // The first call builds the animator. It fades alpha from 1 to 0.2 over 300 ms and then
        // reverses, repeating forever, so one full blink takes 600 ms.
        if (mIconAnim == null){
            mIconAnim = ObjectAnimator.ofFloat(mIcon, "alpha", 1f, 0.2f)
            mIconAnim?.let {
                it.repeatMode = ValueAnimator.REVERSE
            }
            mIconAnim?.let {
                it.repeatCount = ValueAnimator.INFINITE
            }
            mIconAnim?.let {
                it.duration = 300
            }
        }else{
            mIconAnim?.let {
                it.cancel()
            }
            // On later calls the running animator is cancelled and replaced with a copy that has
            // the same target and settings, and the copy is then started.
            mIconAnim = mIconAnim?.clone()
        }
        mIconAnim?.let {
            it.start()
        }

    }
    private fun stopAnim(){
        // A null animator means no blink ever started, so there is nothing to cancel or reset.
        if (mIconAnim != null) {
            // Cancel leaves alpha wherever it stopped, anywhere between 0.2 and 1, so 1 is
            // restored.
            mIconAnim?.let {
                it.cancel()
            }
            mIcon?.alpha = 1f
        }
    }
}
