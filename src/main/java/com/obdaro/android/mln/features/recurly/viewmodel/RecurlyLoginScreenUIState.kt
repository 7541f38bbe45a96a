/*
 * Declares an internal class with an empty constructor and no members.
 */
package com.obdaro.android.mln.features.recurly.viewmodel

internal class RecurlyLoginScreenUIState(

)
