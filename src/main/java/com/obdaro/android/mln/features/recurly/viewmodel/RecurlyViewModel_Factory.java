/*
 * Constructs RecurlyViewModel instances, each taking a RecurlySignInUseCase drawn from the
 * provider passed to create() or to the constructor.
 */
package com.obdaro.android.mln.features.recurly.viewmodel;

import com.obdaro.android.mln.features.recurly.usecases.RecurlySignInUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecurlyViewModel_Factory implements Factory<RecurlyViewModel> {
  private final Provider<RecurlySignInUseCase> signInUseCaseProvider;

  public RecurlyViewModel_Factory(Provider<RecurlySignInUseCase> signInUseCaseProvider) {
    this.signInUseCaseProvider = signInUseCaseProvider;
  }

  @Override
  public RecurlyViewModel get() {
    // Builds a new view model and asks the provider again on every call; the factory keeps no
    // instance between calls, so any sharing must come from the caller.
    return newInstance(signInUseCaseProvider.get());
  }

  public static RecurlyViewModel_Factory create(
      Provider<RecurlySignInUseCase> signInUseCaseProvider) {
    return new RecurlyViewModel_Factory(signInUseCaseProvider);
  }

  public static RecurlyViewModel newInstance(RecurlySignInUseCase signInUseCase) {
    return new RecurlyViewModel(signInUseCase);
  }
}
