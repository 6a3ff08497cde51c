/*
 * Subclasses implement onSwipeDown, and onFling calls it when a fling moves downward. Any other
 * fling is passed to the default listener.
 */
package com.veldebex.glass.gesture

import android.view.GestureDetector
import android.view.MotionEvent

// Simple gesture detector to detect a downward fling gesture
abstract class WorkGestureDetector: GestureDetector.SimpleOnGestureListener() {

    val SWIPE_THRESHOLD = 200
    val SWIPE_VELOCITY_THRESHOLD = 500


    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

        var result = false
        val diffY = e2.y - e1.y
        // Only a downward fling passes, with a distance over 200 and a vertical speed over 500.
        // For example, a diffY of 150 falls through to super.
        if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD && diffY > 0) {
            onSwipeDown()
            result = true
        } else {
            result = super.onFling(e1, e2, velocityX, velocityY)
        }
        return result
    }

    abstract fun onSwipeDown()
}
