/*
 * Builds WashQueueViewModel objects for Dagger, holding one provider each for vehicle data, device
 * configuration, the selected user holder and the service type holder. get() resolves all four and
 * forwards them to newInstance(), which calls the constructor; create() only wraps the providers
 * and resolves nothing.
 */
package au.com.renlabex.miwash.ui.screens.washqueue;

import au.com.renlabex.miwash.data.local.DeviceConfigDataStore;
import au.com.renlabex.miwash.data.repository.VehicleRepository;
import au.com.renlabex.miwash.data.servicetype.ServiceTypeHolder;
import au.com.renlabex.miwash.data.session.SelectedUserHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WashQueueViewModel_Factory implements Factory<WashQueueViewModel> {
  private final Provider<VehicleRepository> vehicleRepositoryProvider;

  private final Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider;

  private final Provider<SelectedUserHolder> selectedUserHolderProvider;

  private final Provider<ServiceTypeHolder> serviceTypeHolderProvider;

  public WashQueueViewModel_Factory(Provider<VehicleRepository> vehicleRepositoryProvider,
      Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider,
      Provider<SelectedUserHolder> selectedUserHolderProvider,
      Provider<ServiceTypeHolder> serviceTypeHolderProvider) {
    this.vehicleRepositoryProvider = vehicleRepositoryProvider;
    this.deviceConfigDataStoreProvider = deviceConfigDataStoreProvider;
    this.selectedUserHolderProvider = selectedUserHolderProvider;
    this.serviceTypeHolderProvider = serviceTypeHolderProvider;
  }

  @Override
  public WashQueueViewModel get() {
    // Providers are called in constructor parameter order on each get(); if any of them throws, no
    // view model is created and the exception propagates to the caller.
    return newInstance(vehicleRepositoryProvider.get(), deviceConfigDataStoreProvider.get(), selectedUserHolderProvider.get(), serviceTypeHolderProvider.get());
  }

  /**
   * Because nothing is resolved here, a failing binding only shows up later, when get() first
   * runs.
   */
  public static WashQueueViewModel_Factory create(
      Provider<VehicleRepository> vehicleRepositoryProvider,
      Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider,
      Provider<SelectedUserHolder> selectedUserHolderProvider,
      Provider<ServiceTypeHolder> serviceTypeHolderProvider) {
    return new WashQueueViewModel_Factory(vehicleRepositoryProvider, deviceConfigDataStoreProvider, selectedUserHolderProvider, serviceTypeHolderProvider);
  }

  /**
   * The parameter order must stay aligned with the WashQueueViewModel constructor and with the
   * argument order used in get().
   */
  public static WashQueueViewModel newInstance(VehicleRepository vehicleRepository,
      DeviceConfigDataStore deviceConfigDataStore, SelectedUserHolder selectedUserHolder,
      ServiceTypeHolder serviceTypeHolder) {
    return new WashQueueViewModel(vehicleRepository, deviceConfigDataStore, selectedUserHolder, serviceTypeHolder);
  }
}
