/*
 * Base fragment that turns touches on its root view into gesture callbacks. A swipe down calls
 * onBack, which by default finishes the host activity. A confirmed single tap calls onClick, which
 * does nothing unless a subclass overrides it.
 */
package com.veldebex.glass.biz.fragment

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.veldebex.glass.gesture.WorkGestureDetector
import com.veldebex.library.base.biz.BaseFragment

open class MainBaseFragment : BaseFragment(), View.OnTouchListener{
    private val mGentureDetector = object: WorkGestureDetector(){
        override fun onSwipeDown() {
            onBack()
        }

        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            onClick()
            return true
        }
    }
    var mGesture : GestureDetector? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The detector is created only once the view exists, because it needs the view's context.
        mGesture = GestureDetector(view?.context, mGentureDetector)
        view?.setOnTouchListener(this)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        mGesture?.let {
            it.onTouchEvent(event)
        }
        // Returning true consumes every event, so the detector receives the whole touch sequence.
        return true
    }
    open fun onClick(){}
    open fun onBack(){
        activity.finish()
    }
}
