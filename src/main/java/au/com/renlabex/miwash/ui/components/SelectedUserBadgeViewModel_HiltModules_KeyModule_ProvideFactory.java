/*
 * Exposes KeyModule.provide() as a Factory<Boolean>: create() returns one lazily built shared
 * factory, and get() boxes the module's constant true.
 */
package au.com.renlabex.miwash.ui.components;

import dagger.internal.Factory;

public final class SelectedUserBadgeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SelectedUserBadgeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates rather than repeating the value, so a change in KeyModule.provide() is picked up
   * here.
   */
  public static boolean provide() {
    return SelectedUserBadgeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SelectedUserBadgeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SelectedUserBadgeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
