/*
 * Shows the details of a scanned order. The activity is started through launcher with a QROrder
 * extra. It then asks ReGlassServiceImpl to verify that order's id together with the device
 * serial. On success it shows the second child of the view flipper and attaches an
 * OrderDeatilFragment built from the reply; on failure it shows a toast and finishes. The order
 * survives recreation through saved state, and the fragment is found again by its tag. Taps reach
 * the fragment through onClick, and the request is disposed in onDestroy.
 */
package com.veldebex.glass.biz

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import android.widget.ViewFlipper
import com.veldebex.glass.R
import com.veldebex.glass.biz.fragment.OrderDeatilFragment
import com.veldebex.library.base.model.qrcode.QROrder
import com.veldebex.library.base.retrofit.service.impl.ReGlassServiceImpl
import com.veldebex.library.base.retrofit.utils.http.exception.ResultException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class WorkingActivity: GlassBaseActivity(){

    companion object {
        val KEY_ORDER = "order"
        fun launcher(context: Context, order: QROrder){
            val  intent = Intent(context, WorkingActivity::class.java)
            intent.putExtra(KEY_ORDER, order)
            context.startActivity(intent)
        }
        val TAG_FRAMENT = "OrderDeatilFragment"
    }

    private var order : QROrder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_working)
        initData(savedInstanceState)
        // Runs on every creation, including recreation. If the extra was missing, order is null
        // and a null id is passed to verify.
        getOrderInfo(order?.orderId)
    }
    private fun initData(savedInstanceState: Bundle?){
        if (savedInstanceState != null){
            order = savedInstanceState.getParcelable(KEY_ORDER)
            // The fragment manager has already restored the fragment, so finding it by tag stops a
            // second copy from being added.
            mOrderDetailFragment = supportFragmentManager.findFragmentByTag(TAG_FRAMENT) as OrderDeatilFragment?
        }else{
            order = intent.getParcelableExtra(KEY_ORDER)
        }
    }

    private var mOrderDetailFragment : OrderDeatilFragment? =null
    private var mDisposable : Disposable? = null
    private fun getOrderInfo(taskID : String?){
        // The request runs on a new thread and its results arrive on the main thread, so both
        // callbacks can touch views and fragments directly.
        mDisposable = ReGlassServiceImpl.getInstance().verify(Build.SERIAL, taskID, "1.0")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (
                        Consumer{
                            findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                            val  fm  = supportFragmentManager.beginTransaction()
                            // After recreation the fragment already exists, so nothing is added
                            // and commitNow runs an empty transaction; only the flipper switch has
                            // an effect.
                            if (mOrderDetailFragment == null) {
                                mOrderDetailFragment = OrderDeatilFragment.newInstance(it)
                                fm.add(R.id.content, mOrderDetailFragment, TAG_FRAMENT)
                            }
                            // commitNow runs the transaction at once, so the fragment is attached
                            // before this callback returns and can then receive taps.
                            fm.commitNow()
                        },
                        Consumer{
                            // A ResultException has its own errorMessage shown. Any other error
                            // shows a fixed message. Either way the activity then closes.
                            when (it){
                                is ResultException -> {
                                    Toast.makeText(this@WorkingActivity, it.errorMessage, Toast.LENGTH_SHORT).show()
                                }
                                else -> {
                                    Toast.makeText(this@WorkingActivity, "获取订单失败", Toast.LENGTH_SHORT).show()
                                }
                            }
                            finish()
                        }
                )
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.let {
            outState.putParcelable(KEY_ORDER, order)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops any pending result from reaching callbacks that would touch a destroyed
        // activity.
        mDisposable?.dispose()
    }

    override fun onClick() {
        // Taps that arrive before the request succeeds are dropped, because the fragment reference
        // is still null.
        mOrderDetailFragment?.onClick()
    }
}
