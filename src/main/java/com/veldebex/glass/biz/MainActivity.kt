/*
 * Hosts a three-page ViewPager (working, Wi-Fi, about) and keeps the bottom title, the pager
 * indicator and mIndex in step with the selected page. Tapping the indicator switches pages. A
 * QRWifi event posted on EventBus jumps to the Wi-Fi page. Scan results returned under request
 * code 1 go to ScanResultHandler. The EventBus registration in onCreate is paired with the
 * unregister call in onDestroy.
 */
package com.veldebex.glass.biz

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log

import com.veldebex.glass.R
import com.veldebex.glass.biz.adaper.MainPagerAdapter
import com.veldebex.glass.biz.fragment.MainAboutFragment
import com.veldebex.glass.biz.fragment.MainWifiFragment
import com.veldebex.glass.biz.fragment.MainWorkingFragment
import com.veldebex.glass.utils.ScanResultHandler
import com.veldebex.glass.widget.PagerIndicator
import com.veldebex.library.base.biz.BaseActivity
import com.veldebex.library.base.model.qrcode.QRWifi
import com.veldebex.library.base.utils.DensityUtil

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), ViewPager.OnPageChangeListener, PagerIndicator.OnClickPagerIndicatorListener {

    val TAG = MainActivity::class.java.simpleName
    /**
     * Insertion order sets the page positions: 0 is working, 1 is Wi-Fi and 2 is about. onEvent
     * depends on the Wi-Fi page being at index 1.
     */
    val mFragmentList = ArrayList<OnGlassClick>()
    private lateinit var mAdapter: FragmentStatePagerAdapter
    /**
     * Holds the selected page index and is updated only in onPageSelected.
     */
    var mIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initFragment()
        mAdapter = MainPagerAdapter(supportFragmentManager, mFragmentList)

        viewPager.adapter = mAdapter
        viewPager.addOnPageChangeListener(this)
        pagerIndicator.setOnClickPagerIndicatorListener(this)
        // Registration is what lets onEvent receive QRWifi posts, and it must be matched by the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this)


        val w = DensityUtil.getScreenWidth(this)
        val h = DensityUtil.getScreenHeight(this)
        val density = DensityUtil.getDensity(this)
        val dpi = DensityUtil.getDPI(this)

        Log.d(TAG, "w:" + w + ",h:" + h + ",density:" + density + ",dpi:" + dpi)
    }

    private fun initFragment() {
        mFragmentList.add(MainWorkingFragment.newInstance())
        mFragmentList.add(MainWifiFragment.newInstance())
        mFragmentList.add(MainAboutFragment.newInstance())
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {
        mIndex = position
        // The main_title array is indexed by page position, so it needs at least three entries.
        // For example, position 2 shows the third title.
        bottom_title.text = resources.getStringArray(R.array.main_title)[position]
        pagerIndicator.setIndex(position)
        Log.d("MainActivity", "onPageSelected:" + position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the code ScanActivity.launcher uses, and the scanned text comes back
        // in the "data" extra.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ScanResultHandler.onHandlerResult(this, data?.getStringExtra("data"))
        }

    }

    /**
     * The event is delivered on the main thread because the handler changes the pager view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(wifi: QRWifi) {
        // Index 1 is the MainWifiFragment added in initFragment.
        viewPager.currentItem = 1
    }


    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onClickPagerIndicator(positon: Int) {
        // When the page actually changes, setting currentItem fires onPageSelected, which updates
        // the title and the indicator.
        viewPager.currentItem = positon
    }

}
