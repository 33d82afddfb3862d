/*
 * Constructs AddJobViewModel from four dependencies: a VehicleRepository, a DeviceConfigDataStore,
 * a SelectedUserHolder and a ServiceTypeHolder. create() and the constructor only store one
 * provider per dependency. Each get() then asks every provider for its value and passes the values
 * to newInstance, which calls the view model constructor. newInstance can also be used directly
 * when the four objects already exist.
 */
package au.com.renlabex.miwash.ui.screens.addjob;

import au.com.renlabex.miwash.data.local.DeviceConfigDataStore;
import au.com.renlabex.miwash.data.repository.VehicleRepository;
import au.com.renlabex.miwash.data.servicetype.ServiceTypeHolder;
import au.com.renlabex.miwash.data.session.SelectedUserHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddJobViewModel_Factory implements Factory<AddJobViewModel> {
  private final Provider<VehicleRepository> vehicleRepositoryProvider;

  private final Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider;

  private final Provider<SelectedUserHolder> selectedUserHolderProvider;

  private final Provider<ServiceTypeHolder> serviceTypeHolderProvider;

  /**
   * Providers are not called here; resolution waits until get().
   */
  public AddJobViewModel_Factory(Provider<VehicleRepository> vehicleRepositoryProvider,
      Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider,
      Provider<SelectedUserHolder> selectedUserHolderProvider,
      Provider<ServiceTypeHolder> serviceTypeHolderProvider) {
    this.vehicleRepositoryProvider = vehicleRepositoryProvider;
    this.deviceConfigDataStoreProvider = deviceConfigDataStoreProvider;
    this.selectedUserHolderProvider = selectedUserHolderProvider;
    this.serviceTypeHolderProvider = serviceTypeHolderProvider;
  }

  @Override
  public AddJobViewModel get() {
    // The four providers are called left to right, so the repository is resolved first and the
    // service type holder last; each call builds a new view model.
    return newInstance(vehicleRepositoryProvider.get(), deviceConfigDataStoreProvider.get(), selectedUserHolderProvider.get(), serviceTypeHolderProvider.get());
  }

  public static AddJobViewModel_Factory create(
      Provider<VehicleRepository> vehicleRepositoryProvider,
      Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider,
      Provider<SelectedUserHolder> selectedUserHolderProvider,
      Provider<ServiceTypeHolder> serviceTypeHolderProvider) {
    return new AddJobViewModel_Factory(vehicleRepositoryProvider, deviceConfigDataStoreProvider, selectedUserHolderProvider, serviceTypeHolderProvider);
  }

  /**
   * The parameter order here must stay the same as in AddJobViewModel's constructor and in
   * create(), since get() passes the values by position.
   */
  public static AddJobViewModel newInstance(VehicleRepository vehicleRepository,
      DeviceConfigDataStore deviceConfigDataStore, SelectedUserHolder selectedUserHolder,
      ServiceTypeHolder serviceTypeHolder) {
    return new AddJobViewModel(vehicleRepository, deviceConfigDataStore, selectedUserHolder, serviceTypeHolder);
  }
}
