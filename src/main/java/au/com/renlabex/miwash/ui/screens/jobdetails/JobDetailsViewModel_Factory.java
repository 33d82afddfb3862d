/*
 * Builds JobDetailsViewModel instances for Dagger. The five Providers given to the constructor are
 * kept unresolved. Each get() call resolves all of them in order and hands the results to
 * newInstance, which runs the JobDetailsViewModel constructor. create wraps providers into a
 * factory. newInstance accepts already-resolved dependencies directly. The provider order, the
 * parameters of newInstance and the ViewModel's constructor signature must line up. A reordered
 * constructor with same-typed parameters would still compile only if the types differ.
 */
package au.com.renlabex.miwash.ui.screens.jobdetails;

import au.com.renlabex.miwash.data.local.DeviceConfigDataStore;
import au.com.renlabex.miwash.data.remote.EnvironmentHolder;
import au.com.renlabex.miwash.data.repository.VehicleRepository;
import au.com.renlabex.miwash.data.servicetype.ServiceTypeHolder;
import au.com.renlabex.miwash.data.session.SelectedUserHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class JobDetailsViewModel_Factory implements Factory<JobDetailsViewModel> {
  private final Provider<VehicleRepository> vehicleRepositoryProvider;

  private final Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider;

  private final Provider<SelectedUserHolder> selectedUserHolderProvider;

  private final Provider<EnvironmentHolder> environmentHolderProvider;

  private final Provider<ServiceTypeHolder> serviceTypeHolderProvider;

  /**
   * Keeps the providers as given. Nothing is resolved here, so building the factory creates no
   * repository, holder or data store.
   */
  public JobDetailsViewModel_Factory(Provider<VehicleRepository> vehicleRepositoryProvider,
      Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider,
      Provider<SelectedUserHolder> selectedUserHolderProvider,
      Provider<EnvironmentHolder> environmentHolderProvider,
      Provider<ServiceTypeHolder> serviceTypeHolderProvider) {
    this.vehicleRepositoryProvider = vehicleRepositoryProvider;
    this.deviceConfigDataStoreProvider = deviceConfigDataStoreProvider;
    this.selectedUserHolderProvider = selectedUserHolderProvider;
    this.environmentHolderProvider = environmentHolderProvider;
    this.serviceTypeHolderProvider = serviceTypeHolderProvider;
  }

  @Override
  public JobDetailsViewModel get() {
    // Calls every provider again on each invocation, so each call returns a new
    // JobDetailsViewModel. Whether the dependencies are new or shared depends on the scope of
    // their bindings.
    return newInstance(vehicleRepositoryProvider.get(), deviceConfigDataStoreProvider.get(), selectedUserHolderProvider.get(), environmentHolderProvider.get(), serviceTypeHolderProvider.get());
  }

  public static JobDetailsViewModel_Factory create(
      Provider<VehicleRepository> vehicleRepositoryProvider,
      Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider,
      Provider<SelectedUserHolder> selectedUserHolderProvider,
      Provider<EnvironmentHolder> environmentHolderProvider,
      Provider<ServiceTypeHolder> serviceTypeHolderProvider) {
    return new JobDetailsViewModel_Factory(vehicleRepositoryProvider, deviceConfigDataStoreProvider, selectedUserHolderProvider, environmentHolderProvider, serviceTypeHolderProvider);
  }

  public static JobDetailsViewModel newInstance(VehicleRepository vehicleRepository,
      DeviceConfigDataStore deviceConfigDataStore, SelectedUserHolder selectedUserHolder,
      EnvironmentHolder environmentHolder, ServiceTypeHolder serviceTypeHolder) {
    // The order VehicleRepository, DeviceConfigDataStore, SelectedUserHolder, EnvironmentHolder,
    // ServiceTypeHolder must match JobDetailsViewModel's constructor.
    return new JobDetailsViewModel(vehicleRepository, deviceConfigDataStore, selectedUserHolder, environmentHolder, serviceTypeHolder);
  }
}
