/*
 * Builds the OkHttpClient from two interceptors. get() resolves the AuthInterceptor and then the
 * DynamicBaseUrlInterceptor provider and hands both to NetworkModule.INSTANCE.provideOkHttpClient,
 * which assembles the client; a null result is rejected. The static provideOkHttpClient can also
 * be called directly with interceptors that already exist, without going through the providers.
 */
package au.com.renlabex.miwash.di;

import au.com.renlabex.miwash.data.remote.AuthInterceptor;
import au.com.renlabex.miwash.data.remote.DynamicBaseUrlInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<AuthInterceptor> authInterceptorProvider;

  private final Provider<DynamicBaseUrlInterceptor> dynamicBaseUrlInterceptorProvider;

  /**
   * Both providers are only stored; neither interceptor is created until get() is called.
   */
  public NetworkModule_ProvideOkHttpClientFactory(
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<DynamicBaseUrlInterceptor> dynamicBaseUrlInterceptorProvider) {
    this.authInterceptorProvider = authInterceptorProvider;
    this.dynamicBaseUrlInterceptorProvider = dynamicBaseUrlInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(authInterceptorProvider.get(), dynamicBaseUrlInterceptorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<DynamicBaseUrlInterceptor> dynamicBaseUrlInterceptorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(authInterceptorProvider, dynamicBaseUrlInterceptorProvider);
  }

  /**
   * The auth interceptor comes first, in the same position as in the module method it is forwarded
   * to.
   */
  public static OkHttpClient provideOkHttpClient(AuthInterceptor authInterceptor,
      DynamicBaseUrlInterceptor dynamicBaseUrlInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(authInterceptor, dynamicBaseUrlInterceptor));
  }
}
