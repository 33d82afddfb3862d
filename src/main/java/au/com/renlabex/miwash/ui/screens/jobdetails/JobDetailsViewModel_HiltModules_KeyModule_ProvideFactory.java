/*
 * Exposes the flag from JobDetailsViewModel's KeyModule as a Dagger Factory<Boolean>. create
 * returns one shared instance from InstanceHolder, which the JVM initializes on first access. get
 * boxes the true value returned by KeyModule.provide.
 */
package au.com.renlabex.miwash.ui.screens.jobdetails;

import dagger.internal.Factory;

public final class JobDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static JobDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return JobDetailsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final JobDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new JobDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
