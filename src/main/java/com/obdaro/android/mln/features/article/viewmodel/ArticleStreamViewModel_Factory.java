/*
 * Supplies ArticleStreamViewModel to Dagger. get and newInstance each build a fresh view model
 * with no dependencies, while create returns one shared factory.
 */
package com.obdaro.android.mln.features.article.viewmodel;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ArticleStreamViewModel_Factory implements Factory<ArticleStreamViewModel> {
  @Override
  public ArticleStreamViewModel get() {
    return newInstance();
  }

  public static ArticleStreamViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ArticleStreamViewModel newInstance() {
    return new ArticleStreamViewModel();
  }

  // The holder class is only loaded on first use of create, so the single factory instance is
  // built lazily.
  private static final class InstanceHolder {
    private static final ArticleStreamViewModel_Factory INSTANCE = new ArticleStreamViewModel_Factory();
  }
}
