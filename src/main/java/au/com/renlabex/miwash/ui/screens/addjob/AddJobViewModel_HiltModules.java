/*
 * Registers AddJobViewModel in two maps keyed by its class: BindsModule binds the view model under
 * the ViewModel type, and KeyModule adds a constant true entry that marks the class without
 * constructing it.
 */
package au.com.renlabex.miwash.ui.screens.addjob;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AddJobViewModel_HiltModules {
  private AddJobViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AddJobViewModel.class)
    public abstract ViewModel binds(AddJobViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AddJobViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
