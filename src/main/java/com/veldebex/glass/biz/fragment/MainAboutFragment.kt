/*
 * Puts the device id on the main page in the layout it shares with MainWorkingFragment. The layout
 * is inflated in onCreateView, and the id is written in onViewCreated, once the fragment's view
 * exists. Only the title text differs between the two pages.
 */
package com.veldebex.glass.biz.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veldebex.glass.R
import com.veldebex.glass.biz.OnGlassClick
import com.veldebex.glass.utils.SystemUtils

/**
 * Main page showing this device's id.
 */
class MainAboutFragment: MainBaseFragment(), OnGlassClick{

    companion object{
        fun newInstance(): MainAboutFragment{
            return MainAboutFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view.findViewById<TextView>(R.id.fragment_title).text="设备号："+SystemUtils.getDeviceId(activity)
    }
}
