/*
 * Opt status values accepted by PushUtils.UserOptStatus and getOptionString.
 */
@file:JvmName("PushUtilsKt")

package com.obdaro.android.mln.push

const val kOptedIn = 1

const val kOptedOut = 2

const val kNotYetAsked = 3
