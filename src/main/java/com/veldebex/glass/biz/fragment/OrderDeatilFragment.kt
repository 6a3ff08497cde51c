/*
 * Shows one OrderDetailBean. newInstance stores the bean in the arguments under the key "order".
 * onActivityCreated reads it back, sizes the avatar to the screen height and fills the name,
 * title, id and detail texts. A tap opens VideoActivity with the order, but only while the
 * fragment is added and not hidden.
 */
package com.veldebex.glass.biz.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.veldebex.glass.R
import com.veldebex.glass.biz.OnGlassClick
import com.veldebex.glass.biz.VideoActivity
import com.veldebex.library.base.biz.BaseFragment
import com.veldebex.library.base.model.app.OrderDetailBean
import com.veldebex.library.base.utils.DensityUtil

class OrderDeatilFragment: BaseFragment(), OnGlassClick{
    companion object{
        fun newInstance(order: OrderDetailBean):OrderDeatilFragment{
            val fragment = OrderDeatilFragment()
            val bundle = Bundle()
            bundle.putSerializable("order",order)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var order : OrderDetailBean? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_order_detail, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Integer math that multiplies before dividing. A 720 px screen gives a 400 by 720 avatar;
        // a 1080 px screen gives 600 by 1080.
        val h = DensityUtil.getScreenHeight(activity)
        view.findViewById<ImageView>(R.id.user_avaratr).let {
            it.layoutParams.width = h * 400/720
            it.layoutParams.height = h
            // Setting the same params again makes the view request a new layout, so the changed
            // size takes effect.
            it.layoutParams = it.layoutParams
        }
        // The order is read from the arguments each time, and those are restored with the fragment
        // after recreation.
        order =  arguments.getSerializable("order") as OrderDetailBean?
        view.findViewById<TextView>(R.id.name).let {
            // In Kotlin string concatenation a null order or field appears as the text null.
            it.text = "姓名："+order?.userName

        }
        view.findViewById<TextView>(R.id.order_title).let {
            it.text = "工单："+order?.title
        }
        view.findViewById<TextView>(R.id.order_id).let {
            it.text = "工单号："+order?.id
        }
        view.findViewById<TextView>(R.id.order_content).let {
            it.text = order?.detail
        }
    }

    override fun onClick() {
        // The activity forwards every tap, so this guard keeps a detached or hidden fragment from
        // launching video.
        if (isAdded() && !isHidden){
            activity.let {
                // Throws if the order is null.
                VideoActivity.launcher(it, order!!)
            }
        }
    }
}
