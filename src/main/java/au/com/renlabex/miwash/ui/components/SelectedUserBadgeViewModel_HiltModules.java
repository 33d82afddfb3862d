/*
 * Registers SelectedUserBadgeViewModel in two maps keyed by its class: BindsModule maps the class
 * to the view model under the ViewModel type, and KeyModule maps the same class to true so the key
 * can be found without building the view model.
 */
package au.com.renlabex.miwash.ui.components;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SelectedUserBadgeViewModel_HiltModules {
  private SelectedUserBadgeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SelectedUserBadgeViewModel.class)
    public abstract ViewModel binds(SelectedUserBadgeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SelectedUserBadgeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
