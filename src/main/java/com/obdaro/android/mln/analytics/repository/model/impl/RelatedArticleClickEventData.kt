/*
 * Select-content event with contentType fixed at RELATED_ARTICLE; itemId and itemName also fill
 * contentId and contentName.
 */
package com.obdaro.android.mln.analytics.repository.model.impl

data class RelatedArticleClickEventData(val itemId: String, val itemName: String) : SelectContentEventData(itemId, itemName, SelectContentEventData.Type.RELATED_ARTICLE) {}
