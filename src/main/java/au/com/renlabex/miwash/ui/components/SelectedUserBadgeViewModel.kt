/*
 * Maps SelectedUserHolder.selectedUser to the user's name and shares it as a StateFlow in
 * viewModelScope for the badge.
 */
package au.com.renlabex.miwash.ui.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import au.com.renlabex.miwash.data.session.SelectedUserHolder
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * WhileSubscribed(5_000) keeps the upstream alive for 5 seconds after the last collector leaves.
 * The initial value comes from the holder's current user rather than null.
 */
@HiltViewModel
class SelectedUserBadgeViewModel @Inject constructor(
    selectedUserHolder: SelectedUserHolder,
) : ViewModel() {
    // Name of the selected user, or null when no user is selected.
    val selectedUserName: StateFlow<String?> = selectedUserHolder.selectedUser
        .map { it?.name }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), selectedUserHolder.selectedUser.value?.name)
}
