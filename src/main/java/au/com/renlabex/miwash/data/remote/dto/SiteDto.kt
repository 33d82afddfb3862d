package au.com.renlabex.miwash.data.remote.dto

/**
 * Location fields are optional; id, name and db (the site's database key) are expected from the API.
 */
data class SiteDto(
    val id: Int,
    val name: String,
    val db: String,
    val address: String? = null,
    val city: String? = null,
    val state: String? = null,
)
