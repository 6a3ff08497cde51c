/*
 * Gives MainActivity one type under which it holds every page fragment, each exposing an onClick
 * action.
 */
package com.veldebex.glass.biz

interface OnGlassClick {
    fun onClick()
}
