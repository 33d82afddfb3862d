/*
 * Supplies the EnvironmentHolder from NetworkModule.INSTANCE with no inputs; the factory is a
 * single lazily created object, and each get() delegates to the module and fails on a null result.
 */
package au.com.renlabex.miwash.di;

import au.com.renlabex.miwash.data.remote.EnvironmentHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideEnvironmentHolderFactory implements Factory<EnvironmentHolder> {
  @Override
  public EnvironmentHolder get() {
    return provideEnvironmentHolder();
  }

  public static NetworkModule_ProvideEnvironmentHolderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EnvironmentHolder provideEnvironmentHolder() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideEnvironmentHolder());
  }

  /**
   * The JVM initialises this nested class on the first call to create(), which is when the single
   * factory is built.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_ProvideEnvironmentHolderFactory INSTANCE = new NetworkModule_ProvideEnvironmentHolderFactory();
  }
}
