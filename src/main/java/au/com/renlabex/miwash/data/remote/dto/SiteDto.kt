package au.com.renlabex.miwash.data.remote.dto

/**
 * Location fields are optional; only id and name are expected from the API.
 */
data class SiteDto(
    val id: Int,
    val name: String,
    val address: String? = null,
    val city: String? = null,
    val state: String? = null,
)
