/*
 * Binds an article that has neither image nor audio by setting only its title, on top of the base
 * controller's binding.
 */
package com.obdaro.android.mln.features.article.views.controllers

import android.view.View
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory

class ImagelessController(nativeView: View) : NativeController(nativeView) {

    override fun bind(article: Article, subcategory: Subcategory) {
        super.bind(article, subcategory)
        configureTitle(titleView, article.title)
    }
}
