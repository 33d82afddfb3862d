/*
 * Pairs an availability flag with an optional, nullable reason text.
 */
package au.com.renlabex.miwash.data.remote.dto

data class AvailableActionDto(
    val available: Boolean,
    val reason: String?
)
