/*
 * Supplies the AppRepository binding by handing an AppRepositoryImpl from its provider to
 * AppModule's provideRepository method.
 */
package com.example.routinepet.di;

import com.example.routinepet.data.repository.AppRepositoryImpl;
import com.example.routinepet.domain.repository.AppRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideRepositoryFactory implements Factory<AppRepository> {
  private final Provider<AppRepositoryImpl> implProvider;

  private AppModule_ProvideRepositoryFactory(Provider<AppRepositoryImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public AppRepository get() {
    return provideRepository(implProvider.get());
  }

  public static AppModule_ProvideRepositoryFactory create(
      Provider<AppRepositoryImpl> implProvider) {
    return new AppModule_ProvideRepositoryFactory(implProvider);
  }

  public static AppRepository provideRepository(AppRepositoryImpl impl) {
    // AppModule is reached through its single INSTANCE field. checkNotNullFromProvides throws if
    // that method returns null, so a null repository never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRepository(impl));
  }
}
