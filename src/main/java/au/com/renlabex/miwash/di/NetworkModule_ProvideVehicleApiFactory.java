/*
 * Supplies VehicleApi by taking Retrofit from its provider on each get() and passing it to
 * NetworkModule.INSTANCE.provideVehicleApi; create() wires the provider in, and a null API from
 * the module throws instead of being returned.
 */
package au.com.renlabex.miwash.di;

import au.com.renlabex.miwash.data.remote.api.VehicleApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideVehicleApiFactory implements Factory<VehicleApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideVehicleApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public VehicleApi get() {
    return provideVehicleApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideVehicleApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideVehicleApiFactory(retrofitProvider);
  }

  /**
   * Can be used without a provider when a Retrofit instance is already at hand.
   */
  public static VehicleApi provideVehicleApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideVehicleApi(retrofit));
  }
}
