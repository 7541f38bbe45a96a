/*
 * Records a related-article click as a "Navigation" event whose label is the subcategory's name
 * and the given label joined by a slash.
 */
package com.obdaro.android.mln.session.events.generic

import com.obdaro.mlndata.content.Subcategory

import org.threeten.bp.Instant

class RelatedArticleClickEvent internal constructor(timestamp: Instant, subcat: Subcategory, label: String)
    : GenericRecordableEvent(timestamp, "Navigation", "Related Article Click", subcat.name + "/" + label)
