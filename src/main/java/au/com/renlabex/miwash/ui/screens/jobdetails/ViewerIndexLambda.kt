/*
 * Binds a fixed index to a nullable state, so a no-argument call stores that index there.
 */
package au.com.renlabex.miwash.ui.screens.jobdetails

import androidx.compose.runtime.MutableState

internal class ViewerIndexLambda(
    private val index: Int,
    private val viewerIndexState: MutableState<Int?>,
) : Function0<Unit> {

    override fun invoke() = setViewerIndex(viewerIndexState, index)
}

/**
 * Overwrites any earlier value, so the last call wins.
 */
internal fun setViewerIndex(state: MutableState<Int?>, index: Int) {
    state.value = index
}
