package com.ixrotor.android.mln.kotlin.extensions

import android.os.Parcel
import android.os.Parcelable

/**
 * Produces a [Parcelable.Creator] implementation for a given parcelable class.
 *
 * @param VALUE parcelable class to produce creator for.
 * @param restore function to create [VALUE] instance using [Parcel] data.
 * @return [Parcelable.Creator] implementation.
 */
inline fun <reified VALUE : Any> creator(crossinline restore: (parcel: Parcel) -> VALUE?) =
    object : Parcelable.Creator<VALUE> {
        // A null parcel throws instead of returning null; restore returning null also throws.
        override fun createFromParcel(source: Parcel?) =
            source?.let { restore(it) } ?: error("Unable to restore object from null parcel")

        override fun newArray(size: Int) =
            arrayOfNulls<VALUE>(size)
    }
