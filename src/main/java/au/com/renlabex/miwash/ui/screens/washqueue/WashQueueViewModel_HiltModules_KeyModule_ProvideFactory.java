/*
 * Exposes KeyModule's true marker as a Dagger Factory: get() and the static provide() both
 * delegate to KeyModule.provide(), and create() hands out one shared instance.
 */
package au.com.renlabex.miwash.ui.screens.washqueue;

import dagger.internal.Factory;

public final class WashQueueViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WashQueueViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WashQueueViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialization creates INSTANCE only when create() first touches this holder.
   */
  private static final class InstanceHolder {
    private static final WashQueueViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WashQueueViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
