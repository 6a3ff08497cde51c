/*
 * Holds an optional order detail bean in a mutable property that starts as null.
 */
package com.veldebex.glass.event

import com.veldebex.library.base.model.app.OrderDetailBean

class EventOrderStart {

    var order: OrderDetailBean? = null

}
