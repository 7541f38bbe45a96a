/*
 * Declares the callbacks an article stream host provides for paywall checks, metrics, ad context
 * and scrolling; ArticleStreamActivity implements it.
 */
package com.obdaro.android.mln.features.article.views.activities

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.paywall.PaywallResponse
import com.obdaro.paywall.meter.MeterStatus

interface ArticleStream {
    /**
     * The nullable result lets the host return no answer.
     */
    fun checkPaywall(title: String): Boolean?
    fun showMeterStatus(result: PaywallResponse.Result, meterStatus: MeterStatus)
    fun fireArticleMetric(category: Category, subcategory: Subcategory, article: Article)
    fun fireRelatedClickMetric(subcategory: Subcategory, articleTitle: String?)
    fun setCurrentArticle(article: Article)
    fun scrollToArticle(index: Int)
}
