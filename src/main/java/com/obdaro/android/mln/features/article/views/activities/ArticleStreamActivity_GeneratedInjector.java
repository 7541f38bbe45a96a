/*
 * Method through which an ArticleStreamActivity instance receives injected members.
 */
package com.obdaro.android.mln.features.article.views.activities;

public interface ArticleStreamActivity_GeneratedInjector {
  void injectArticleStreamActivity(ArticleStreamActivity activity);
}
