/*
 * User as read from the API; email and roles may be absent.
 */
package au.com.renlabex.miwash.data.remote.dto

data class UserDto(
    val id: Int,
    val name: String,
    val email: String? = null,
    val roles: List<RoleDto>? = null
)
