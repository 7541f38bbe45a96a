/*
 * Adds SplashViewModel to Dagger's multibindings. BindsModule maps its class-name string to the
 * instance as a ViewModel, while KeyModule adds the same string to a set.
 */
package com.obdaro.android.mln.features.splash.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SplashViewModel_HiltModules {
  private SplashViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obdaro.android.mln.features.splash.viewmodel.SplashViewModel")
    public abstract ViewModel binds(SplashViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The returned string repeats the BindsModule map key, so renaming one without the other
     * breaks the match.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.obdaro.android.mln.features.splash.viewmodel.SplashViewModel";
    }
  }
}
