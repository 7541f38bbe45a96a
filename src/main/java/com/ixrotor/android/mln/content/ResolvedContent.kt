/*
 * Pairs a feed path provider with its articles, keeping the provider's concrete type.
 */
package com.ixrotor.android.mln.content

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.FeedPathProvider

data class ResolvedContent<PROVIDER : FeedPathProvider>(val provider: PROVIDER, val content: List<Article>)
