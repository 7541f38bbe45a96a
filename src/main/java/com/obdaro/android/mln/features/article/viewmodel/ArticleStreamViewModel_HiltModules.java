/*
 * Registers ArticleStreamViewModel with Hilt's view model lookup. BindsModule puts the view model
 * into the ViewModelComponent map under its fully qualified class name, and KeyModule adds that
 * same name to the key set in ActivityRetainedComponent.
 */
package com.obdaro.android.mln.features.article.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ArticleStreamViewModel_HiltModules {
  // The class only holds the nested modules and is never instantiated.
  private ArticleStreamViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obdaro.android.mln.features.article.viewmodel.ArticleStreamViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(ArticleStreamViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    @SuppressWarnings("unchecked")
    public static String provide() {
      return "com.obdaro.android.mln.features.article.viewmodel.ArticleStreamViewModel";
    }
  }
}
