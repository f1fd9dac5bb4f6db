/*
 * Builds AppRepositoryImpl instances for Dagger by pulling an AppDao from the given provider and
 * passing it to the constructor.
 */
package com.example.routinepet.data.repository;

import com.example.routinepet.data.database.AppDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppRepositoryImpl_Factory implements Factory<AppRepositoryImpl> {
  private final Provider<AppDao> appDaoProvider;

  private AppRepositoryImpl_Factory(Provider<AppDao> appDaoProvider) {
    this.appDaoProvider = appDaoProvider;
  }

  @Override
  public AppRepositoryImpl get() {
    // No caching: every call asks the provider for a DAO and constructs a new repository.
    return newInstance(appDaoProvider.get());
  }

  public static AppRepositoryImpl_Factory create(Provider<AppDao> appDaoProvider) {
    return new AppRepositoryImpl_Factory(appDaoProvider);
  }

  public static AppRepositoryImpl newInstance(AppDao appDao) {
    return new AppRepositoryImpl(appDao);
  }
}
