/*
 * Exposes KeyModule.provide as a Dagger Factory of String. get and the static provide both return
 * the view model's key name after a not-null check, and create hands back one shared factory held
 * in a lazily loaded holder.
 */
package com.obdaro.android.mln.features.article.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ArticleStreamViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  @SuppressWarnings("unchecked")
  public String get() {
    return provide();
  }

  public static ArticleStreamViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module returns null, and the module always returns a
    // constant string.
    return Preconditions.checkNotNullFromProvides(ArticleStreamViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ArticleStreamViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArticleStreamViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
