/*
 * Registers RecurlyViewModel with Dagger in two parts. BindsModule puts it into a map of ViewModel
 * keyed by its class-name string, and KeyModule adds that same string to a set of keys.
 */
package com.obdaro.android.mln.features.recurly.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class RecurlyViewModel_HiltModules {
  private RecurlyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must match the KeyModule string exactly, or a lookup by that key will miss.
     */
    @Binds
    @IntoMap
    @StringKey("com.obdaro.android.mln.features.recurly.viewmodel.RecurlyViewModel")
    public abstract ViewModel binds(RecurlyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.obdaro.android.mln.features.recurly.viewmodel.RecurlyViewModel";
    }
  }
}
