/*
 * Runs the camera QR scanner over a centred rectangle, returns the first decoded string to the
 * caller with RESULT_OK in a "data" extra, then closes. QRCodeSupport follows the activity
 * lifecycle through onResume, onPause and onDestroy. Callers start it with launcher, which uses
 * request code 1, the code MainActivity checks. Because it inherits from the base activity, a
 * downward swipe goes back.
 */
package com.veldebex.glass.biz

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager

import com.veldebex.glass.R
import com.zxing.support.library.QRCodeSupport

import kotlinx.android.synthetic.main.activity_scan.*

class ScanActivity : GlassBaseActivity(), QRCodeSupport.OnScanResultListener {

    private var mQRCodeSupport: QRCodeSupport? = null
    private val SCAN_W = 440
    private val SCAN_H = 220

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = wm.defaultDisplay.width
        val height = wm.defaultDisplay.height
        // For example, a 1280×720 display gives a rectangle starting at (320, 180) that is 640×360
        // in size.
        val builder = QRCodeSupport.Builder()
        // Scan area: centred, half the screen in each direction
        builder.setScanRect(width / 4, height / 4, width / 2, height / 2)

        // The surface and viewfinder views come from activity_scan through synthetic view
        // bindings.
        mQRCodeSupport = QRCodeSupport(builder, sufaceview, capture_viewfinder_view)
        mQRCodeSupport?.setScanResultListener(this)

    }

    private fun test() {
        val test = "order#39"
        val data = Intent()
        data.putExtra("data", test)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    // Set after the first result so that later scan callbacks arriving before the activity closes
    // are ignored.
    var haveResult = false

    override fun onScanResult(notNullResult: String?, resultByte: ByteArray?) {
        if (!haveResult) {
            Log.d("onScanResult", "result:" + notNullResult)
            val data = Intent()
            data.putExtra("data", notNullResult)
            setResult(Activity.RESULT_OK, data)
            finish()
            haveResult = true
        }

    }

    override fun onResume() {
        super.onResume()
        mQRCodeSupport?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mQRCodeSupport?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the scanner once the activity is destroyed.
        mQRCodeSupport?.onDestory()
    }

    companion object {
        fun launcher(activity: Activity) {
            activity.startActivityForResult(Intent(activity, ScanActivity::class.java), 1)
        }
    }
}
