/*
 * Creates SettingsViewModel, injecting a TrackEventUseCase taken from the provider stored in the
 * factory. create() returns a new factory each time, since each one carries that provider.
 */
package com.obdaro.android.mln.features.settings.viewmodel;

import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<TrackEventUseCase> trackEventUseCaseProvider;

  public SettingsViewModel_Factory(Provider<TrackEventUseCase> trackEventUseCaseProvider) {
    this.trackEventUseCaseProvider = trackEventUseCaseProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Every get() asks the provider again and builds a separate view model; nothing is cached
    // here.
    return newInstance(trackEventUseCaseProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<TrackEventUseCase> trackEventUseCaseProvider) {
    return new SettingsViewModel_Factory(trackEventUseCaseProvider);
  }

  public static SettingsViewModel newInstance(TrackEventUseCase trackEventUseCase) {
    return new SettingsViewModel(trackEventUseCase);
  }
}
