/*
 * Gives a view pager fragments from a list supplied by the caller; each entry is typed as
 * OnGlassClick and cast to Fragment when its page is requested.
 */
package com.veldebex.glass.biz.adaper

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.veldebex.glass.biz.OnGlassClick
import java.util.ArrayList

class MainPagerAdapter : FragmentStatePagerAdapter {
    val mFragmentList: ArrayList<OnGlassClick>
    constructor(fm: FragmentManager, fragmentList:ArrayList<OnGlassClick>) : super(fm) {
        mFragmentList = fragmentList
    }
    override fun getItem(position: Int): Fragment {
        // Throws ClassCastException if the entry is not a Fragment.
        return mFragmentList[position] as Fragment
    }

    override fun getCount(): Int {
        // The page count is fixed, so the list must hold at least three entries.
        return 3
    }
}
