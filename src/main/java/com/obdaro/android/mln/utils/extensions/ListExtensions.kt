/*
 * Inserts at position, or appends when position exceeds size (size 3, position 5 → index 3).
 */
package com.obdaro.android.mln.utils.extensions

fun <T> MutableList<T>.insertOrAppend(element: T, position: Int) {
    if (this.size < position) {
        this.add(element)
    } else {
        this.add(position, element)
    }
}
