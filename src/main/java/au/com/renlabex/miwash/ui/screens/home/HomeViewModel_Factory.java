/*
 * Builds HomeViewModel instances for Dagger's dependency graph. The constructor keeps five
 * Providers, and each get() call pulls one value from every provider and passes them to
 * newInstance, which calls the HomeViewModel constructor. create is the static way to wrap a set
 * of providers in a factory. newInstance lets a caller that already holds the five dependencies
 * skip the providers. The factory keeps no state beyond the provider references, and the argument
 * order must match across the fields, get, newInstance and HomeViewModel's constructor.
 */
package au.com.renlabex.miwash.ui.screens.home;

import au.com.renlabex.miwash.data.local.DeviceConfigDataStore;
import au.com.renlabex.miwash.data.location.LocationCaptureService;
import au.com.renlabex.miwash.data.repository.AttendanceRepository;
import au.com.renlabex.miwash.data.servicetype.ServiceTypeHolder;
import au.com.renlabex.miwash.data.session.SelectedUserHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<AttendanceRepository> attendanceRepositoryProvider;

  private final Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider;

  private final Provider<SelectedUserHolder> selectedUserHolderProvider;

  private final Provider<LocationCaptureService> locationCaptureServiceProvider;

  private final Provider<ServiceTypeHolder> serviceTypeHolderProvider;

  /**
   * Only stores the providers and never calls them, so no dependency is built until get() runs.
   */
  public HomeViewModel_Factory(Provider<AttendanceRepository> attendanceRepositoryProvider,
      Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider,
      Provider<SelectedUserHolder> selectedUserHolderProvider,
      Provider<LocationCaptureService> locationCaptureServiceProvider,
      Provider<ServiceTypeHolder> serviceTypeHolderProvider) {
    this.attendanceRepositoryProvider = attendanceRepositoryProvider;
    this.deviceConfigDataStoreProvider = deviceConfigDataStoreProvider;
    this.selectedUserHolderProvider = selectedUserHolderProvider;
    this.locationCaptureServiceProvider = locationCaptureServiceProvider;
    this.serviceTypeHolderProvider = serviceTypeHolderProvider;
  }

  @Override
  public HomeViewModel get() {
    // Dependencies are resolved when get() is called, and a new HomeViewModel is built each time.
    // Whether the five dependencies are shared between ViewModels depends on how their providers
    // are scoped.
    return newInstance(attendanceRepositoryProvider.get(), deviceConfigDataStoreProvider.get(), selectedUserHolderProvider.get(), locationCaptureServiceProvider.get(), serviceTypeHolderProvider.get());
  }

  public static HomeViewModel_Factory create(
      Provider<AttendanceRepository> attendanceRepositoryProvider,
      Provider<DeviceConfigDataStore> deviceConfigDataStoreProvider,
      Provider<SelectedUserHolder> selectedUserHolderProvider,
      Provider<LocationCaptureService> locationCaptureServiceProvider,
      Provider<ServiceTypeHolder> serviceTypeHolderProvider) {
    return new HomeViewModel_Factory(attendanceRepositoryProvider, deviceConfigDataStoreProvider, selectedUserHolderProvider, locationCaptureServiceProvider, serviceTypeHolderProvider);
  }

  public static HomeViewModel newInstance(AttendanceRepository attendanceRepository,
      DeviceConfigDataStore deviceConfigDataStore, SelectedUserHolder selectedUserHolder,
      LocationCaptureService locationCaptureService, ServiceTypeHolder serviceTypeHolder) {
    // This argument order must match HomeViewModel's constructor. Changing that constructor means
    // changing this call, get(), and the provider fields together.
    return new HomeViewModel(attendanceRepository, deviceConfigDataStore, selectedUserHolder, locationCaptureService, serviceTypeHolder);
  }
}
