/*
 * Wraps AddJobViewModel_HiltModules.KeyModule.provide() as a Factory<Boolean>; create() always
 * returns the same instance, built on first access through the nested holder class, and get()
 * returns the boxed true.
 */
package au.com.renlabex.miwash.ui.screens.addjob;

import dagger.internal.Factory;

public final class AddJobViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AddJobViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AddJobViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AddJobViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AddJobViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
