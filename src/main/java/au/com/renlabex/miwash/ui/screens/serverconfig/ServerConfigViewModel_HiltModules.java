/*
 * Registers ServerConfigViewModel with Hilt's ViewModel lookup. BindsModule contributes it to a
 * ViewModel map keyed by its class. KeyModule contributes true under the same key, so the class is
 * listed as one Hilt can inject.
 */
package au.com.renlabex.miwash.ui.screens.serverconfig;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ServerConfigViewModel_HiltModules {
  private ServerConfigViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ServerConfigViewModel.class)
    public abstract ViewModel binds(ServerConfigViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ServerConfigViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
