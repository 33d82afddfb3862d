package au.com.renlabex.miwash.data.session

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The user selected on Home, shared by every screen for the life of the process. */
@Singleton
class SelectedUserHolder @Inject constructor() {
    private val _selectedUser = MutableStateFlow<SelectedUser?>(null)
    val selectedUser: StateFlow<SelectedUser?> = _selectedUser.asStateFlow()

    fun select(user: SelectedUser) {
        _selectedUser.value = user
    }

    fun clear() {
        _selectedUser.value = null
    }

    /**
     * Clears only when that user is still the one selected, so removing another user leaves the
     * current selection alone.
     */
    fun clearIfSelected(userId: Int) {
        if (_selectedUser.value?.id == userId) _selectedUser.value = null
    }
}
