package com.ixrotor.android.mln.kotlin.extensions

import androidx.recyclerview.widget.RecyclerView

/**
 * [adapterItemCount] called as a plain function. Alone in this file: its JVM signature equals the
 * extension form's in JavaStyleShims.kt.
 */
fun getAdapterItemCount(rv: RecyclerView): Int = rv.adapterItemCount
