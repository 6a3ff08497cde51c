/*
 * Is the main page that starts work. It shows a fixed title in the layout it shares with
 * MainAboutFragment. As an OnGlassClick, it answers a tap passed to onClick by starting the
 * scanner. StartTest shows that scan started for a result with request code 1.
 */
package com.veldebex.glass.biz.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veldebex.glass.R
import com.veldebex.glass.biz.OnGlassClick
import com.veldebex.glass.biz.ScanActivity

/**
 * Main page to start work: a tap opens ScanActivity to scan an order code.
 */
class MainWorkingFragment: MainBaseFragment(), OnGlassClick{

    companion object{
        fun newInstance(): MainWorkingFragment{
            return MainWorkingFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view.findViewById<TextView>(R.id.fragment_title).text="扫描工单"
    }

    override fun onClick() {
        ScanActivity.launcher(activity)
    }
}
