package com.obdaro.android.mln.features.article.views.activities

private const val kStreamTag = "stream"
private const val kTag = "ArticleStreamActivity"

/**
 * Extra keys are prefixed with the activity tag so they cannot clash with other activities'
 * extras.
 */
internal const val kExtraUri = "$kTag.EXTRA_URI"
internal const val kExtraAutoPlay = "$kTag.EXTRA_AUTOPLAY"
