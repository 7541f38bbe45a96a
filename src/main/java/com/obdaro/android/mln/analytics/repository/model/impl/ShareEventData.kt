/*
 * Share event payload holding an item id and name; data equality compares both.
 */
package com.obdaro.android.mln.analytics.repository.model.impl

data class ShareEventData(val itemId: String, val itemName: String) : CustomEventData() {}
