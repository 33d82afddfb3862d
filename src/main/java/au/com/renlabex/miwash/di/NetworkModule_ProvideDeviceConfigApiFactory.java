/*
 * Supplies the DeviceConfigApi from a Retrofit instance: get() pulls Retrofit from the stored
 * provider and passes it to NetworkModule.INSTANCE.provideDeviceConfigApi, whose result is checked
 * for null.
 */
package au.com.renlabex.miwash.di;

import au.com.renlabex.miwash.data.remote.api.DeviceConfigApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideDeviceConfigApiFactory implements Factory<DeviceConfigApi> {
  private final Provider<Retrofit> retrofitProvider;

  /**
   * The provider is only stored here; Retrofit is not requested until get() runs.
   */
  public NetworkModule_ProvideDeviceConfigApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DeviceConfigApi get() {
    return provideDeviceConfigApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideDeviceConfigApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideDeviceConfigApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides throws if the module returns null, so callers never receive a null
   * API.
   */
  public static DeviceConfigApi provideDeviceConfigApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDeviceConfigApi(retrofit));
  }
}
