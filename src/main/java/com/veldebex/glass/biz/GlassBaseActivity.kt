/*
 * Sends every touch event through a gesture detector so that subclasses react to a confirmed
 * single tap through onClick and to a downward swipe through onBack, which by default performs the
 * normal back action. The detector is created in onCreate, so onTouchEvent expects onCreate to
 * have run first.
 */
package com.veldebex.glass.biz

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent

import com.veldebex.glass.gesture.WorkGestureDetector
import com.veldebex.library.base.biz.BaseActivity

abstract class GlassBaseActivity : BaseActivity() {
    var mGesture: GestureDetector? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mGesture = GestureDetector(this, mGentureDetector)
    }


    private val mGentureDetector = object : WorkGestureDetector() {
        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            onClick()
            return true
        }

        override fun onSwipeDown() {
            onBack()
        }
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A gesture the detector consumes stops here; any other event falls through to the default
        // handling.
        return if (mGesture!!.onTouchEvent(event)) true else super.onTouchEvent(event)

    }

    open fun onClick() {
    }

    open fun onBack() {
        onBackPressed()
    }

}
