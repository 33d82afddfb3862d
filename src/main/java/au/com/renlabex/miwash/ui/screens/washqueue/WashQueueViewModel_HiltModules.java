/*
 * Adds WashQueueViewModel to two Dagger map multibindings under the same lazy class key: KeyModule
 * supplies a constant true marker and BindsModule binds the injected view model as a ViewModel.
 */
package au.com.renlabex.miwash.ui.screens.washqueue;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WashQueueViewModel_HiltModules {
  private WashQueueViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WashQueueViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WashQueueViewModel.class)
    public abstract ViewModel binds(WashQueueViewModel vm);
  }
}
