/*
 * Minimal user identity from JSON, a numeric id plus a name.
 */
package au.com.renlabex.miwash.data.remote.dto

data class ClockUserDto(
    val id: Int,
    val name: String
)
