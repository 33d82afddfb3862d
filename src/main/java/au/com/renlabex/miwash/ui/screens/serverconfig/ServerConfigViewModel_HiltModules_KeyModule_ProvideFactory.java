/*
 * Wraps the flag from ServerConfigViewModel's KeyModule in a Dagger Factory<Boolean>. create hands
 * out a single instance held in InstanceHolder and built when the holder is first loaded. get
 * boxes the true that KeyModule.provide returns.
 */
package au.com.renlabex.miwash.ui.screens.serverconfig;

import dagger.internal.Factory;

public final class ServerConfigViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ServerConfigViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ServerConfigViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ServerConfigViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ServerConfigViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
