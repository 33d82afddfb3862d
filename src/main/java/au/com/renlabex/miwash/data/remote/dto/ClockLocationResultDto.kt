/*
 * Pairs a required status string with a non-null flagged boolean.
 */
package au.com.renlabex.miwash.data.remote.dto

data class ClockLocationResultDto(
    val status: String,
    val flagged: Boolean
)
