/*
 * Decides where the app goes on launch and exposes that choice as a StateFlow. proceed applies any
 * saved environment and sends unconfigured devices to server setup. Otherwise it reaches home from
 * cached service types, or only after a fetch succeeds. A failed fetch leaves the destination at
 * Deciding and publishes the error, which retry clears before running the same sequence again.
 */
package au.com.renlabex.miwash.ui.screens.startup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import au.com.renlabex.miwash.data.local.DeviceConfigDataStore
import au.com.renlabex.miwash.data.remote.EnvironmentHolder
import au.com.renlabex.miwash.data.repository.ServiceTypeFetchResult
import au.com.renlabex.miwash.data.repository.ServiceTypeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class StartupViewModel @Inject constructor(
    private val dataStore: DeviceConfigDataStore,
    private val environmentHolder: EnvironmentHolder,
    private val serviceTypeRepository: ServiceTypeRepository,
) : ViewModel() {

    /**
     * Starts at Deciding so that observers wait until proceed sets a target.
     */
    private val _destination = MutableStateFlow<StartupDestination>(StartupDestination.Deciding)
    val destination: StateFlow<StartupDestination> = _destination.asStateFlow()

    private val _serviceTypeError = MutableStateFlow<String?>(null)
    val serviceTypeError: StateFlow<String?> = _serviceTypeError.asStateFlow()

    init {
        proceed()
    }

    /**
     * Resetting both flows first clears the old error from the UI and returns it to Deciding while
     * the new attempt runs.
     */
    fun retry() {
        _serviceTypeError.value = null
        _destination.value = StartupDestination.Deciding
        proceed()
    }

    private fun proceed() {
        viewModelScope.launch {
            // Apply the saved environment before any fetch.
            val saved = dataStore.environment.first()
            // When nothing is saved, the holder keeps whatever environment it already has.
            if (saved != null) environmentHolder.setEnvironment(saved)

            // Setup check: if not configured, bounce to server setup immediately.
            if (!dataStore.isConfigured.first()) {
                _destination.value = StartupDestination.GoToServerConfiguration
                return@launch
            }

            // Fast-path: serve cached service types instantly, then refresh in the background.
            if (serviceTypeRepository.hydrateFromCache()) {
                _destination.value = StartupDestination.GoToHome
                // This child of the outer launch runs in viewModelScope after GoToHome is
                // published, and its result is not used here.
                launch { serviceTypeRepository.refresh() }
                return@launch
            }

            // No cached service types: fetch before proceeding.
            when (val result = serviceTypeRepository.refresh()) {
                is ServiceTypeFetchResult.Success -> _destination.value = StartupDestination.GoToHome
                is ServiceTypeFetchResult.Error   -> _serviceTypeError.value = result.message
            }
        }
    }
}
