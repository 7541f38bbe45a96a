/*
 * Holds the mutable state of one article stream screen, kept in a ViewModel so it survives
 * configuration changes; shouldAutoPlay combines two of its flags.
 */
package com.obdaro.android.mln.features.article.viewmodel

import androidx.lifecycle.ViewModel

import com.obdaro.android.mln.features.article.views.controllers.VideoController
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.uri.MlnUri

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ArticleStreamViewModel @Inject constructor() : ViewModel() {

    /**
     * Reading this before it has been assigned throws UninitializedPropertyAccessException.
     */
    lateinit var activeUri: MlnUri
    var activeArticle: Article? = null
    /**
     * Fixes the Java setter name to setIsAutoPlayEnabled.
     */
    @set:JvmName("setIsAutoPlayEnabled")
    var isAutoPlayEnabled: Boolean = false
    var isPaywallDenied: Boolean = false
    var hasSentArticleOpenMetric: Boolean = false
    var activeVideoController: VideoController? = null
    var configuring: Boolean = false
    var stopped: Boolean = false
    var firstsContentLoad: Boolean = true

    fun shouldAutoPlay(): Boolean {
        // Auto play needs both conditions, so a paywall denial turns it off even when it is
        // enabled.
        return isAutoPlayEnabled && !isPaywallDenied
    }
}
