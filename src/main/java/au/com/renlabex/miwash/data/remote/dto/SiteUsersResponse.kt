/*
 * Wraps the site users payload, which may be null, under data.
 */
package au.com.renlabex.miwash.data.remote.dto

data class SiteUsersResponse(
    val data: SiteUsersData?,
)
