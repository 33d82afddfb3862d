/*
 * Constructs SelectedUserBadgeViewModel from a SelectedUserHolder: create() stores the holder
 * provider, and each get() fetches a holder from it and builds a new view model through
 * newInstance.
 */
package au.com.renlabex.miwash.ui.components;

import au.com.renlabex.miwash.data.session.SelectedUserHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SelectedUserBadgeViewModel_Factory implements Factory<SelectedUserBadgeViewModel> {
  private final Provider<SelectedUserHolder> selectedUserHolderProvider;

  public SelectedUserBadgeViewModel_Factory(
      Provider<SelectedUserHolder> selectedUserHolderProvider) {
    this.selectedUserHolderProvider = selectedUserHolderProvider;
  }

  @Override
  public SelectedUserBadgeViewModel get() {
    // The holder is fetched on each call, so two view models share one holder only if that
    // provider returns the same object.
    return newInstance(selectedUserHolderProvider.get());
  }

  public static SelectedUserBadgeViewModel_Factory create(
      Provider<SelectedUserHolder> selectedUserHolderProvider) {
    return new SelectedUserBadgeViewModel_Factory(selectedUserHolderProvider);
  }

  public static SelectedUserBadgeViewModel newInstance(SelectedUserHolder selectedUserHolder) {
    return new SelectedUserBadgeViewModel(selectedUserHolder);
  }
}
