/*
 * Carries either the loaded list of site users or a message explaining why the load failed.
 */
package au.com.renlabex.miwash.data.repository

import au.com.renlabex.miwash.data.remote.dto.SiteUserDto

/** Result of a site-users load/refresh. */
sealed class SiteUsersResult {
    data class Success(val users: List<SiteUserDto>) : SiteUsersResult()
    data class Error(val message: String) : SiteUsersResult()
}
