/*
 * Builds StartupViewModel objects for Dagger: the factory holds one provider per constructor
 * dependency, and get() resolves all three and passes them to newInstance(), which calls the
 * constructor. create() only wraps the providers, while newInstance() lets a caller that already
 * holds the dependencies skip the providers entirely.
 */
package au.com.renlabex.miwash.ui.screens.startup;

import au.com.renlabex.miwash.data.local.DeviceConfigDataStore;
import au.com.renlabex.miwash.data.remote.EnvironmentHolder;
import au.com.renlabex.miwash.data.repository.ServiceTypeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StartupViewModel_Factory implements Factory<StartupViewModel> {
  private final Provider<DeviceConfigDataStore> dataStoreProvider;

  private final Provider<EnvironmentHolder> environmentHolderProvider;

  private final Provider<ServiceTypeRepository> serviceTypeRepositoryProvider;

  public StartupViewModel_Factory(Provider<DeviceConfigDataStore> dataStoreProvider,
      Provider<EnvironmentHolder> environmentHolderProvider,
      Provider<ServiceTypeRepository> serviceTypeRepositoryProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.environmentHolderProvider = environmentHolderProvider;
    this.serviceTypeRepositoryProvider = serviceTypeRepositoryProvider;
  }

  @Override
  public StartupViewModel get() {
    // Every call asks each provider again, so whether dependencies are shared or fresh depends on
    // the providers' own scopes, not on this factory; results go in constructor order.
    return newInstance(dataStoreProvider.get(), environmentHolderProvider.get(), serviceTypeRepositoryProvider.get());
  }

  public static StartupViewModel_Factory create(
      Provider<DeviceConfigDataStore> dataStoreProvider,
      Provider<EnvironmentHolder> environmentHolderProvider,
      Provider<ServiceTypeRepository> serviceTypeRepositoryProvider) {
    return new StartupViewModel_Factory(dataStoreProvider, environmentHolderProvider, serviceTypeRepositoryProvider);
  }

  /**
   * Argument order must match the StartupViewModel constructor, so any change there must be
   * mirrored here and in get().
   */
  public static StartupViewModel newInstance(DeviceConfigDataStore dataStore,
      EnvironmentHolder environmentHolder, ServiceTypeRepository serviceTypeRepository) {
    return new StartupViewModel(dataStore, environmentHolder, serviceTypeRepository);
  }
}
