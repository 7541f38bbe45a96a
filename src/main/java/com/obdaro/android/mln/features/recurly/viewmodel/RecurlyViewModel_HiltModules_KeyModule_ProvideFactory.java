/*
 * Exposes KeyModule.provide() as a Factory<String> that yields the RecurlyViewModel key string;
 * the stateless factory is shared through a lazily loaded holder.
 */
package com.obdaro.android.mln.features.recurly.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecurlyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static RecurlyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // The null check fails at provision if the module returns null, instead of letting a null
    // enter the set.
    return Preconditions.checkNotNullFromProvides(RecurlyViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final RecurlyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RecurlyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
