/*
 * Builds a RecurlySignInUseCase from a RecurlyRepository taken from the stored provider. Unlike
 * the repository factories, create() makes a new factory on every call, because each factory holds
 * its own provider.
 */
package com.obdaro.android.mln.features.recurly.usecases;

import com.obdaro.android.mln.features.recurly.repository.RecurlyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecurlySignInUseCase_Factory implements Factory<RecurlySignInUseCase> {
  private final Provider<RecurlyRepository> repositoryProvider;

  public RecurlySignInUseCase_Factory(Provider<RecurlyRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public RecurlySignInUseCase get() {
    // The repository is fetched on every get(), so its lifetime follows whatever scope the
    // provider applies.
    return newInstance(repositoryProvider.get());
  }

  public static RecurlySignInUseCase_Factory create(
      Provider<RecurlyRepository> repositoryProvider) {
    return new RecurlySignInUseCase_Factory(repositoryProvider);
  }

  public static RecurlySignInUseCase newInstance(RecurlyRepository repository) {
    return new RecurlySignInUseCase(repository);
  }
}
