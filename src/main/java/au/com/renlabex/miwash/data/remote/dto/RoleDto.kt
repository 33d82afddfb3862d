/*
 * Holds a role's numeric id and display name as received from the remote API.
 */
package au.com.renlabex.miwash.data.remote.dto

data class RoleDto(
    val id: Int,
    val name: String,
)
