/*
 * Method that injects dependencies into a given ComposableSettingsFragment.
 */
package com.obdaro.android.mln.features.settings.views;

public interface ComposableSettingsFragment_GeneratedInjector {
  void injectComposableSettingsFragment(ComposableSettingsFragment fragment);
}
