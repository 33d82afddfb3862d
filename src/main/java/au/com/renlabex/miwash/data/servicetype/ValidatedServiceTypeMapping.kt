/*
 * Result of a successful validation, holding the DETAIL and SERVICE entries.
 */
package au.com.renlabex.miwash.data.servicetype

data class ValidatedServiceTypeMapping(
    val detail: ServiceTypeInfo,
    val service: ServiceTypeInfo,
)
