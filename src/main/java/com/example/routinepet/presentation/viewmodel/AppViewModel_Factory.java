/*
 * Creates AppViewModel objects for Dagger, asking the repository provider for an AppRepository on
 * each call and passing it to the constructor.
 */
package com.example.routinepet.presentation.viewmodel;

import com.example.routinepet.domain.repository.AppRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppViewModel_Factory implements Factory<AppViewModel> {
  private final Provider<AppRepository> repositoryProvider;

  private AppViewModel_Factory(Provider<AppRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AppViewModel get() {
    // Every call looks up the provider again and builds a fresh view model; nothing is cached
    // here.
    return newInstance(repositoryProvider.get());
  }

  public static AppViewModel_Factory create(Provider<AppRepository> repositoryProvider) {
    return new AppViewModel_Factory(repositoryProvider);
  }

  public static AppViewModel newInstance(AppRepository repository) {
    return new AppViewModel(repository);
  }
}
