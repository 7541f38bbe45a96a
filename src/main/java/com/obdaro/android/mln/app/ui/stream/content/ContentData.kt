/*
 * Immutable holder for the article fields that every stream item built from one article shares; a
 * null field means the value is absent, and the converter also stores empty text and a zero epoch
 * as null.
 */
package com.obdaro.android.mln.app.ui.stream.content

import com.obdaro.mlndata.content.data.PushInfo
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.impl.Shareable

data class ContentData(
        val guid: String,
        val pushInfo: PushInfo?,
        val audienceName: String?,
        val clickAction: ClickAction,
        val title: String?,
        val description: String?,
        val duration: Int?,
        val author: String?,
        val shareData: Shareable.Share?,
        val pubEpoch: Long?)
