/*
 * Registers JobDetailsViewModel with Hilt's ViewModel lookup. BindsModule adds it to the
 * class-keyed map of ViewModel bindings. KeyModule adds a true entry under the same class key,
 * marking JobDetailsViewModel as available for injection.
 */
package au.com.renlabex.miwash.ui.screens.jobdetails;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class JobDetailsViewModel_HiltModules {
  private JobDetailsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(JobDetailsViewModel.class)
    public abstract ViewModel binds(JobDetailsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(JobDetailsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
