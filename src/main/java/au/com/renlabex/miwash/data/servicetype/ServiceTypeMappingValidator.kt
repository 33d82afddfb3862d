/*
 * Turns server service-type DTOs into a mapping that must hold exactly one DETAIL and one SERVICE
 * entry.
 */
package au.com.renlabex.miwash.data.servicetype

import au.com.renlabex.miwash.data.remote.dto.ServiceTypeDto

object ServiceTypeMappingValidator {
    // Returns null when duplicate system keys or missing DETAIL/SERVICE are detected
    fun validate(entries: List<ServiceTypeDto>): ValidatedServiceTypeMapping? {
        val byKey = linkedMapOf<ServiceTypeKey, ServiceTypeInfo>()
        entries.forEach { dto ->
            val key = ServiceTypeKey.fromWireValue(dto.systemKey) ?: return@forEach
            // A second DTO with the same key fails the whole list rather than overwriting.
            if (byKey.containsKey(key)) return null
            byKey[key] = ServiceTypeInfo(
                id = dto.id,
                key = key,
                name = dto.name,
            )
        }

        val detail = byKey[ServiceTypeKey.DETAIL] ?: return null
        val service = byKey[ServiceTypeKey.SERVICE] ?: return null
        return ValidatedServiceTypeMapping(detail = detail, service = service)
    }
}
