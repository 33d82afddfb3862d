/*
 * Builds SelectedUserHolder objects with no inputs: create() hands out one shared factory, while
 * each get() or newInstance() call constructs a fresh holder.
 */
package au.com.renlabex.miwash.data.session;

import dagger.internal.Factory;

public final class SelectedUserHolder_Factory implements Factory<SelectedUserHolder> {
  @Override
  public SelectedUserHolder get() {
    return newInstance();
  }

  public static SelectedUserHolder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SelectedUserHolder newInstance() {
    return new SelectedUserHolder();
  }

  private static final class InstanceHolder {
    private static final SelectedUserHolder_Factory INSTANCE = new SelectedUserHolder_Factory();
  }
}
