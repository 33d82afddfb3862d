/*
 * Builds ServerConfigViewModel instances for Dagger. The constructor stores five Providers,
 * covering a DeviceConfigRepository, an EnvironmentHolder, a DeviceConfigDataStore, a
 * ServiceTypeRepository and a ServiceTypeHolder. Each get() call resolves them and passes the
 * values to newInstance, which invokes the ServerConfigViewModel constructor. create is the static
 * entry that wraps providers in a factory. newInstance serves callers holding the dependencies
 * directly. The only state is the provider references, and their order has to match the
 * ViewModel's constructor parameters.
 */
package au.com.renlabex.miwash.ui.screens.serverconfig;

import au.com.renlabex.miwash.data.local.DeviceConfigDataStore;
import au.com.renlabex.miwash.data.remote.EnvironmentHolder;
import au.com.renlabex.miwash.data.repository.DeviceConfigRepository;
import au.com.renlabex.miwash.data.repository.ServiceTypeRepository;
import au.com.renlabex.miwash.data.servicetype.ServiceTypeHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServerConfigViewModel_Factory implements Factory<ServerConfigViewModel> {
  /**
   * Holds the DeviceConfigRepository provider; newInstance passes it on as the parameter named
   * repository.
   */
  private final Provider<DeviceConfigRepository> repositoryProvider;

  private final Provider<EnvironmentHolder> environmentHolderProvider;

  private final Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider;

  private final Provider<ServiceTypeRepository> serviceTypeRepositoryProvider;

  private final Provider<ServiceTypeHolder> serviceTypeHolderProvider;

  /**
   * Stores the providers without resolving them, so building the factory does not build any
   * repository or holder.
   */
  public ServerConfigViewModel_Factory(Provider<DeviceConfigRepository> repositoryProvider,
      Provider<EnvironmentHolder> environmentHolderProvider,
      Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider,
      Provider<ServiceTypeRepository> serviceTypeRepositoryProvider,
      Provider<ServiceTypeHolder> serviceTypeHolderProvider) {
    this.repositoryProvider = repositoryProvider;
    this.environmentHolderProvider = environmentHolderProvider;
    this.deviceConfigDataStoreProvider = deviceConfigDataStoreProvider;
    this.serviceTypeRepositoryProvider = serviceTypeRepositoryProvider;
    this.serviceTypeHolderProvider = serviceTypeHolderProvider;
  }

  @Override
  public ServerConfigViewModel get() {
    // Every call resolves all five providers and builds a new ServerConfigViewModel. Whether the
    // repositories and holders passed in are shared depends on their binding scopes.
    return newInstance(repositoryProvider.get(), environmentHolderProvider.get(), deviceConfigDataStoreProvider.get(), serviceTypeRepositoryProvider.get(), serviceTypeHolderProvider.get());
  }

  public static ServerConfigViewModel_Factory create(
      Provider<DeviceConfigRepository> repositoryProvider,
      Provider<EnvironmentHolder> environmentHolderProvider,
      Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider,
      Provider<ServiceTypeRepository> serviceTypeRepositoryProvider,
      Provider<ServiceTypeHolder> serviceTypeHolderProvider) {
    return new ServerConfigViewModel_Factory(repositoryProvider, environmentHolderProvider, deviceConfigDataStoreProvider, serviceTypeRepositoryProvider, serviceTypeHolderProvider);
  }

  public static ServerConfigViewModel newInstance(DeviceConfigRepository repository,
      EnvironmentHolder environmentHolder, DeviceConfigDataStore deviceConfigDataStore,
      ServiceTypeRepository serviceTypeRepository, ServiceTypeHolder serviceTypeHolder) {
    // The argument order must match ServerConfigViewModel's constructor exactly. If that
    // constructor changes, this call, get(), create and the fields all need the same change.
    return new ServerConfigViewModel(repository, environmentHolder, deviceConfigDataStore, serviceTypeRepository, serviceTypeHolder);
  }
}
