/*
 * Customer reference holding only a numeric id and a name.
 */
package au.com.renlabex.miwash.data.remote.dto

data class CustomerDto(
    val id: Int,
    val name: String
)
