/*
 * Supplies DropdownApi the same way: get() asks the Retrofit provider for an instance and routes
 * it through NetworkModule.INSTANCE.provideDropdownApi, rejecting a null result.
 */
package au.com.renlabex.miwash.di;

import au.com.renlabex.miwash.data.remote.api.DropdownApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideDropdownApiFactory implements Factory<DropdownApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideDropdownApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DropdownApi get() {
    // The provider is asked again on every call, so whether the Retrofit instance is shared
    // depends on how that provider is scoped.
    return provideDropdownApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideDropdownApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideDropdownApiFactory(retrofitProvider);
  }

  public static DropdownApi provideDropdownApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDropdownApi(retrofit));
  }
}
